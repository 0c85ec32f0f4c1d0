// Stand-in for Minecraft's DamageSource (1.21.11 intermediary class_1282): plain, only the members the mod calls.
package net.minecraft;

public record class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
}
