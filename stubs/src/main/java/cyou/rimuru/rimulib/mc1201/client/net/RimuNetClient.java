// Working replacement for rimulib's RimuNetClient (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.net;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/**
 * The client end of RimuNet. The server runs in this process: once connected as a server player,
 * packets to the server go to that player's server receivers; packets from the server reach the
 * receivers registered here.
 */
public final class RimuNetClient {
    /** Client-side receiver context. */
    public record Context(Minecraft client) {
    }

    private static ServerPlayer connection;
    private static final List<Object> SENT = new ArrayList<>();

    private RimuNetClient() {
    }

    public static <T> void receive(RimuPacket<T> packet, BiConsumer<T, Context> handler) {
        // Only what the server sends to the player this client is connected as reaches it.
        packet.setClientReceiver((player, message) -> {
            if (player == connection) {
                handler.accept(message, new Context(Minecraft.m_91087_()));
            }
        });
    }

    /** Without a connection the packet goes nowhere, as before joining a server. */
    public static void sendToServer(Object packet) {
        SENT.add(packet);
        if (connection != null) {
            RimuNet.fromClient(connection, packet);
        }
    }

    /** The host joins the client to the server as this player (null leaves). */
    public static void connect(ServerPlayer player) {
        connection = player;
    }

    /** Packets this client sent so far, in order. */
    public static List<Object> sent() {
        return new ArrayList<>(SENT);
    }

    public static void clearSent() {
        SENT.clear();
    }
}
