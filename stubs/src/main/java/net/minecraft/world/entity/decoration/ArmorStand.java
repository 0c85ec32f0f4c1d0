// Stand-in for Minecraft's ArmorStand (1.20.1, Mojang name): plain, only what the mod uses (instanceof checks).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level) {
        super(level);
    }
}
