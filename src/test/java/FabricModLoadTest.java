/*
 * Checks what loading the mod left behind: 25 registry ids under the tanya_demo namespace, the
 * rifle item and its combat-tab entry, one skill, which payload ids are registered under each flag
 * value, which of them have server receivers, a damage type, and one listener on each of three
 * server events. The second test reads the JSON resources through the json helper. It then matches
 * translation keys, damage-type death messages, the tanya_demo ids and the client entrypoint
 * against those files, so a rename in code or in assets fails here.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.net.TunePayload;
import cyou.rimuru.tanya.registry.ExplosionDamageSources;
import cyou.rimuru.tanya.registry.ModItems;
import cyou.rimuru.tanya.registry.RifleSkills;
import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.rifle.RifleSkill;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.junit.jupiter.api.Test;

class FabricModLoadTest extends FabricModTest {

    @Test
    void modLoadRegistersSoundsItemSkillsPayloadsTicketAndEvents() {
        // The count is exact, so adding or removing an id means changing 25 here and adding or
        // removing its key in sounds.json, which the resource test requires.
        assertEquals(25, class_7923.field_41172.entries().keySet().stream()
                .filter(id -> id.namespace().equals("tanya_demo")).count());
        assertTrue(class_7923.ITEM.get(class_2960.method_60655("tanya_demo", "type95_rifle")) instanceof RifleItem);
        assertEquals("item.tanya_demo.type95_rifle", ModItems.TYPE95_RIFLE.method_7876());
        // A fresh collector is passed through the event's invoker, so it holds only what the
        // registered listeners add, and the list comparison requires the rifle to be the only
        // entry added to that tab.
        FabricItemGroupEntries combat = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).invoker().modifyEntries(combat);
        assertEquals(List.of(ModItems.TYPE95_RIFLE), combat.items());
        assertEquals(1, SkillSet.skillCount("tanya_demo"));
        assertEquals(List.of(RifleSkill.EXPLOSION_FORMULA), RifleSkills.RIFLE_SKILL.skills());
        // The boolean picks a direction: Tune and Mark are registered with false, the payloads the
        // server sends with true.
        assertTrue(RimuNet.isRegistered(TunePayload.ID, false) && RimuNet.isRegistered(MarkPayload.ID, false));
        assertTrue(RimuNet.isRegistered(ShotPayload.ID, true) && RimuNet.isRegistered(CooldownSyncPayload.ID, true)
                && RimuNet.isRegistered(MarkSyncPayload.ID, true));
        // Registration is kept per flag, so ShotPayload under true does not count under false.
        assertFalse(RimuNet.isRegistered(ShotPayload.ID, false));
        // Only the false-flag payloads get a server receiver; ShotPayload has none.
        assertTrue(RimuNet.hasReceiver(MarkPayload.ID) && RimuNet.hasReceiver(TunePayload.ID));
        assertFalse(RimuNet.hasReceiver(ShotPayload.ID));
        assertNotNull(class_7923.field_55881.get(class_2960.method_60655("tanya_demo", "crater")));
        // These counts are exact and rely on the mod's handlers being registered only once in the
        // JVM.
        assertEquals(1, ServerTickEvents.END_SERVER_TICK.listeners().size());
        assertEquals(1, ServerPlayConnectionEvents.JOIN.listeners().size());
        assertEquals(1, ServerLifecycleEvents.SERVER_STOPPING.listeners().size());
    }

    @Test
    void resourcesCoverWhatTheCodeNames() {
        JsonObject lang = json("assets/tanya_demo/lang/en_us.json");
        // The key comes from the item itself, so the lore and hint keys follow any change of the
        // item's id.
        String item = ModItems.TYPE95_RIFLE.method_7876();
        for (String key : List.of(item, item + ".lore", item + ".hint", "gui.tanya_demo.hud.recharging",
                "gui.tanya_demo.hud.inside")) {
            assertTrue(lang.has(key), key);
        }
        // Both damage types resolve in a world's registry, and each death message is translated.
        for (var key : List.of(ExplosionDamageSources.EXPLOSION_KEY, ExplosionDamageSources.EXPLOSION_HIT_KEY)) {
            // The key is looked up in the scene world's registry to reach the damage type, whose
            // messageId builds both death-message keys checked below.
            class_8110 type = s.world().method_30349().method_30530(class_7924.field_42534).method_46747(key).value();
            assertTrue(lang.has("death.attack." + type.messageId()), type.messageId());
            assertTrue(lang.has("death.attack." + type.messageId() + ".player"), type.messageId());
        }
        JsonObject sounds = json("assets/tanya_demo/sounds.json");
        // Links the ids counted in the first test to sounds.json: each tanya_demo id's path must
        // be a top-level key there.
        class_7923.field_41172.entries().keySet().stream().filter(id -> id.namespace().equals("tanya_demo"))
                .forEach(id -> assertTrue(sounds.has(id.path()), id.toString()));
        JsonObject mod = json("fabric.mod.json");
        assertEquals("tanya_demo", mod.get("id").getAsString());
        // The client entrypoint is compared as a plain string, so moving or renaming that class
        // needs this string changed too.
        assertEquals("cyou.rimuru.tanya.client.TanyaDemoClient",
                mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString());
    }

    /**
     * A missing resource fails with its path as the message instead of reaching the parser as
     * null.
     */
    private static JsonObject json(String path) {
        var in = FabricModLoadTest.class.getClassLoader().getResourceAsStream(path);
        assertNotNull(in, path);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
