// Stand-in for Minecraft's ClientWorld (1.21.11 intermediary class_638): sees the blocks, time and entities of the world it mirrors (one process holds both sides), its own client players first; local sounds are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_638 extends class_1937 {
    public record Sound(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    private final class_1937 mirrored;
    public final List<Sound> sounds = new ArrayList<>();

    public class_638(class_1937 mirrored) {
        super(true, null);
        this.mirrored = mirrored;
    }

    @Override
    public class_2680 getBlock(int x, int y, int z) {
        return mirrored.getBlock(x, y, z);
    }

    @Override
    public long method_75260() {
        return mirrored.method_75260();
    }

    /** Own (client) entities first, then the mirrored world's under other ids. */
    @Override
    public List<class_1297> entities() {
        List<class_1297> all = new ArrayList<>(super.entities());
        for (class_1297 entity : mirrored.entities()) {
            if (super.method_8469(entity.method_5628()) == null) {
                all.add(entity);
            }
        }
        return all;
    }

    @Override
    public class_1297 method_8469(int id) {
        class_1297 own = super.method_8469(id);
        return own != null ? own : mirrored.method_8469(id);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && predicate.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : super.entities()) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
                            boolean useDistance) {
        sounds.add(new Sound(x, y, z, sound, category, volume, pitch));
    }

    /** One client tick of the client's own entities (the mirrored world ticks its own). */
    public void tickEntities() {
        for (class_1297 entity : super.entities()) {
            entity.tick();
        }
    }
}
