/*
 * Builds a one-shot orbit cutscene for the explosion formula. The camera circles a pivot ahead of
 * the subject's cast position and swings round and out as the spell effect's stage rises. Each
 * frame the shot lambda eases the effect's stage and derives the camera position, aim point and
 * two further pose values from it. The cutscene's clock reads the same effect's stage ticks.
 */
package cyou.rimuru.tanya.mc1201.client.cinematic;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Shot;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Subject;
import cyou.rimuru.tanya.mc1201.client.fx.SpellEffect;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class CutsceneFactory {
    /**
     * The shot lasts 14 ticks. The eased input ramps over stage 0.18 to 0.70, so the pose holds
     * its start values before that range and its end values after it.
     */
    private static final int SHOT_LENGTH_TICKS = 14;
    private static final float RAMP_START = 0.18f;
    private static final float RAMP_LENGTH = 0.52f;

    private CutsceneFactory() {
    }

    public static Cutscene explosionCutscene(Subject subject, SpellEffect source) {
        ElsiniumRifle formula = ElsiniumRifle.EXPLOSION_FORMULA;
        Vec3 feetAtCast = subject.feet(1.0F);
        Vec3 center = feetAtCast.m_82520_(0.0, 1.25, 0.0);
        Vec3 forward = subject.forward();
        Vec3 flat = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Crossing forward with world up gives the horizontal side axis. When forward is nearly
        // vertical that product is about zero, so the x axis is used instead of normalizing a zero
        // vector.
        Vec3 right = flat.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : flat.m_82541_();
        // orbit on the caster's off-hand side
        float sideSign = isLeftHanded(source) ? -1.0F : 1.0F;
        Vec3 orbitSide = right.m_82490_(sideSign);
        Shot orbit = Shot.cut(0, SHOT_LENGTH_TICKS, (who, partial, time) -> {
            // For example, stage 0.44 gives (0.44 - 0.18) / 0.52 = 0.5 after the clamp to 0..1,
            // and the ease then turns 0.5 into 0.875.
            float build = Mth.m_14036_((source.getStage(partial) - RAMP_START) / RAMP_LENGTH, 0.0F, 1.0F);
            // cubic ease-out
            float eased = 1.0F - (1.0F - build) * (1.0F - build) * (1.0F - build);
            // This is how far the subject has moved since the cast. The pivot follows 30% of that
            // drift at first and 70% once fully eased.
            Vec3 drift = who.feet(partial).m_82546_(feetAtCast);
            // The angle is measured from forward toward the orbit side axis. It sweeps from 118
            // degrees (slightly behind) to 82 degrees (slightly ahead), so an eased value of 0.875
            // gives 86.5 degrees.
            double degrees = Mth.m_14179_(eased, 118.0F, 82.0F);
            double yaw = Math.toRadians(degrees);
            // At an eased value of 0.875 the radius is 4.3.
            double radius = Mth.m_14179_(eased, 3.6F, 4.4F);
            Vec3 pivot = center
                    .m_82549_(forward.m_82490_(0.6))
                    .m_82549_(drift.m_82490_(0.3 + 0.4 * eased));
            Vec3 position = pivot
                    .m_82549_(forward.m_82490_(Math.cos(yaw) * radius))
                    .m_82549_(orbitSide.m_82490_(Math.sin(yaw) * radius))
                    .m_82520_(0.0, Mth.m_14179_(eased, -0.5F, -0.25F), 0.0);
            Vec3 aim = pivot.m_82549_(forward.m_82490_(0.3)).m_82520_(0.0, 0.1, 0.0);
            // The last two values ease from 50 to 58 and from 6 to 1.5, and the second is mirrored
            // by sideSign.
            return new CameraPose(position, aim,
                    Mth.m_14179_(eased, 50.0F, 58.0F),
                    sideSign * Mth.m_14179_(eased, 6.0F, 1.5F));
        });
        return new Cutscene(subject, formula.tierName, formula.titleText, formula.color(), 0, List.of(orbit))
                .clock(source::getStageTicks)
                .priority(2)
                .hardCut();
    }

    private static boolean isLeftHanded(SpellEffect source) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel world = minecraft.f_91073_;
        // With no client world or no such entity the caster is null, so the check gives false and
        // sideSign stays +1.
        Entity caster = world == null ? null : world.m_6815_(source.cast.entityId());
        return caster instanceof LivingEntity living && living.m_5737_() == HumanoidArm.LEFT;
    }
}
