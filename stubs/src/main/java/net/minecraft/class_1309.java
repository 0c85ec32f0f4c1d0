// Stand-in for Minecraft's LivingEntity (1.21.11 intermediary class_1309): health, attributes, held stacks and item use, no physics.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private float health = 20f;
    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    private class_1799 mainHand = class_1799.EMPTY;
    private class_1799 offHand = class_1799.EMPTY;
    private class_1799 activeStack = class_1799.EMPTY;
    private int useTimeLeft;
    private class_1282 lastDamageSource;
    private class_1306 mainArm = class_1306.field_6183;
    public boolean climbing;
    public boolean sleeping;
    public boolean gliding;

    public class_1309(class_1937 world) {
        super(world);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0;
    }

    @Override
    public boolean method_5863() {
        return !isRemoved();
    }

    /** Takes the damage off the health; returns whether it was taken. */
    public boolean damage(class_3218 world, class_1282 source, float amount) {
        if (!method_5805()) {
            return false;
        }
        lastDamageSource = source;
        health = Math.max(0f, health - amount);
        return true;
    }

    /** Dies from the source whatever its health. */
    public void kill(class_1282 source) {
        lastDamageSource = source;
        health = 0f;
    }

    public class_1282 lastDamageSource() {
        return lastDamageSource;
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a.value()));
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return method_5996(attribute).value();
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /** Starts using the stack in that hand for its item's maximum use time. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = hand == class_1268.field_5808 ? mainHand : offHand;
        if (!stack.isEmpty() && !method_6115()) {
            activeStack = stack;
            useTimeLeft = stack.method_7909().method_7881(stack, this);
        }
    }

    public boolean method_6115() {
        return !activeStack.isEmpty();
    }

    public class_1799 method_6030() {
        return activeStack;
    }

    /** Ticks the current use has lasted. */
    public int method_6048() {
        return method_6115() ? activeStack.method_7909().method_7881(activeStack, this) - useTimeLeft : 0;
    }

    /** Lets go of the item in use, telling its item how many use ticks were left. */
    public void releaseUsingItem() {
        if (method_6115()) {
            class_1799 stack = activeStack;
            activeStack = class_1799.EMPTY;
            stack.method_7909().method_7840(stack, world(), this, useTimeLeft);
        }
    }

    /** getMainArm: right unless set. */
    public class_1306 method_6068() {
        return mainArm;
    }

    public void setMainArm(class_1306 arm) {
        this.mainArm = arm;
    }

    public float method_55693() {
        return 1.0F;
    }

    public boolean method_6101() {
        return climbing;
    }

    public boolean method_6113() {
        return sleeping;
    }

    public boolean method_6128() {
        return gliding;
    }

    @Override
    public void tick() {
        if (method_6115()) {
            useTimeLeft--;
        }
    }
}
