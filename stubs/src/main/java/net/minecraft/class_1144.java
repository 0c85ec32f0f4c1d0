// Stand-in for Minecraft's SoundManager (1.21.11 intermediary class_1144): records what plays and what is stopped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();
    public final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        played.add(sound);
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** Ids of every sound played so far, in order. */
    public List<class_2960> playedIds() {
        List<class_2960> ids = new ArrayList<>();
        for (class_1113 sound : played) {
            ids.add(sound.method_4775());
        }
        return ids;
    }
}
