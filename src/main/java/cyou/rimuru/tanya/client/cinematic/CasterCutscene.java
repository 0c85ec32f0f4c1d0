/*
 * Builds a one-shot camera cutscene that orbits the caster while the spell plays. The cutscene's
 * clock is the spell's own progress ticks. Inside the shot, spell progress between 0.18 and 0.70
 * is eased into a factor t from 0 to 1. The orbit angle, distance, height, aim point and the
 * pose's two float values are all interpolated from t. The orbit side and the sign of the second
 * float flip for a left-handed caster.
 */
package cyou.rimuru.tanya.client.cinematic;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.Shot;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.tanya.client.fx.SpellEffect;
import cyou.rimuru.tanya.rifle.RifleSkill;

import java.util.List;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/** Builds the skill's cinematic out of the caster's actual cast - the frames are scrubbed by the spell's own tick clock. */
public final class CasterCutscene {

    private static final int SHOT_TICKS = 14;
    /**
     * Progress at or below this gives t = 0; with the span below, progress 0.70 or more gives t =
     * 1.
     */
    private static final float START_PROGRESS = 0.18f;
    private static final float PROGRESS_SPAN = 0.52f;

    private CasterCutscene() {
    }

    public static Cutscene buildCutscene(final Subject subject, final SpellEffect spell) {
        var skill = RifleSkill.EXPLOSION_FORMULA;
        var feet = subject.feet(1f);
        var anchor = feet.method_1031(0.0, 1.25, 0.0);
        var forward = subject.forward();

        // Crossing forward with world up gives a horizontal sideways axis; a forward pointing
        // straight up or down makes it near zero, so +x is used rather than normalizing a zero
        // vector.
        var across = forward.method_1036(new class_243(0, 1, 0));
        var side = across.method_1027() < 1.0e-6 ? new class_243(1, 0, 0) : across.method_1029();
        float sideSign = CasterCutscene.isLeftHanded(spell) ? -1.0f : 1.0f;
        var orbitSide = side.method_1021(sideSign);

        var shot = Shot.cut(0, CasterCutscene.SHOT_TICKS, (read, partial, time) -> {
            float linear = class_3532.method_15363(
                    (spell.getProgress(partial) - CasterCutscene.START_PROGRESS) / CasterCutscene.PROGRESS_SPAN, 0.0f, 1.0f);
            // Cubic ease-out: progress 0.44 gives linear (0.44 - 0.18) / 0.52 = 0.5, so t = 1 -
            // 0.5^3 = 0.875.
            float t = 1f - (1f - linear) * (1f - linear) * (1f - linear);

            // How far the subject has moved since the build; the center follows 30% of that at t =
            // 0, rising to 70% at t = 1.
            var delta = read.feet(partial).method_1020(feet);
            // The angle is measured from forward toward the orbit side, so at t = 0 (118 degrees,
            // 3.6 blocks) the camera sits about 1.69 blocks behind the center and 3.18 to the
            // side.
            double angle = Math.toRadians(class_3532.method_16439(t, 118f, 82f));
            double distance = class_3532.method_16439(t, 3.6f, 4.4f);
            var center = anchor.method_1019(forward.method_1021(0.6)).method_1019(delta.method_1021(0.3 + 0.4 * t));
            var position = center
                    .method_1019(forward.method_1021(Math.cos(angle) * distance))
                    .method_1019(orbitSide.method_1021(Math.sin(angle) * distance))
                    .method_1031(0f, class_3532.method_16439(t, -0.5f, -0.25f), 0f);
            var target = center.method_1019(forward.method_1021(0.3)).method_1031(0f, 0.1, 0f);
            // The first float eases from 50 to 58, and the second from 6 to 1.5, mirrored by
            // sideSign.
            return new CameraPose(position, target,
                    class_3532.method_16439(t, 50f, 58f),
                    sideSign * class_3532.method_16439(t, 6f, 1.5f));
        });
        return new Cutscene(subject, skill.tierName, skill.titleName, skill.color(), 0, List.of(shot))
                .clock(spell::getProgressTicks)
                .priority(2)
                .hardCut();
    }

    /**
     * False when there is no client world, the source entity isn't loaded, or it isn't a living
     * entity; otherwise true only if its main arm is the left one.
     */
    private static boolean isLeftHanded(final SpellEffect spell) {
        var world = class_310.method_1551().field_1687;
        var owner = world == null ? null : world.method_8469(spell.source.getEntityId());
        return owner instanceof class_1309 living && living.method_6068() == class_1306.field_6182;
    }
}
