package cyou.rimuru.tanya.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A mark at a world position with a type, one of the TYPE_ constants, and the marked entity id
 * (-1 for none).
 */
public record MarkPayload(int type, double posX, double posY, double posZ, int targetId)
        implements class_8710 {

    /**
     * Plain int codes sent as-is; sender and receiver must agree on these values.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BLOCK = 1;
    public static final int TYPE_ENTITY = 2;
    public static final int TYPE_AIR = 3;

    public static final class_8710.class_9154<MarkPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "mark"));
    public static final class_9139<class_9129, MarkPayload> CODEC =
            class_8710.method_56484(MarkPayload::write, MarkPayload::new);

    /**
     * Read order must mirror write: type, x, y, z, then target id.
     */
    private MarkPayload(class_9129 buf) {
        this(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.method_10816());
    }

    private void write(class_9129 buf) {
        buf.method_10804(type);
        buf.method_52940(posX);
        buf.method_52940(posY);
        buf.method_52940(posZ);
        buf.method_10804(targetId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Same values as the record accessors, under getter names.
     */
    public int getType() {
        return type;
    }

    public double getX() {
        return posX;
    }

    public double getY() {
        return posY;
    }

    public double getZ() {
        return posZ;
    }

    public int getTargetId() {
        return targetId;
    }
}
