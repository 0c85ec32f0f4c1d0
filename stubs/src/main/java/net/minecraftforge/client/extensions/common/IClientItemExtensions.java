// Stand-in for Forge's IClientItemExtensions (1.20.1): a type only on the common side.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** getCustomRenderer: the renderer for items drawn as "builtin/entity". */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
