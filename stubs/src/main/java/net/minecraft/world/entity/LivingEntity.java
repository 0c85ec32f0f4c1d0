// Stand-in for Minecraft's LivingEntity (1.20.1, Mojang name, SRG members): plain fields, only the members the mod calls; host-side members have plain names.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private boolean fallFlying;
    private boolean sleeping;
    private boolean onClimbable;
    private DamageSource lastDamageSource;
    private DamageSource deathSource;

    /** hurtTime */
    public int f_20916_;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public LivingEntity(Level level) {
        super(level);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /** getAttribute: every attribute is present at its default base value. */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Unlike Minecraft, which gives null for an attribute the entity's type doesn't have, this
        // stub adds an instance for any attribute asked for.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return offHand;
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /** startUsingItem: the hand's stack is used for its use duration. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            useItem = stack;
            useItemRemaining = stack.m_41779_();
        }
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** getTicksUsingItem */
    public int m_21252_() {
        return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0;
    }

    /** getUseItemRemainingTicks */
    public int m_21212_() {
        return useItemRemaining;
    }

    public boolean m_21255_() {
        return fallFlying;
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public boolean m_6147_() {
        return onClimbable;
    }

    /** hurt: health drops by the amount; at 0 the entity dies. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No armor, invulnerability ticks or damage reductions apply here, unlike Minecraft; the
        // whole amount comes off health.
        if (!m_6084_()) {
            return false;
        }
        lastDamageSource = source;
        m_21153_(health - amount);
        if (health <= 0) {
            m_6667_(source);
        }
        return true;
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float health) {
        // The upper bound is a fixed 20 in this stub, where Minecraft clamps to the entity's max
        // health attribute.
        this.health = Math.max(0.0F, Math.min(20.0F, health));
    }

    /** die */
    public void m_6667_(DamageSource source) {
        deathSource = source;
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        return mainArm;
    }

    // ---- host side ----

    public void setMainArm(HumanoidArm arm) {
        this.mainArm = arm;
    }


    /** releaseUsingItem: the item is told how many use ticks were left, then use stops. */
    public void releaseUsingItem() {
        if (m_6117_()) {
            useItem.m_41674_(m_9236_(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public DamageSource lastDamageSource() {
        return lastDamageSource;
    }

    public DamageSource deathSource() {
        return deathSource;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public void setOnClimbable(boolean onClimbable) {
        this.onClimbable = onClimbable;
    }

    /** One tick: an item in use counts down. */
    @Override
    public void tick() {
        if (m_6117_() && useItemRemaining > 0) {
            // At zero the item stays in use here, whereas Minecraft finishes using it and runs its
            // completion.
            useItemRemaining--;
        }
    }
}
