/*
 * Carries a cooldown snapshot as two parallel int arrays on the tanya_demo:cooldowns channel.
 * write emits the entry count and then one id/time pair per entry, and read takes the pairs back
 * in that same order.
 */
package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Cooldown snapshot: parallel arrays of ids and their times. At most 4096 entries are read.
 */
public record CooldownPacket(int[] ids, int[] times) {
    public static final RimuPacket<CooldownPacket> cooldowns = RimuPacket.of(
            new ResourceLocation("tanya_demo", "cooldowns"), CooldownPacket.class,
            CooldownPacket::write, CooldownPacket::read);

    private static CooldownPacket read(FriendlyByteBuf buf) {
        // The count is capped at 4096. If 5000 entries were written, only the first 4096 pairs are
        // read and the remaining bytes are left in the buffer.
        int count = Math.min(buf.m_130242_(), 4096);
        int[] kindIds = new int[count];
        int[] times = new int[count];
        for (int i = 0; i < count; i++) {
            kindIds[i] = buf.m_130242_();
            times[i] = buf.m_130242_();
        }
        return new CooldownPacket(kindIds, times);
    }

    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(ids.length);
        // The loop runs over ids.length and reads times with the same index, so times must be at
        // least as long as ids; any extra times entries are not sent.
        for (int i = 0; i < ids.length; i++) {
            buf.m_130130_(ids[i]);
            buf.m_130130_(times[i]);
        }
    }
}
