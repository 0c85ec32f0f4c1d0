// Stand-in for Minecraft's Mob (1.20.1, Mojang name): plain, a living entity for hosts to place.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level) {
        super(level);
    }
}
