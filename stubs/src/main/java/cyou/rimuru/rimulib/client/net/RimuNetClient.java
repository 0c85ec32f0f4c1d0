// Working replacement for rimulib's RimuNetClient (Fabric tree), written from the mod's calls.
package cyou.rimuru.rimulib.client.net;

import cyou.rimuru.rimulib.net.RimuNet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Client receivers of server payloads, and sending to the server over the client's connection. */
public final class RimuNetClient {
    @FunctionalInterface
    public interface Handler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }

    private static final Map<class_2960, Handler<?>> RECEIVERS = new HashMap<>();

    static {
        // Payloads the server sends to the player this client is connected as reach the receivers.
        RimuNet.clientSide = RimuNetClient::deliver;
    }

    private RimuNetClient() {
    }

    public static <T extends class_8710> void receive(class_8710.class_9154<T> id, Handler<T> handler) {
        if (!RimuNet.isRegistered(id, true)) {
            throw new IllegalStateException("Payload type " + id.id() + " is not registered server-to-client");
        }
        if (RECEIVERS.putIfAbsent(id.id(), handler) != null) {
            throw new IllegalStateException("A client receiver for " + id.id() + " is already registered");
        }
    }

    /** Sends to the server as the connected player; without a connection nothing is sent. */
    public static void sendToServer(class_8710 payload) {
        class_3222 player = class_310.method_1551().method_1562().serverPlayer;
        if (player != null) {
            RimuNet.receiveFrom(player, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(class_3222 player, class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (player != client.method_1562().serverPlayer) {
            return;
        }
        Handler<class_8710> handler = (Handler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            handler.receive(payload, new Context(client));
        }
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id.id());
    }
}
