package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Mark packet: a kind, one of the {@code KIND_*} values, a position and the marked entity id (-1
 * for none).
 */
public record MarkPacket(int kind, double markX, double markY, double markZ, int targetId) {
    /**
     * These numbers go over the wire as-is, so sender and receiver must use the same values.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_BLOCK = 1;
    public static final int KIND_ENTITY = 2;
    public static final int KIND_AIR = 3;

    public static final RimuPacket<MarkPacket> markPacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "mark"), MarkPacket.class,
            MarkPacket::write, MarkPacket::new);

    /**
     * Reads kind, the three coordinates and target id in exactly the order write emits them.
     */
    private MarkPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130242_());
    }

    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.writeDouble(markX);
        buf.writeDouble(markY);
        buf.writeDouble(markZ);
        buf.m_130130_(targetId);
    }
}
