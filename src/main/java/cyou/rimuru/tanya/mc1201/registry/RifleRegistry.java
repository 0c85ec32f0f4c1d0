/*
 * Creates the rifle item inside the item registration callback and later adds it to one creative
 * tab. addToCreativeTab reads the static rifle field that the callback assigns, so the
 * registration event must have fired before the tab is built.
 */
package cyou.rimuru.tanya.mc1201.registry;

import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registration for the rifle and its creative-tab presence.
 */
public final class RifleRegistry {
    public static final ResourceLocation rifleId = new ResourceLocation("tanya_demo", "type95_rifle");

    /** The holdable rifle; assigned during the item-registration phase. */
    public static Item rifle;

    private RifleRegistry() {
    }

    public static void registerItems(RegisterEvent event) {
        event.register(Registries.f_256913_, helper -> {
            // The item is built inside the callback rather than in a static initializer, so rifle
            // stays null until item registration runs.
            rifle = new RifleItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.EPIC)
                    .m_41486_());
            helper.register(rifleId, rifle);
        });
    }

    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by reference. Every other tab leaves the event unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(rifle);
        }
    }
}
