// Stand-in for Minecraft's Player (1.20.1, Mojang name, SRG members): plain, only the members the mod calls; host-side members have plain names.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** A message shown to the player, on the action bar or in chat. */
    public record Message(Component text, boolean actionBar) {
    }

    private final Abilities abilities = new Abilities();
    private final List<Message> messages = new ArrayList<>();
    private boolean creative;
    private boolean spectator;

    public Player(Level level) {
        super(level);
        eyeHeight = 1.62F;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** isCreative */
    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    @Override
    public boolean m_6087_() {
        return !spectator && super.m_6087_();
    }

    /** displayClientMessage: recorded. */
    public void m_5661_(Component text, boolean actionBar) {
        messages.add(new Message(text, actionBar));
    }

    // ---- host side ----

    public List<Message> messages() {
        return messages;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
