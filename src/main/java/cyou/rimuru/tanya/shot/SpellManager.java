/*
 * Keeps static lists of running shots and ticks them from tickAll; a shot whose update returns
 * true or throws is cleaned up and dropped. Shots queued while tickAll iterates go to pending and
 * join active only after the loop, because adding to the list during iteration would break its
 * iterator. Lookups search active first, then pending.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.tanya.TanyaDemo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class SpellManager {
    private static final List<ActiveShot> active = new ArrayList<>();
    private static final List<ActiveShot> pending = new ArrayList<>();
    private static boolean ticking;

    private SpellManager() {
    }

    public static void tickAll(MinecraftServer server) {
        ticking = true;
        Iterator<ActiveShot> iterator = active.iterator();
        while (iterator.hasNext()) {
            ActiveShot spell = iterator.next();
            boolean finished;
            try {
                finished = spell.update();
            } catch (RuntimeException exception) {
                TanyaDemo.LOGGER.error("Spell {} failed", spell.skill.id(), exception);
                // An exception counts as finished, so a failing shot is cleaned up and removed
                // instead of failing again each tick.
                finished = true;
            }
            if (finished) {
                try {
                    spell.onCleanup();
                } catch (RuntimeException exception) {
                    // A failed cleanup is logged, and the shot is still removed.
                    TanyaDemo.LOGGER.error("Spell {} failed to end", spell.skill.id(), exception);
                }
                iterator.remove();
            }
        }
        ticking = false;
        active.addAll(pending);
        pending.clear();
    }

    public static void clearAll() {
        // Only active shots get onCleanup; pending ones are dropped without it.
        active.forEach(ActiveShot::onCleanup);
        active.clear();
        pending.clear();
    }

    public static void startSpell(ActiveShot spell) {
        queueSpell(spell);
        // Besides queueing, broadcasts the payload around target with a radius of at least 512.
        ShotNetwork.broadcast(spell.level, spell.target, spell.getRange(), spell.createPayload());
    }

    public static void queueSpell(ActiveShot spell) {
        if (ticking) {
            pending.add(spell);
        } else {
            active.add(spell);
        }
    }

    public static boolean hasSpell(Skill skill, UUID ownerId) {
        return findSpell(skill, ownerId) != null;
    }

    public static ActiveShot findSpell(Skill skill, UUID ownerId) {
        for (List<ActiveShot> list : List.of(active, pending)) {
            for (ActiveShot spell : list) {
                if (spell.skill == skill && spell.ownerId.equals(ownerId)) {
                    return spell;
                }
            }
        }
        return null;
    }

    /**
     * Returns the last match, so a pending shot wins over an active one, whereas findSpell returns
     * the first.
     */
    public static ActiveShot findLastSpell(Skill skill, UUID ownerId) {
        ActiveShot result = null;
        for (List<ActiveShot> list : List.of(active, pending)) {
            for (ActiveShot spell : list) {
                if (spell.skill == skill && spell.ownerId.equals(ownerId)) {
                    result = spell;
                }
            }
        }
        return result;
    }

    public static List<ActiveShot> getActiveSpells() {
        // An unmodifiable snapshot of active only; pending shots are left out.
        return List.copyOf(active);
    }
}
