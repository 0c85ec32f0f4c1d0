package cyou.rimuru.tanya.mc1201.client.item;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.tanya.mc1201.client.anim.AnimationSpec;
import cyou.rimuru.tanya.mc1201.client.anim.HeldItemAnimation;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeFx;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeTracker;
import cyou.rimuru.tanya.mc1201.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.PointTracker;
import cyou.rimuru.tanya.mc1201.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.IEventBus;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The rifle's custom item renderer, hooked onto {@link RifleItem} through
 * {@link IClientItemExtensions#getCustomRenderer()}. GUI slots use a static
 * icon model instead (see {@link GuiSwitchBakedModel}).
 */
public final class RifleItemRenderer extends BlockEntityWithoutLevelRenderer {
	public static final ResourceLocation iconLocation = new ResourceLocation("tanya_demo", "item/rifle_icon");


	/**
	 * Hooks this renderer onto {@link RifleItem}, registers the GUI icon
	 * model under {@link #iconLocation} and wraps the rifle's baked item
	 * model so that the icon is used in GUI context.
	 */
	public static void registerListeners(IEventBus bus) {
		// The renderer is built on first request and then reused, so its constructor, which reads
		// the Minecraft instance, does not run when the extensions are assigned.
		RifleItem.clientExtensions = consumer -> consumer.accept(new IClientItemExtensions() {
			private RifleItemRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				if (this.renderer == null) {
					this.renderer = new RifleItemRenderer();
				}

				return this.renderer;
			}
		});

		// Registering the icon as an additional model puts it in the baking result that the next
		// listener looks up.
		bus.addListener((ModelEvent.RegisterAdditional e) -> e.register(RifleItemRenderer.iconLocation));

		bus.addListener((ModelEvent.ModifyBakingResult e) -> {
			var models = e.getModels();
			var rifle = new ModelResourceLocation(new ResourceLocation("tanya_demo", "type95_rifle"), "inventory");
			var rifleBaked = models.get(rifle);
			var iconBaked = models.get(RifleItemRenderer.iconLocation);

			// If either model is missing, the rifle model stays unwrapped and no GUI switch
			// happens.
			if (rifleBaked != null && iconBaked != null) {
				models.put(rifle, new GuiSwitchBakedModel(rifleBaked, iconBaked));
			}
		});
	}


	/**
	 * The entity whose held item is being rendered, set from outside this
	 * class. When null, {@link #m_108829_} renders a fixed idle pose.
	 */
	public static LivingEntity renderingEntity = null;

	RifleItemRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	/**
	 * Number of render calls per {@link ItemDisplayContext}.
	 */
	public static final Map<ItemDisplayContext, Integer> renderCounts = new EnumMap<>(ItemDisplayContext.class);

	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		var entity = renderingEntity;
		// Counted before the free-look return, so frames that skip drawing are still counted.
		renderCounts.merge(displayContext, 1, Integer::sum);
		var animationSpec = entity == null ? computeIdleAnimState() : computeAnimState(entity, Minecraft.m_91087_().m_91296_());

		boolean isFirstPerson = displayContext.m_269069_();

		// the first-person rifle is not drawn while the free-look camera is aligned
		if (isFirstPerson && FreeLookCamera.isAligned()) return;

		// same state, but with the first-person flag and hand taken from the display context
		animationSpec = new AnimationSpec(
				animationSpec.getChargeTicks(), animationSpec.getCharge(),
				animationSpec.getTier(), animationSpec.isFullyCharged(),
				animationSpec.getShotTime(), animationSpec.getMenuProgress(),
				animationSpec.getTime(), isFirstPerson,
				displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
						|| displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
		// The free-look return sits before this call, so no exit skips the matching call at the
		// end of the method.
		poseStack.m_85836_();
		// The animation transform is applied before any points are recorded, so the recorded ray
		// and points follow the animated pose.
		HeldItemAnimation.render(displayContext, poseStack, animationSpec);

		Vector3f modelSpaceOffset;

		// Points are recorded only when there is an entity, and only for first-person or
		// third-person contexts. Other contexts only draw.
		if (entity != null) {
			// Both branches use firstPersonPos as the ray origin.
			modelSpaceOffset = new Vector3f(ItemOffsets.firstPersonPos);

			if (isFirstPerson) {
				// record the rifle's points in view space
				Matrix4f currentMv = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(poseStack.m_85850_().m_252922_());
				PointTracker.recordScreenRay(entity.m_19879_(), currentMv, modelSpaceOffset);

				PointTracker.recordScreen(currentMv, new Vector3f(ItemOffsets.firstPersonAim));
				PointTracker.recordView(currentMv);
			} else if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
				// record the rifle's points in world space
				Matrix4f worldTransform = new Matrix4f(PointTracker.getInverseView()).mul(poseStack.m_85850_().m_252922_());
				PointTracker.recordRay(entity.m_19879_(), worldTransform, modelSpaceOffset);
				PointTracker.recordPoint(entity.m_19879_(), worldTransform, new Vector3f(ItemOffsets.thirdPersonPos));
			}
		}

		var swingProgress = HeldItemAnimation.getSwingProgress(animationSpec);
		var chargeFraction = animationSpec.getCharge();
		var fullyCharged = animationSpec.isFullyCharged();
		var time = animationSpec.getTime();

		// This needs a charging entity whose charge ticks are above 6.
		boolean cinematic = isFirstPerson && animationSpec.isCharging()
				&& animationSpec.getChargeTicks() > 6.0f && FreeLookCamera.getBlendWeight() > 0.5f;

		// The menu progress is 0 for every entity except the local player and 0 in the idle spec.
		// Only the local player's rifle can count the menu as open, and only when the progress is
		// above 0.01.
		boolean menuOpen = animationSpec.getMenuProgress() > 0.01f;

		var frame = poseStack.m_85850_();
		// The static flag is set only around these three calls and reset to false after them, so a
		// later render never inherits it.
		RifleRenderer.useSimpleModel = cinematic;
		RifleRenderer.renderRifle(frame, bufferSource.m_6299_(RenderType.m_110458_(RifleRenderer.TEXTURE)), packedLight, packedOverlay, swingProgress);

		RifleRenderer.renderGlow(frame, bufferSource.m_6299_(RenderType.m_234338_(RifleRenderer.TEXTURE)), packedOverlay, chargeFraction, fullyCharged, time, menuOpen);

		RifleRenderer.renderSights(frame, bufferSource.m_6299_(RenderType.m_110473_(RifleRenderer.TEXTURE)), packedLight, packedOverlay, chargeFraction, fullyCharged);
		RifleRenderer.useSimpleModel = false;
		poseStack.m_85849_();
	}


	// ==================== Animation spec ====================

	/**
	 * Assembles the {@link AnimationSpec} for rendering {@code entity}'s
	 * held rifle from the client-side charge, effect and tuning state.
	 */
	public static AnimationSpec computeAnimState(LivingEntity entity, float partialTick) {
		var mc = Minecraft.m_91087_();
		// The clock value modulo 3,600,000, divided by 1000, stays in [0, 3600). For example,
		// 5,400,000 gives 1800.0. Keeping it small preserves float precision.
		var time = (Util.m_137550_() % 3600000L) / 1000.0f;

		boolean isCharging = entity instanceof Player p && ChargeFx.isCharging(p);

		float chargeTicks = isCharging ? ChargeTracker.getChargeTime((Player)entity, partialTick) : 0.0f;

		// The cast truncates toward zero: 2.9 gives 2, and -2.9 gives -2.
		int chargeRounded = (int)chargeTicks; // integer part only

		var fx = FxRenderer.findById(entity.m_19879_());
		float shotTime = fx == null ? -1.0f : fx.getIntensity(partialTick);

		// Values above 60 become the same -1 used when there is no effect.
		if (shotTime > 60.0f) shotTime = -1.0f;

		// the tuning fade only applies to the local player
		float menuProgress = entity == mc.f_91074_ ? RifleTuningScreen.advanceProgress() : 0.0f;
		// This follows the entity's main arm. The renderer replaces it with the hand taken from
		// the display context.
		var rightHand = entity.m_5737_() == HumanoidArm.RIGHT;

		// The tier and the full-charge flag count only while charging. The charge fraction is
		// still computed, from 0 charge ticks when not charging.
		return new AnimationSpec(chargeTicks, SpellCurves.chargeFraction(chargeRounded), isCharging ? SpellCurves.levelFor(chargeRounded) : 0,
			isCharging && SpellCurves.isFullCharge(chargeRounded), shotTime, menuProgress, time, false, rightHand);
	}

	/**
	 * The no-entity fallback: nothing charging, nothing dissipating,
	 * nothing tuning, right hand.
	 */
	private static AnimationSpec computeIdleAnimState() {
		var time = (Util.m_137550_() % 3600000L) / 1000.0f;
		return new AnimationSpec(0.0f, 0.0f, 0, false, -1.0f, 0.0f, time, false, true);
	}


	// ==================== GUI icon model ====================

	/**
	 * A {@link BakedModel} wrapper that delegates to the icon model for the
	 * GUI transform and to the base model otherwise. It reports itself as a
	 * custom renderer and has no item overrides.
	 */
	private static final class GuiSwitchBakedModel implements BakedModel {
		private final BakedModel baseModel;
		private final BakedModel guiModel;

		private GuiSwitchBakedModel(BakedModel baseModel, BakedModel guiModel) {
			this.baseModel = baseModel;
			this.guiModel = guiModel;
		}

		@Override
		public BakedModel applyTransform(ItemDisplayContext itemDisplayContext, PoseStack poseStack, boolean applyLeftHandTransform) {
			// Only the GUI context switches to the icon. Every other context keeps the base
			// model's transform.
			return itemDisplayContext == ItemDisplayContext.GUI
					? this.guiModel.applyTransform(itemDisplayContext, poseStack, applyLeftHandTransform)
					: this.baseModel.applyTransform(itemDisplayContext, poseStack, applyLeftHandTransform);
		}

		@Override
		public List<BakedQuad> m_213637_(BlockState blockState, Direction direction, RandomSource randomSource) {
			return this.baseModel.m_213637_(blockState, direction, randomSource);
		}

		@Override
		public boolean m_7541_() {
			return this.baseModel.m_7541_();
		}

		@Override
		public boolean m_7539_() {
			return false;
		}

		@Override
		public boolean m_7547_() {
			return false;
		}

		@Override
		public boolean m_7521_() {
			return true;
		}

		@Override
		public TextureAtlasSprite m_6160_() {
			// This getter reads the icon model. The other delegating getters read the base model.
			return this.guiModel.m_6160_();
		}

		@Override
		public ItemTransforms m_7442_() {
			return this.baseModel.m_7442_();
		}

		@Override
		public ItemOverrides m_7343_() {
			return ItemOverrides.f_111734_;
		}
	}
}
