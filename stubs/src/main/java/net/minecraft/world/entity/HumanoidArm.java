// Stand-in for Minecraft's HumanoidArm (1.20.1 Mojang name): plain.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
