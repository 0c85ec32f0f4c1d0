package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Shot packet: kind, origin, target, distance, three angles, client time and a bit set of
 * {@code FLAG_*} values.
 */
public record ShotPacket(int kind,
                         double originX, double originY, double originZ,
                         double targetX, double targetY, double targetZ,
                         double distance, float pitch, float yaw, float spread,
                         long clientTime, int flags) {
    /**
     * Each name is its mask's value. The value 4 is not assigned to any flag.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 1 << 1;
    public static final int FLAG_8 = 1 << 3;
    public static final int FLAG_16 = 1 << 4;
    public static final int FLAG_32 = 1 << 5;

    public static final RimuPacket<ShotPacket> shotPacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "shot"), ShotPacket.class,
            ShotPacket::write, ShotPacket::new);

    /**
     * Reads fields in the same order write emits them: kind, origin, target, distance, pitch, yaw,
     * spread, client time, then flags.
     */
    private ShotPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readLong(), buf.m_130242_());
    }

    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.writeDouble(originX);
        buf.writeDouble(originY);
        buf.writeDouble(originZ);
        buf.writeDouble(targetX);
        buf.writeDouble(targetY);
        buf.writeDouble(targetZ);
        buf.writeDouble(distance);
        buf.writeFloat(pitch);
        buf.writeFloat(yaw);
        buf.writeFloat(spread);
        buf.writeLong(clientTime);
        buf.m_130130_(flags);
    }

    /**
     * Builds a new Vec3 on every call.
     */
    public Vec3 getOrigin() {
        return new Vec3(originX, originY, originZ);
    }

    public Vec3 getTarget() {
        return new Vec3(targetX, targetY, targetZ);
    }

    /**
     * True if any bit of flag is set, so a combined mask such as FLAG_1 | FLAG_8 checks for either
     * bit, not both.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
