// Stand-in for Minecraft's PlayerEntity (1.21.11 intermediary class_1657): game mode flags, abilities and received messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_11890 {
    private final class_1656 abilities = new class_1656();
    private final List<class_2561> messages = new ArrayList<>();
    public boolean creative;
    public boolean spectator;

    public class_1657(class_1937 world, String name) {
        super(world);
        setName(name);
    }

    public class_1656 method_31549() {
        return abilities;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    /** Use ticks including the frame's partial tick. */
    public float method_75120(float tickDelta) {
        return method_6115() ? method_6048() + tickDelta : 0.0F;
    }

    public boolean method_68878() {
        return creative;
    }

    /** sendMessage; overlay messages go to the action bar. Both are recorded here. */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    public List<class_2561> messages() {
        return messages;
    }
}
