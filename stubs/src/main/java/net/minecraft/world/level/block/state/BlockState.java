// Stand-in for Minecraft's BlockState (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean blocksMotion;
    private final boolean replaceable;
    private final FluidState fluid;
    private final Set<TagKey<Block>> tags;

    public BlockState(Block block, boolean air, boolean blocksMotion, boolean replaceable, FluidState fluid, Set<TagKey<Block>> tags) {
        this.block = block;
        this.air = air;
        this.blocksMotion = blocksMotion;
        this.replaceable = replaceable;
        this.fluid = fluid;
        this.tags = tags;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return air;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluid;
    }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) {
        // Tags are a set fixed at construction here; in the game they come from the block's
        // registry holder and are rebound when data packs reload.
        return tags.contains(tag);
    }

    /** canBeReplaced */
    public boolean m_247087_() {
        return replaceable;
    }

    /** blocksMotion */
    public boolean m_280555_() {
        return blocksMotion;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
