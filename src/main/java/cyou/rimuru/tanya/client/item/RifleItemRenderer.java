/*
 * Renders the rifle item in two stages. First, createRenderState takes a snapshot per stack: the
 * holder's entity id and an AnimState built from its charge, shot timer and menu progress, or an
 * idle clock-driven state when no holder is known. Then renderItem copies that snapshot with flags
 * for the current display context and lets HeldItemAnimator pose the stack. It reports the muzzle
 * and hand points to ScreenProjection and submits three RifleRenderer passes. The static
 * heldEntitySource must be set before createRenderState runs, and the static
 * RifleRenderer.useSimpleModel flag is set and cleared inside each pass.
 */
package cyou.rimuru.tanya.client.item;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.MapCodec;

import cyou.rimuru.tanya.client.anim.AnimState;
import cyou.rimuru.tanya.client.anim.HeldItemAnimator;
import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.ChargeFx;
import cyou.rimuru.tanya.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.client.fx.ScreenProjection;
import cyou.rimuru.tanya.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.shot.ShotFormulas;

import java.util.function.Consumer;

import net.minecraft.class_10515;
import net.minecraft.class_11566;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Thin {@link class_10515} that delegates all drawing to
 * {@link RifleRenderer} and all pose setup to {@link HeldItemAnimator}.
 * Builds an {@link AnimState} snapshot each frame and passes it down.
 */
public final class RifleItemRenderer implements class_10515<RifleItemRenderer.RenderState> {

    /**
     * Field-less factory that builds a fresh renderer for each context and returns the shared
     * codec.
     */
    public record RifleRendererFactory() implements class_10515.class_10516 {
        @Override
        public class_10515<?> method_65698(class_10515.class_11695 context) {
            return new RifleItemRenderer();
        }

        @Override
        public MapCodec<RifleItemRenderer.RifleRendererFactory> method_65696() {
            return codec;
        }
    }

    public static final class_2960 rifleId = class_2960.method_60655("tanya_demo", "rifle");
    /**
     * MapCodec.unit writes no fields and always decodes to this one factory instance, which fits
     * the empty record.
     */
    public static final MapCodec<RifleRendererFactory> codec = MapCodec.unit(new RifleRendererFactory());

    /**
     * The three layers come from the same texture, and each serves one pass in renderItem:
     * handLayer for the base model, guiLayer for the animated pass and thirdPersonLayer for the
     * ammo.
     */
    private static final class_1921 handLayer       = class_12249.method_75994(RifleRenderer.RIFLE_TEXTURE);
    private static final class_1921 thirdPersonLayer = class_12249.method_76000(RifleRenderer.RIFLE_TEXTURE);
    private static final class_1921 guiLayer = class_12249.method_76002(RifleRenderer.RIFLE_TEXTURE);

    /** Source of the entity holding the item being rendered; may be null. */
    public static class_11566 heldEntitySource;

    /**
     * An entityId of -1 marks a state with no holder, and renderItem then skips all projection
     * tracking.
     */
    public record RenderState(int entityId, AnimState animation) {}

    /**
     * Reads heldEntitySource at the moment the state is created, so the holder must be set before
     * this call.
     */
    public RenderState createRenderState(class_1799 stack) {
        var sourceEntity = heldEntitySource == null ? null : heldEntitySource.method_72393();
        float tickDelta = class_310.method_1551().method_61966().method_60637(true);

        // No holding entity: idle pose driven only by wall-clock time.
        if (sourceEntity == null) {
            // Wall-clock milliseconds are wrapped to one hour and converted to seconds, so t runs
            // from 0 to 3600. For example, 3,600,500 ms gives 0.5, which keeps the float small
            // enough to stay precise.
            float t = (class_156.method_658() % 3600000L) / 1000f;
            // Idle snapshot: no charge, tier 0, not fully charged, shot time -1 (no timer), menu
            // closed, not first person, last flag true.
            return new RenderState(-1, new AnimState(0f, 0f, 0, false, -1f, 0f, t, false, true));
        }
        return new RenderState(sourceEntity.method_5628(), buildAnimState(sourceEntity, tickDelta));
    }

    /** Builds the per-frame animation snapshot for a rifle-holding entity. */
    public static AnimState buildAnimState(class_1309 sourceEntity, float tickDelta) {
        var mc = class_310.method_1551();
        float t = (class_156.method_658() % 3600000L) / 1000f;
        boolean charging = sourceEntity instanceof class_1657 p && ChargeFx.isCharging(p);
        // The cast cannot fail, because charging is true only when the instanceof test passed.
        float chargeTicks = charging ? CasterFx.getChargeTime((class_1657) sourceEntity, tickDelta) : 0f;
        int chargeRounded = (int) chargeTicks;
        var spell = FxManager.findById(sourceEntity.method_5628());
        // -1 marks no active timer, both when no entry exists and, after the next line, past 60
        // ticks.
        float shotTime = spell == null ? -1f : spell.getShotTime(tickDelta);
        if (shotTime > 60f) shotTime = -1f; // treat timers past 60 ticks as inactive
        // Menu progress is advanced only when the holder is mc.field_1724; every other holder gets
        // 0, which renderItem treats as a closed menu.
        float menuProgress = sourceEntity == mc.field_1724 ? RifleTuningScreen.advanceProgress() : 0f;
        return new AnimState(
                chargeTicks,
                ShotFormulas.chargeFraction(chargeRounded),
                charging ? ShotFormulas.tierOf(chargeRounded) : 0,
                charging && ShotFormulas.isFullyCharged(chargeRounded),
                shotTime, menuProgress, t, false,
                sourceEntity.method_6068() == class_1306.field_6183);
    }

    public void renderItem(RenderState entry, class_811 displayContext,
                           class_4587 poseStack, class_11659 submitNodeCollector,
                           int packedLight, int packedOverlay,
                           boolean hasFoil, int outlineColor) {
        // A null entry falls back to AnimState.DEFAULT and, through the entityId check below,
        // skips tracking.
        AnimState anim = entry == null ? AnimState.DEFAULT : entry.animation();
        boolean firstPerson = displayContext.method_29998();

        // Skip the first-person rifle while the camera is orbiting.
        if (firstPerson && FreeLookCamera.isOrbiting()) return;

        // Copy the snapshot with this display context's first-person and hand flags.
        AnimState a = new AnimState(anim.getChargeTicks(), anim.getCharge(),
                anim.getTier(), anim.isFullyCharged(), anim.getShotTime(),
                anim.getMenuProgress(), anim.getTime(),
                firstPerson,
                displayContext == class_811.field_4322
                        || displayContext == class_811.field_4320);

        // The push here is matched by the pop at the end. The orbiting early return comes before
        // the push, so the stack stays balanced.
        poseStack.method_22903();

        // The animator transforms poseStack before tracking and drawing, so the muzzle matrices
        // and all three passes include the animated pose.
        HeldItemAnimator.render(displayContext, poseStack, a);

        // Feed the screen-projection tracker with the current muzzle position.
        if (entry != null && entry.entityId() >= 0) {
            // Copies the shared constant so the tracker gets its own mutable vector.
            Vector3f muzzle = new Vector3f(ItemRenderOffsets.firstPersonTranslation);
            if (firstPerson) {
                // JOML's mul changes the receiver, so the model-view matrix is copied first. The
                // product places the muzzle in view space for projection.
                Matrix4f mat = new Matrix4f(RenderSystem.getModelViewMatrix())
                        .mul(poseStack.method_23760().method_23761());
                ScreenProjection.trackEntityRay(entry.entityId(), mat, muzzle);
                ScreenProjection.cacheScreen(mat, new Vector3f(ItemRenderOffsets.leftHandTranslation));
                ScreenProjection.captureView(mat);
            } else if (displayContext == class_811.field_4320
                    || displayContext == class_811.field_4323) {
                // In these contexts only the pose matrix is used, without the model-view matrix.
                ScreenProjection.trackRay(entry.entityId(), poseStack.method_23760().method_23761(), muzzle);
                ScreenProjection.trackWorld(entry.entityId(), poseStack.method_23760().method_23761(),
                        new Vector3f(ItemRenderOffsets.thirdPersonRightTranslation));
            }
        }

        // chargeLevel comes from the animator, while chargeFraction is the raw formula value from
        // the snapshot.
        float charge = HeldItemAnimator.chargeLevel(a);
        float chargeFraction = a.getCharge();
        boolean fullyCharged = a.isFullyCharged();
        float time = a.getTime();
        // First person only: use the simple model when strongly charged and the FOV scale is above half.
        boolean cinematic = firstPerson && a.isCharging()
                && a.getChargeTicks() > 6.0f
                && FreeLookCamera.getFovScale() > 0.5f;
        // Menu progress of 0.01 or below counts as closed.
        boolean menuOpen = a.getMenuProgress() > 0.01f;
        // Each pass sets the static flag inside its callback and clears it afterwards. The flag
        // therefore holds whenever the collector runs the callback and does not carry over to
        // other rifle draws.
        submitNodeCollector.method_73483(poseStack, handLayer, (last, vc) -> {
            RifleRenderer.useSimpleModel = cinematic;
            RifleRenderer.render(last, vc, packedLight, packedOverlay, charge);
            RifleRenderer.useSimpleModel = false;
        });
        submitNodeCollector.method_73483(poseStack, guiLayer, (last, vc) -> {
            RifleRenderer.useSimpleModel = cinematic;
            RifleRenderer.renderAnimated(last, vc, packedOverlay, chargeFraction, fullyCharged, time, menuOpen);
            RifleRenderer.useSimpleModel = false;
        });
        // Unlike the other two passes, the ammo pass is submitted through method_73529(1).
        submitNodeCollector.method_73529(1).method_73483(poseStack, thirdPersonLayer, (last, vc) -> {
            RifleRenderer.useSimpleModel = cinematic;
            RifleRenderer.renderAmmo(last, vc, packedLight, packedOverlay, chargeFraction, fullyCharged);
            RifleRenderer.useSimpleModel = false;
        });

        poseStack.method_22909();
    }

    @Override
    public void method_72175(Consumer<Vector3fc> queue) {
        // The bounding corners come entirely from HeldItemAnimator.
        HeldItemAnimator.forEachCorner(queue);
    }

    /**
     * Untyped bridge that returns the typed RenderState built by createRenderState.
     */
    @Override public Object method_65695(class_1799 itemStack) { return createRenderState(itemStack); }
    /**
     * The entry must be a RenderState produced by method_65695, or the cast throws. A null entry
     * passes the cast and renders the default pose.
     */
    @Override public void method_65694(Object entry, class_811 displayContext,
                                       class_4587 poseStack, class_11659 submitNodeCollector,
                                       int packedLight, int packedOverlay,
                                       boolean hasFoil, int outlineColor) {
        renderItem((RenderState) entry, displayContext, poseStack, submitNodeCollector,
                packedLight, packedOverlay, hasFoil, outlineColor);
    }

}
