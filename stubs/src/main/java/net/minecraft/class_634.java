// Stand-in for Minecraft's ClientPlayNetworkHandler (1.21.11 intermediary class_634): the connection to the server player this client plays as (both sides run in one process).
package net.minecraft;

public class class_634 {
    public class_3222 serverPlayer;
}
