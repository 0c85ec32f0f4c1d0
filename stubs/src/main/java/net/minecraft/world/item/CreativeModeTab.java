// Stand-in for Minecraft's CreativeModeTab (1.20.1, Mojang name, SRG members): only its Output, which the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void accept(ItemStack stack);

        /** accept(ItemLike) */
        default void m_246326_(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
