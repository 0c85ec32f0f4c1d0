package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A live skill shot, advanced once per server tick until its skill's duration
 * has passed.
 */
public abstract class ActiveShot {

    public final Skill skill;
    public final ServerLevel level;
    public final UUID shooterId;
    public final Vec3 origin;
    public final Vec3 impact;
    public final long startTick;

    /** The tunables this shot was fired with. */
    public final Tuning tuning;

    /**
     * Looked up again every tick, so subclasses must expect null while the shooter is offline or
     * in another level.
     */
    protected ServerPlayer shooter;
    protected int ticksElapsed;

    private double distanceTraveled;

    protected ActiveShot(Skill skill, ServerPlayer shooter, Vec3 origin, Vec3 impact, long startTick, Tuning tuning) {
        this.skill = skill;
        this.tuning = tuning;
        this.level = shooter.m_284548_();
        this.shooterId = shooter.m_20148_();
        this.shooter = shooter;
        this.origin = origin;
        this.impact = impact;
        this.startTick = startTick;
    }

    /**
     * Returns true once the shot has finished and should be dropped.
     */
    final boolean tick() {
        shooter = level.m_7654_().m_6846_().m_11259_(shooterId);
        if (shooter != null && shooter.m_9236_() != level) {
            shooter = null;
        }
        // The epsilon keeps float drift from losing a step: ten steps of 0.1 sum to about
        // 0.9999999, which floors to 0 without it.
        int nextStep = (int) Math.floor(distanceTraveled + 1.0e-6);
        // Runs every step up to the whole distance reached. With a step size of 0.5, ticks run
        // step 0, then nothing, then step 1.
        while (ticksElapsed <= nextStep && !isFinished()) {
            onStep(ticksElapsed);
            ticksElapsed++;
        }
        onTickEnd();
        // Distance grows only after the steps, so the first tick always runs step 0.
        distanceTraveled += stepSize();
        return isFinished();
    }

    /**
     * How far each {@link #tick()} advances the shot; a step is taken for every
     * whole unit reached.
     */
    protected double stepSize() {
        return 1.0;
    }

    /** How far the shot has advanced. */
    public double distanceTraveled() {
        return distanceTraveled;
    }

    /** Runs once every tick after the steps. */
    protected void onTickEnd() {
    }

    /**
     * Strictly greater, so step number duration still runs and a shot takes duration + 1 steps.
     */
    protected boolean isFinished() {
        return ticksElapsed > skill.duration();
    }

    /** One step of the shot. */
    protected abstract void onStep(int step);

    /** What happened once this shot ran its course. */
    public abstract Object result();

    /** Default reach. */
    public double range() {
        return SpellNetwork.BROADCAST_RANGE;
    }

    protected void onCleanup() {
    }

    public int ticksElapsed() {
        return ticksElapsed;
    }

}
