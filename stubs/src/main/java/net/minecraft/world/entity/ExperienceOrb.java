// Stand-in for Minecraft's ExperienceOrb (1.20.1, Mojang name): plain, only what the mod uses (instanceof checks).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level) {
        super(level);
    }
}
