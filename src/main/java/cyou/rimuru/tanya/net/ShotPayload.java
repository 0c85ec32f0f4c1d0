package cyou.rimuru.tanya.net;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A shot: origin, direction, range, angles, spread, timestamp and a bit set of flags. */
public record ShotPayload(int entityId, double originX, double originY, double originZ,
        double dirX, double dirY, double dirZ, double range, float pitch, float yaw,
        float spread, long time, int flags) implements class_8710 {

    /**
     * Each flag is one bit; no constant here uses 1 << 2. A new flag needs a bit none of these
     * use, or hasFlag cannot tell them apart.
     */
    public static final int FLAG_HOLY_BLADE = 1 << 0;
    public static final int FLAG_FLYBY = 1 << 1;
    public static final int FLAG_NO_BOUNCE_NEXT = 1 << 3;
    public static final int FLAG_SYNC_COUNT = 1 << 4;
    public static final int FLAG_BOUNCE_NEXT = 1 << 5;

    public static final class_8710.class_9154<ShotPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "shot"));
    public static final class_9139<class_9129, ShotPayload> CODEC =
            class_8710.method_56484(ShotPayload::write, ShotPayload::new);

    /**
     * Thirteen fields, read in write order: origin x, y, z, direction x, y, z and range as
     * doubles; pitch, yaw, spread as floats; time as a long; flags last.
     */
    private ShotPayload(class_9129 buf) {
        this(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readLong(),
                buf.method_10816());
    }

    /**
     * Any change to field order or width here must be matched in the reading constructor.
     */
    private void write(class_9129 buf) {
        buf.method_10804(entityId);
        buf.method_52940(originX);
        buf.method_52940(originY);
        buf.method_52940(originZ);
        buf.method_52940(dirX);
        buf.method_52940(dirY);
        buf.method_52940(dirZ);
        buf.method_52940(range);
        buf.method_52941(pitch);
        buf.method_52941(yaw);
        buf.method_52941(spread);
        buf.method_52974(time);
        buf.method_10804(flags);
    }

    /**
     * Builds a new vector on each call from the stored coordinates.
     */
    public class_243 getOrigin() {
        return new class_243(originX, originY, originZ);
    }

    /**
     * Returns the direction exactly as sent; nothing here normalizes it.
     */
    public class_243 getDirection() {
        return new class_243(dirX, dirY, dirZ);
    }

    /**
     * True if any bit of the mask is set, e.g. flags 0b100000 with FLAG_BOUNCE_NEXT gives true. A
     * mask of 0 always gives false.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public int getEntityId() {
        return entityId;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getOriginZ() {
        return originZ;
    }

    public double getDirX() {
        return dirX;
    }

    public double getDirY() {
        return dirY;
    }

    public double getDirZ() {
        return dirZ;
    }

    public double getRange() {
        return range;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getSpread() {
        return spread;
    }

    public long getTime() {
        return time;
    }

    public int getFlags() {
        return flags;
    }
}
