package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Mark state sync: the two entity ids involved, the mark position, its kind and the remaining seconds.
 */
public record MarkSyncPacket(int radarId, int otherId,
                             double markX, double markY, double markZ,
                             int kind, int seconds) {
    public static final RimuPacket<MarkSyncPacket> markSyncPacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "mark_sync"), MarkSyncPacket.class,
            MarkSyncPacket::write, MarkSyncPacket::new);

    /**
     * Fields are read in the same order write emits them: two ids, three doubles, then kind and
     * seconds.
     */
    private MarkSyncPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(), buf.m_130242_());
    }

    /**
     * radarId and otherId are written the same way, so swapping them on either side would not fail
     * when read.
     */
    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(radarId);
        buf.m_130130_(otherId);
        buf.writeDouble(markX);
        buf.writeDouble(markY);
        buf.writeDouble(markZ);
        buf.m_130130_(kind);
        buf.m_130130_(seconds);
    }
}
