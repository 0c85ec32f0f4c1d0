// Stand-in for Minecraft's Block (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final String name;
    private final BlockState defaultState;

    /** A block with one state: whether it is air, blocks motion, can be replaced, its fluid and its tags. */
    public Block(String name, boolean air, boolean blocksMotion, boolean replaceable, FluidState fluid, Set<TagKey<Block>> tags) {
        this.name = name;
        this.defaultState = new BlockState(this, air, blocksMotion, replaceable, fluid, tags);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}
