/*
 * Uses the presence of two gravity-attribute modifiers to serve two consumers. tick changes only
 * the local player's vertical velocity: it damps it while floating and eases it toward a slow sink
 * that ramps up while hovering. collectStates, called per frame, keeps one PlayerState per
 * floating player's entity id, fading it in while the modifier holds and out after it goes. Fades
 * advance by wall-clock time between collectStates calls, and scale and mirroring come from the
 * player's live charge or newest spell effect. reset clears the map, the clock and the hover
 * counter.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.tanya.mc1201.magic.FootingManager;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

/**
 * Tracks players that carry the floating gravity modifier, keeping a fading
 * render state per player, and damps the local player's vertical motion while
 * floating or hovering.
 */
public final class FxTracker {
    /**
     * Full sink speed, applied as a per-tick vertical velocity of −0.15 once the ramp is complete.
     */
    private static final double fallDamping = 0.15D;

    /**
     * Hover ticks needed to reach the full sink. After 10 ticks, load is 0.4 and the target speed
     * is −0.06.
     */
    private static final float rampTicks = 25.0F;
    /**
     * Keyed by entity id; an entry outlives floating until its fade-out completes or the player
     * leaves the level.
     */
    private static final Map<Integer, PlayerState> states = new HashMap<>();

    /**
     * −1 marks that no frame has been seen yet, so the first dt is 0.
     */
    private static long lastTimeMs = -1L;
    /**
     * Counts consecutive hovering ticks; it returns to 0 whenever the player floats or has neither
     * modifier.
     */
    private static int airTicks = 0;

    /**
     * fadeIn and swell rise from 0 to 1 over 0.15 s and 0.35 s while floating. Once ended, fadeOut
     * rises over fadeDuration seconds. Scale runs from 1.3 to 1.9.
     */
    static final class PlayerState {
        Vec3 position = Vec3.f_82478_;
        float scale = 1.3F;
        boolean mirrored = false;
        float fadeIn = 0.0F;
        float swell = 0.0F;
        float fadeOut = 0.0F;
        boolean ended = false;
        float fadeDuration = 1.0F;
    }

    private FxTracker() {
    }

    public static boolean isFloating(Player player) {
        return hasModifier(player, FootingManager.STAND_ID);
    }

    public static boolean isHovering(Player player) {
        return hasModifier(player, FootingManager.DRIFT_ID);
    }

    private static boolean hasModifier(Player player, UUID id) {
        AttributeInstance instance = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        // False when the entity has no gravity attribute, or when no modifier with that UUID is
        // attached.
        return instance != null && instance.m_22111_(id) != null;
    }

    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        // Nothing changes without a local player or while the game is paused.
        if (player == null || minecraft.m_91104_()) {
            return;
        }

        Vec3 motion = player.m_20184_();
        if (isFloating(player)) {
            airTicks = 0;
            // Vertical speed shrinks by 0.6 each tick, e.g. 1.0, then 0.6, then 0.36; horizontal
            // speed is kept.
            player.m_20334_(motion.f_82479_, motion.f_82480_ * 0.6D, motion.f_82481_);
        } else if (isHovering(player)) {
            // ease the vertical speed towards a slow sink that ramps up over time
            airTicks++;
            float load = Math.min(1.0F, airTicks / rampTicks);
            double desired = -fallDamping * load;
            // Closes 35% of the gap to the target each tick. From rest at full load, vy becomes
            // −0.0525.
            player.m_20334_(motion.f_82479_, motion.f_82480_ + (desired - motion.f_82480_) * 0.35D, motion.f_82481_);
        } else {
            airTicks = 0;
        }
    }

    public static boolean isAnyFloating(Minecraft minecraft) {
        // Any tracked state, including one still fading out, counts as floating, so the effect
        // keeps rendering during the fade.
        if (!states.isEmpty()) {
            return true;
        }

        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return false;
        }

        for (AbstractClientPlayer player : level.m_6907_()) {
            if (isFloating(player)) {
                return true;
            }
        }
        return false;
    }

    static List<PlayerState> collectStates(FrameContext frame) {
        long now = Util.m_137550_();
        // Seconds since the previous call, clamped to 0..0.1 so a long stall cannot jump the
        // fades. A 250 ms gap counts as 0.1.
        float dt = lastTimeMs < 0L ? 0.0F : Mth.m_14036_((now - lastTimeMs) / 1000.0F, 0.0F, 0.1F);
        lastTimeMs = now;

        ClientLevel level = frame.minecraft().f_91073_;
        if (level == null) {
            states.clear();
            return new ArrayList<>();
        }

        Set<Integer> alive = new HashSet<>();
        for (AbstractClientPlayer player : level.m_6907_()) {
            alive.add(player.m_19879_());
            PlayerState state = states.get(player.m_19879_());
            if (isFloating(player)) {
                // An ended state is replaced rather than revived, so floating again restarts the
                // fade-in from 0.
                if (state == null || state.ended) {
                    state = new PlayerState();
                    states.put(player.m_19879_(), state);
                }

                state.position = player.m_20318_(frame.partialTick());
                updateState(state, player, frame.partialTick());
                state.fadeIn = Math.min(1.0F, state.fadeIn + dt / 0.15F);
                state.swell = Math.min(1.0F, state.swell + dt / 0.35F);
            } else if (state != null && !state.ended) {
                state.ended = true;
                // Fade-out takes 1.2 s when the player has moved on to hovering, otherwise 0.3 s.
                state.fadeDuration = isHovering(player) ? 1.2F : 0.3F;
            }
        }

        List<PlayerState> out = new ArrayList<>();
        Iterator<Map.Entry<Integer, PlayerState>> iterator = states.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PlayerState> entry = iterator.next();
            PlayerState state = entry.getValue();
            if (state.ended) {
                // With dt 0.05 and a 0.3 s duration, fadeOut reaches 1 after six calls.
                state.fadeOut = Math.min(1.0F, state.fadeOut + dt / state.fadeDuration);
            }

            // Entries are removed when the player is no longer in the level or has fully faded;
            // survivors are returned for drawing.
            if (!alive.contains(entry.getKey()) || state.fadeOut >= 1.0F) {
                iterator.remove();
            } else {
                out.add(state);
            }
        }

        return out;
    }

    /**
     * With no held charge and no active effect for the player, scale and mirrored keep their
     * previous values.
     */
    private static void updateState(PlayerState state, Player player, float partialTick) {
        float fraction;
        boolean mirror;
        if (ChargeTracker.isHoldingShot(player)) {
            // Charge time is truncated to whole units before the curve lookups.
            int charge = (int)ChargeTracker.getChargeTime(player, partialTick);
            fraction = SpellCurves.chargeFraction(charge);
            mirror = SpellCurves.isFullCharge(charge);
        } else {
            SpellEffect fx = FxRenderer.findById(player.m_19879_());
            if (fx == null) {
                return;
            }

            fraction = fx.cast.charge();
            mirror = fx.charged;
        }

        // fraction = 0 gives 1.3, fraction = 0.5 gives 1.6, fraction = 1 gives 1.9.
        state.scale = 1.3F + 0.6F * fraction;
        state.mirrored = mirror;
    }

    public static void reset() {
        states.clear();
        lastTimeMs = -1L;
        airTicks = 0;
    }
}
