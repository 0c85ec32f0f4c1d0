/*
 * ActiveShot is the base for a running shot that advances once per update() call. Each update
 * looks the owner up again, runs as many onStep calls as the fractional accumulator allows, calls
 * onEnd and reports expiry. Subclasses supply onStep and createPayload and may override
 * stepsPerTick, onEnd, isExpired, getRange and onCleanup. Between updates the owner is tracked by
 * ownerId, so owner is null whenever the lookup returns null or a player in a different level.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public abstract class ActiveShot {
    public final Skill skill;
    public final class_3218 level;
    public final UUID ownerId;
    public final class_243 origin;
    public final class_243 target;
    public final long startTick;
    public final Tuning tuning;
    protected class_3222 owner;
    protected int ticks;
    private double accumulator;

    protected ActiveShot(Skill skill, class_3222 owner, class_243 origin, class_243 target, long startTick, Tuning tuning) {
        this.skill = skill;
        this.tuning = tuning;
        this.level = owner.method_51469();
        this.ownerId = owner.method_5667();
        this.owner = owner;
        this.origin = origin;
        this.target = target;
        this.startTick = startTick;
    }

    // Runs every step the accumulated budget allows; returns true once the shot has expired.
    final boolean update() {
        // Refreshed on every update so steps never use a stale player object; onStep must cope
        // with owner being null.
        owner = level.method_8503().method_3760().method_14602(ownerId);
        if (owner != null && owner.method_51469() != level) {
            owner = null;
        }
        // The epsilon stops a value like 2.9999999 from flooring to 2. Example with stepsPerTick
        // 1.5: accumulator 0 runs step 0, then 1.5 runs step 1, then 3.0 runs steps 2 and 3.
        int limit = (int) Math.floor(accumulator + 1e-6);
        while (ticks <= limit && !isExpired()) {
            onStep(ticks);
            ticks++;
        }
        // Runs after every update's batch, even when no step ran, and before the accumulator
        // grows.
        onEnd();
        accumulator += stepsPerTick();
        return isExpired();
    }

    protected double stepsPerTick() {
        return 1.0;
    }

    public double getAccumulator() {
        return accumulator;
    }

    protected void onEnd() {
    }

    protected boolean isExpired() {
        return ticks > skill.duration();
    }

    protected abstract void onStep(int step);

    public abstract class_8710 createPayload();

    public double getRange() {
        return ShotNetwork.BROADCAST_RANGE;
    }

    protected void onCleanup() {
    }

    public int getTicks() {
        return ticks;
    }
}
