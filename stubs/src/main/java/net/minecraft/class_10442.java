// Stand-in for Minecraft's ItemModelManager (1.21.11 intermediary class_10442): special item models by item, loaded from assets/<ns>/items/<path>.json through the special model type registry.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_10442 {
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]+)\"");

    private final Map<class_1792, class_10455> models = new HashMap<>();

    /**
     * Reads the item's model definition; a "minecraft:special" model is baked from the codec its
     * inner type names. Returns false when the file or the type is missing.
     */
    public boolean load(class_2960 itemId, class_1792 item) {
        String path = "/assets/" + itemId.namespace() + "/items/" + itemId.path() + ".json";
        String json;
        try (InputStream in = class_10442.class.getResourceAsStream(path)) {
            if (in == null) {
                return false;
            }
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return false;
        }
        Matcher types = TYPE.matcher(json);
        if (!types.find() || !types.group(1).equals("minecraft:special") || !types.find()) {
            return false;
        }
        String[] type = types.group(1).split(":", 2);
        MapCodec<? extends class_10515.class_10516> codec =
                class_10517.field_55453.get(class_2960.method_60655(type[0], type[1]));
        if (codec == null) {
            return false;
        }
        models.put(item, new class_10455(codec.decode().method_65698(new class_10515.class_11695())));
        return true;
    }

    /** Fills the state for the stack: its special model, if its item has one. */
    public void update(class_10444 state, class_1799 stack, class_811 context, class_638 world, class_11566 owner, int seed) {
        state.model = null;
        state.data = null;
        class_10455 model = models.get(stack.method_7909());
        if (model != null) {
            model.method_65584(state, stack, this, context, world, owner, seed);
        }
    }
}
