// Stand-in for Minecraft's ClientLevel (1.20.1 Mojang name, SRG members): the client's block and entity store, records local sounds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    /** A sound played in the world at a position. */
    public record LocalSound(Vec3 at, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    private final List<LocalSound> sounds = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    /** players */
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch, boolean distanceDelay) {
        sounds.add(new LocalSound(new Vec3(x, y, z), sound, source, volume, pitch));
    }

    public List<LocalSound> sounds() {
        return sounds;
    }
}
