// Stand-in for Minecraft's Projectile (1.20.1, Mojang name): plain, only what the mod uses (instanceof checks).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    public Projectile(Level level) {
        super(level);
    }
}
