// Stand-in for Minecraft's ServerPlayNetworkHandler (1.21.11 intermediary class_3244): records the payloads sent to its player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketSender;

public class class_3244 implements PacketSender {
    private final class_3222 player;
    private final List<class_8710> sent = new ArrayList<>();

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }

    public void send(class_8710 payload) {
        sent.add(payload);
    }

    public List<class_8710> sent() {
        return sent;
    }
}
