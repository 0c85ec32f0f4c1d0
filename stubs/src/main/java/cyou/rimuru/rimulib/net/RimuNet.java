// Working replacement for rimulib's RimuNet (Fabric tree), written from the mod's calls.
package cyou.rimuru.rimulib.net;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Payload types with their codecs, by direction. Every payload crosses as bytes: it is encoded with its codec and the
 * decoded copy is what the other side of this process gets.
 */
public final class RimuNet {
    private static final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> C2S = new HashMap<>();
    private static final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> S2C = new HashMap<>();
    private static final Map<class_2960, Handler<?>> RECEIVERS = new HashMap<>();

    /** The client side of this process: it gets every payload sent to a player, decoded. The client part sets it. */
    public static BiConsumer<class_3222, class_8710> clientSide = (player, payload) -> {
    };

    private RimuNet() {
    }

    /** The server side of a receive: the player who sent the payload. */
    public record Context(class_3222 player) {
    }

    @FunctionalInterface
    public interface Handler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public static <T extends class_8710> void c2s(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        register(C2S, id, codec);
    }

    public static <T extends class_8710> void s2c(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        register(S2C, id, codec);
    }

    /** Installs the server's receiver for a client-to-server payload type registered before. */
    public static <T extends class_8710> void receive(class_8710.class_9154<T> id, Handler<T> handler) {
        if (!C2S.containsKey(id.id())) {
            throw new IllegalStateException("Payload type " + id.id() + " is not registered client-to-server");
        }
        if (RECEIVERS.putIfAbsent(id.id(), handler) != null) {
            throw new IllegalStateException("A receiver for " + id.id() + " is already registered");
        }
    }

    /** Sends a server-to-client payload to the player: the handler records it and the client side gets it. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 decoded = carry(S2C, payload);
        player.networkHandler.send(decoded);
        clientSide.accept(player, decoded);
    }

    /** A client-to-server payload arriving from the player: it goes to the receiver registered for its id, if any. */
    @SuppressWarnings("unchecked")
    public static void receiveFrom(class_3222 player, class_8710 payload) {
        class_8710 decoded = carry(C2S, payload);
        Handler<class_8710> handler = (Handler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            handler.receive(decoded, new Context(player));
        }
    }

    public static boolean isRegistered(class_8710.class_9154<?> id, boolean toClient) {
        return (toClient ? S2C : C2S).containsKey(id.id());
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id.id());
    }

    private static void register(Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> table,
                                 class_8710.class_9154<?> id, class_9139<? super class_9129, ? extends class_8710> codec) {
        if (table.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalStateException("Payload type " + id.id() + " is already registered");
        }
    }

    @SuppressWarnings("unchecked")
    private static class_8710 carry(Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> table,
                                    class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) table.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered in that direction");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }
}
