/*
 * Checks the rifle's render path and the mixins that feed it. The first test compares the
 * first-person hand recording with a raw recording of RifleRenderer.render. The vertex counts must
 * match, while the posed vertices must have moved into the hand. The second test calls mixin
 * handlers directly by reflection. The model-update hooks must set and then clear
 * RifleItemRenderer.heldEntitySource. The avatar hook must store a DemoPose only while the rifle
 * is held. The arm hook must blend a part toward the pose by a weight, and leave the part alone
 * for NaN.
 */
package cyou.rimuru.tanya.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.tanya.client.ClientTest;
import cyou.rimuru.tanya.client.fx.DemoPose;
import cyou.rimuru.tanya.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.client.item.RifleRenderer;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_10055;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_811;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class RifleRenderTest extends ClientTest {

    /**
     * Matches on name alone and returns the first hit, so handler names must be unique in the
     * mixin; a missing name fails with that name as the message.
     */
    private static Method handler(Class<?> mixin, String name) {
        for (Method m : mixin.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    void firstPersonRifleEmitsTheModelsVerticesPosedByTheAnimator() {
        tick(1);
        List<class_11659.Recording.Vertex> hand = client.lastHand.vertices.stream()
                .filter(v -> v.layer().name().equals("entity_cutout_no_cull")).toList();
        class_11659.Recording raw = new class_11659.Recording();
        raw.method_73483(new class_4587(), hand.get(0).layer(), (entry, vc) -> RifleRenderer.render(entry, vc, 0, 0, 0f));
        // Equal counts mean the hand layer holds exactly the model's vertices, no more and no
        // fewer.
        assertEquals(raw.vertices.size(), hand.size());
        // Raw, the rifle runs 21 units from muzzle to stock; posed in the hand it is about a block
        // long, in front of the camera.
        assertTrue(raw.vertices.stream().anyMatch(v -> v.pos().z < -14f));
        // Every posed vertex must lie within 2 of the origin and have z below 0.5, while some raw
        // vertex reaches below z = -14.
        assertTrue(hand.stream().allMatch(v -> v.pos().length() < 2f && v.pos().z < 0.5f));
    }

    @Test
    void ownerExposedDuringTheModelUpdateAndArmPoseSetsTheArms() throws ReflectiveOperationException {
        SpecialModelWrapperMixin wrapper = new SpecialModelWrapperMixin() {
        };
        class_11566 owner = () -> player;
        // Arguments follow the handlers' parameter order. The same array goes to both hooks, so
        // the done hook runs with the same owner and callback.
        Object[] args = {new class_10444(), player.method_6047(), client.itemModels, class_811.field_4322,
                client.field_1687, owner, 0, new CallbackInfo("method_65584", false)};
        handler(SpecialModelWrapperMixin.class, "tanya$owner").invoke(wrapper, args);
        // assertSame requires the exact owner lambda to be published, not an equivalent one.
        assertSame(owner, RifleItemRenderer.heldEntitySource);
        handler(SpecialModelWrapperMixin.class, "tanya$done").invoke(wrapper, args);
        assertNull(RifleItemRenderer.heldEntitySource);

        // The renderer's pose hook stores the arm pose while the rifle is held, and null once it is not.
        AvatarPoseMixin avatar = new AvatarPoseMixin() {
        };
        Method store = handler(AvatarPoseMixin.class, "tanya$rifle");
        class_10055 state = new class_10055();
        store.invoke(avatar, player, state, 0.5f, new CallbackInfo("method_62604", false));
        DemoPose pose = state.getData(DemoPose.CASTER_POSE_KEY);
        // A weight of exactly 1 is stored while the rifle is in the main hand.
        assertEquals(1f, pose.getWeight());

        // The model hook's arm logic moves each arm toward the pose by its weight; NaN leaves it.
        class_591 model = new class_591();
        model.method_62110(state);
        Method apply = handler(PlayerModelPoseMixin.class, "tanya$apply");
        apply.invoke(null, model.field_3401, pose.getPosX(), pose.getPosY(), pose.getPosZ(), 0.5f);
        // Blending at weight 0.5 from the part's value after method_62110 must leave field_3654 at
        // half of getPosX, to within 1e-6.
        assertEquals(pose.getPosX() * 0.5f, model.field_3401.field_3654, 1e-6f);
        class_630 untouched = model.field_27433;
        // NaN as the first pose value must leave field_3675 of the other part at 0, whatever the
        // remaining values are.
        apply.invoke(null, untouched, Float.NaN, 1f, 1f, 1f);
        assertEquals(0f, untouched.field_3675);

        player.setStackInHand(class_1268.field_5808, class_1799.EMPTY);
        store.invoke(avatar, player, state, 0.5f, new CallbackInfo("method_62604", false));
        // With the main hand empty, the same hook must store null instead of a pose.
        assertNull(state.getData(DemoPose.CASTER_POSE_KEY));
    }
}
