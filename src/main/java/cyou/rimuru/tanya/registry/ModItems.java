/*
 * Creates and registers the rifle item through a static field initialiser, so this runs when the
 * class first loads. The item is registered under the same key as its registry entry, with
 * RifleItem::new as its constructor and a settings chain built before registration. Calling
 * addToItemGroup adds the item to a creative item group.
 */
package cyou.rimuru.tanya.registry;

import cyou.rimuru.tanya.rifle.RifleItem;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_12122;
import net.minecraft.class_12126;
import net.minecraft.class_12127;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

public final class ModItems {

    public static final class_5321<class_1792> TYPE95_RIFLE_KEY = class_5321.method_29179(
            class_7924.field_41197, class_2960.method_60655("tanya_demo", "type95_rifle"));

    /**
     * Registration happens in this initialiser, so any reference to ModItems triggers it; property
     * changes belong in this settings chain.
     */
    public static final class_1792 TYPE95_RIFLE = class_1802.method_51348(TYPE95_RIFLE_KEY,
            RifleItem::new, new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8904)
                    .method_24359()
                    .method_57349(class_9334.field_63634,
                            new class_12127(false, false, 0.35F))
                    .method_57349(class_9334.field_63633,
                            new class_12126(class_12122.field_63398, 6)));

    private ModItems() {
    }

    public static void addToItemGroup() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
            entries.method_45421(TYPE95_RIFLE);
        });
    }
}
