// Stand-in for Minecraft's ChunkTicketType (1.21.11 intermediary class_3230): plain record.
package net.minecraft;

public record class_3230(long expiryTicks, int flags) {
}
