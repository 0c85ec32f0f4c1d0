// Stand-in for Minecraft's Registries (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class Registries {
    public static final ResourceKey<Registry<SoundEvent>> f_256840_ = ResourceKey.m_135788_(loc("sound_event"));
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.m_135788_(loc("item"));
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.m_135788_(loc("damage_type"));
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.m_135788_(loc("creative_mode_tab"));

    private Registries() {
    }

    private static net.minecraft.resources.ResourceLocation loc(String path) {
        return new net.minecraft.resources.ResourceLocation("minecraft", path);
    }
}
