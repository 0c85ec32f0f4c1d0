// Stand-in for Minecraft's SoundManager (1.20.1 Mojang name, SRG members): records what is played and stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        playing.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Every sound played so far, in order. */
    public List<SoundInstance> played() { return played; }
    /** Sounds played and not stopped. */
    public List<SoundInstance> playing() { return playing; }
}
