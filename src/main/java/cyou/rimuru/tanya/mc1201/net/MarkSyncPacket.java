package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Mark state sync: the caster's entity id, the mark kind, the mark position, the marked entity id
 * and the use ticks at marking.
 */
public record MarkSyncPacket(int entityId, int kind,
                             double markX, double markY, double markZ,
                             int targetId, int ticks) {
    public static final RimuPacket<MarkSyncPacket> markSyncPacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "mark_sync"), MarkSyncPacket.class,
            MarkSyncPacket::write, MarkSyncPacket::new);

    /**
     * Fields are read in the same order write emits them: entity id, kind, three doubles, then
     * target id and ticks.
     */
    private MarkSyncPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(), buf.m_130242_());
    }

    /**
     * entityId and kind are written the same way, so swapping them on either side would not fail
     * when read.
     */
    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(kind);
        buf.writeDouble(markX);
        buf.writeDouble(markY);
        buf.writeDouble(markZ);
        buf.m_130130_(targetId);
        buf.m_130130_(ticks);
    }
}
