package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Shot packet: shooter entity id, visual origin, target point, ground Y, crater depth, charge,
 * power, start tick and a bit set of {@code FLAG_*} values.
 */
public record ShotPacket(int entityId,
                         double originX, double originY, double originZ,
                         double targetX, double targetY, double targetZ,
                         double groundY, float craterDepth, float charge, float power,
                         long time, int flags) {
    /**
     * One bit each. The value 4 is not assigned to any flag.
     */
    public static final int FLAG_ERASES = 1;
    public static final int FLAG_CHARGED = 1 << 1;
    public static final int FLAG_TICKETED = 1 << 3;
    public static final int FLAG_ENTITY_HIT = 1 << 4;
    public static final int FLAG_AIRBURST = 1 << 5;

    public static final RimuPacket<ShotPacket> shotPacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "shot"), ShotPacket.class,
            ShotPacket::write, ShotPacket::new);

    /**
     * Reads fields in the same order write emits them: entity id, origin, target, ground Y, crater
     * depth, charge, power, time, then flags.
     */
    private ShotPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readLong(), buf.m_130242_());
    }

    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeDouble(originX);
        buf.writeDouble(originY);
        buf.writeDouble(originZ);
        buf.writeDouble(targetX);
        buf.writeDouble(targetY);
        buf.writeDouble(targetZ);
        buf.writeDouble(groundY);
        buf.writeFloat(craterDepth);
        buf.writeFloat(charge);
        buf.writeFloat(power);
        buf.writeLong(time);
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
     * True if any bit of flag is set, so a combined mask such as FLAG_ERASES | FLAG_TICKETED checks for either
     * bit, not both.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
