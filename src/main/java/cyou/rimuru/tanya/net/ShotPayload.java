package cyou.rimuru.tanya.net;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A shot: visual origin, target point, ground Y, crater depth, charge, power, start tick and a bit
 * set of flags.
 */
public record ShotPayload(int entityId, double originX, double originY, double originZ,
        double targetX, double targetY, double targetZ, double groundY, float craterDepth, float charge,
        float power, long time, int flags) implements class_8710 {

    /**
     * Each flag is one bit; no constant here uses 1 << 2. A new flag needs a bit none of these
     * use, or hasFlag cannot tell them apart.
     */
    public static final int FLAG_ERASES = 1 << 0;
    public static final int FLAG_CHARGED = 1 << 1;
    public static final int FLAG_TICKETED = 1 << 3;
    public static final int FLAG_ENTITY_HIT = 1 << 4;
    public static final int FLAG_AIRBURST = 1 << 5;

    public static final class_8710.class_9154<ShotPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "shot"));
    public static final class_9139<class_9129, ShotPayload> CODEC =
            class_8710.method_56484(ShotPayload::write, ShotPayload::new);

    /**
     * Thirteen fields, read in write order: origin x, y, z, target x, y, z and ground Y as
     * doubles; crater depth, charge, power as floats; time as a long; flags last.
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
        buf.method_52940(targetX);
        buf.method_52940(targetY);
        buf.method_52940(targetZ);
        buf.method_52940(groundY);
        buf.method_52941(craterDepth);
        buf.method_52941(charge);
        buf.method_52941(power);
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
     * Returns the target point exactly as sent.
     */
    public class_243 getTarget() {
        return new class_243(targetX, targetY, targetZ);
    }

    /**
     * True if any bit of the mask is set, e.g. flags 0b100000 with FLAG_AIRBURST gives true. A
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

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public double getGroundY() {
        return groundY;
    }

    public float getCraterDepth() {
        return craterDepth;
    }

    public float getCharge() {
        return charge;
    }

    public float getPower() {
        return power;
    }

    public long getTime() {
        return time;
    }

    public int getFlags() {
        return flags;
    }
}
