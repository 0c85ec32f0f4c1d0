package cyou.rimuru.tanya.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A mark tied to an entity id, with its type, position, target entity id and the use ticks at its
 * start.
 */
public record MarkSyncPayload(int entityId, int markType, double posX, double posY, double posZ, int targetId,
        int ticks) implements class_8710 {

    public static final class_8710.class_9154<MarkSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "mark_sync"));
    public static final class_9139<class_9129, MarkSyncPayload> CODEC =
            class_8710.method_56484(MarkSyncPayload::write, MarkSyncPayload::new);

    /**
     * Read order must mirror write field for field: entityId, markType, x, y, z, targetId, ticks.
     * Reordering one side breaks every later field.
     */
    private MarkSyncPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.method_10816(), buf.method_10816());
    }

    /**
     * Same order as the reading constructor.
     */
    private void write(class_9129 buf) {
        buf.method_10804(entityId);
        buf.method_10804(markType);
        buf.method_52940(posX);
        buf.method_52940(posY);
        buf.method_52940(posZ);
        buf.method_10804(targetId);
        buf.method_10804(ticks);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Getters return the record components unchanged.
     */
    public int getEntityId() {
        return entityId;
    }

    public int getMarkType() {
        return markType;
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

    public int getTicks() {
        return ticks;
    }
}
