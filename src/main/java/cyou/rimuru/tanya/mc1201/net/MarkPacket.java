package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Mark packet: a kind, a position and a state, the state being one of the {@code STATE_*} values.
 */
public record MarkPacket(int kind, double markX, double markY, double markZ, int state) {
    /**
     * These numbers go over the wire as-is, so sender and receiver must use the same values.
     */
    public static final int STATE_1 = 0;
    public static final int STATE_2 = 1;
    public static final int STATE_3 = 2;
    public static final int STATE_4 = 3;

    public static final RimuPacket<MarkPacket> markPacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "mark"), MarkPacket.class,
            MarkPacket::write, MarkPacket::new);

    /**
     * Reads kind, the three coordinates and state in exactly the order write emits them.
     */
    private MarkPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130242_());
    }

    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.writeDouble(markX);
        buf.writeDouble(markY);
        buf.writeDouble(markZ);
        buf.m_130130_(state);
    }
}
