// Stand-in for Minecraft's ItemEntity (1.20.1, Mojang name): plain, only what the mod uses (instanceof checks).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(Level level) {
        super(level);
    }
}
