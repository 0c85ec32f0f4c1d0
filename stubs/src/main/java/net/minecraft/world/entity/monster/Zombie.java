// Stand-in for Minecraft's Zombie (1.20.1, Mojang name): plain, a mob for hosts to place.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(Level level) {
        super(level);
        height = 1.95F;
        eyeHeight = 1.74F;
    }
}
