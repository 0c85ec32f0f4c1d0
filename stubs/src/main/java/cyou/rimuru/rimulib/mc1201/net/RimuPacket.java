// Working replacement for rimulib's RimuPacket (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.net;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** A packet type: its channel id, its class, its codec and the receivers attached to it. */
public final class RimuPacket<T> {
    private final ResourceLocation id;
    private final Class<T> type;
    private final BiConsumer<T, FriendlyByteBuf> encoder;
    private final Function<FriendlyByteBuf, T> decoder;
    private BiConsumer<T, RimuNet.Context> serverReceiver;
    private BiConsumer<ServerPlayer, ? super T> clientReceiver;

    private RimuPacket(ResourceLocation id, Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder) {
        this.id = id;
        this.type = type;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <T> RimuPacket<T> of(ResourceLocation id, Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder) {
        return new RimuPacket<>(id, type, encoder, decoder);
    }

    public ResourceLocation id() {
        return id;
    }

    public Class<T> type() {
        return type;
    }

    public void encode(T packet, FriendlyByteBuf buf) {
        encoder.accept(packet, buf);
    }

    public T decode(FriendlyByteBuf buf) {
        return decoder.apply(buf);
    }

    /** What the other side receives: the packet written to bytes and read back. */
    T transfer(Object packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        encode(type.cast(packet), buf);
        return decode(buf);
    }

    void serverReceiver(BiConsumer<T, RimuNet.Context> receiver) {
        serverReceiver = receiver;
    }

    BiConsumer<T, RimuNet.Context> serverReceiver() {
        return serverReceiver;
    }

    /**
     * The client side's receiver for this server-to-client packet (set by the client part of the library); it is
     * told which player the packet was sent to.
     */
    public void setClientReceiver(BiConsumer<ServerPlayer, ? super T> receiver) {
        clientReceiver = receiver;
    }

    public BiConsumer<ServerPlayer, ? super T> clientReceiver() {
        return clientReceiver;
    }
}
