// Working replacement for rimulib's RimuNet (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Packets by direction, found by their class. Client and server share this process: a packet is written to
 * bytes and read back, then handed to the receiver on the other side. Packets sent to players are recorded.
 */
public final class RimuNet {
    /** Server-side receiver context. */
    public record Context(ServerPlayer player) {
    }

    /** A packet the server sent to a player, as the player received it. */
    public record Sent(ServerPlayer player, Object packet) {
    }

    private static final Map<Class<?>, RimuPacket<?>> TO_SERVER = new LinkedHashMap<>();
    private static final Map<Class<?>, RimuPacket<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();

    private RimuNet() {
    }

    public static synchronized void c2s(RimuPacket<?> packet) {
        register(TO_SERVER, packet);
    }

    public static synchronized void s2c(RimuPacket<?> packet) {
        register(TO_CLIENT, packet);
    }

    private static void register(Map<Class<?>, RimuPacket<?>> direction, RimuPacket<?> packet) {
        if (direction.putIfAbsent(packet.type(), packet) != null) {
            throw new IllegalStateException("Packet " + packet.id() + " is already registered");
        }
    }

    /** The server's receiver for a client-to-server packet; the packet must be registered with c2s first. */
    public static synchronized <T> void receive(RimuPacket<T> packet, BiConsumer<T, Context> handler) {
        if (TO_SERVER.get(packet.type()) != packet) {
            throw new IllegalStateException("Packet " + packet.id() + " is not registered client-to-server");
        }
        packet.serverReceiver(handler);
    }

    /** Sends a server-to-client packet to one player. */
    public static void send(ServerPlayer player, Object packet) {
        RimuPacket<?> type = find(TO_CLIENT, packet);
        deliverToClient(type, player, packet);
    }

    private static <T> void deliverToClient(RimuPacket<T> type, ServerPlayer player, Object packet) {
        T received = type.transfer(packet);
        synchronized (RimuNet.class) {
            SENT.add(new Sent(player, received));
        }
        BiConsumer<ServerPlayer, ? super T> receiver = type.clientReceiver();
        if (receiver != null) {
            receiver.accept(player, received);
        }
    }

    /** A client-to-server packet arriving from a player's client: read and run on the server's receiver. */
    public static void fromClient(ServerPlayer sender, Object packet) {
        handle(find(TO_SERVER, packet), sender, packet);
    }

    private static <T> void handle(RimuPacket<T> type, ServerPlayer sender, Object packet) {
        T received = type.transfer(packet);
        BiConsumer<T, Context> receiver = type.serverReceiver();
        if (receiver == null) {
            throw new IllegalStateException("No server receiver for " + type.id());
        }
        receiver.accept(received, new Context(sender));
    }

    private static synchronized RimuPacket<?> find(Map<Class<?>, RimuPacket<?>> direction, Object packet) {
        RimuPacket<?> type = direction.get(packet.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Unregistered packet class " + packet.getClass().getName()
                    + (direction == TO_CLIENT ? " (server to client)" : " (client to server)"));
        }
        return type;
    }

    /** Packets sent to players so far, in order. */
    public static synchronized List<Sent> sent() {
        return new ArrayList<>(SENT);
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }
}
