/*
 * Carries cooldown entries over the network as two parallel int arrays, entry i being ids[i] with
 * ticks[i]. CODEC pairs encode, which writes the entry count and then each id and tick pair in
 * turn, with decode, which reads them back in that same order.
 */
package cyou.rimuru.tanya.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Cooldowns as parallel arrays of ids and remaining ticks. */
public record CooldownSyncPayload(int[] ids, int[] ticks) implements class_8710 {

    public static final class_8710.class_9154<CooldownSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "cooldowns"));
    public static final class_9139<class_9129, CooldownSyncPayload> CODEC =
            class_8710.method_56484(CooldownSyncPayload::encode, CooldownSyncPayload::decode);

    private static CooldownSyncPayload decode(class_9129 buf) {
        // Cap the entry count so a bad packet cannot allocate huge arrays.
        int count = Math.min(buf.method_10816(), 4096);
        int[] ids = new int[count];
        int[] ticks = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = buf.method_10816();
            ticks[i] = buf.method_10816();
        }
        return new CooldownSyncPayload(ids, ticks);
    }

    private void encode(class_9129 buf) {
        buf.method_10804(ids.length);
        // Loops over ids.length, so ticks must be at least as long as ids.
        for (int i = 0; i < ids.length; i++) {
            buf.method_10804(ids[i]);
            buf.method_10804(ticks[i]);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
