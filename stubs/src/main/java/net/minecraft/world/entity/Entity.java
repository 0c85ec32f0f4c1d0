// Stand-in for Minecraft's Entity (1.20.1, Mojang name, SRG members): plain fields, only the members the mod calls; host-side members have plain names.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;

    private int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private final List<Entity> passengers = new ArrayList<>();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    /**
     * Every entity gets these fixed sizes; Minecraft takes them from the entity type's dimensions.
     */
    protected float width = 0.6F;
    protected float height = 1.8F;
    protected float eyeHeight = 1.53F;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /**
     * Starts true here; the field in Minecraft starts false.
     */
    private boolean onGround = true;
    private boolean inWater;
    private boolean inLava;
    private boolean removed;
    private Entity vehicle;
    private RandomSource random = RandomSource.m_216327_();
    private final String name;
    /** hurtMarked */
    public boolean f_19864_;
    /** fallDistance */
    public float f_19789_;

    public Entity(Level level) {
        this.level = level;
        this.name = getClass().getSimpleName();
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight, z);
    }

    /** getLookAngle, from pitch (xRot) and yaw (yRot) in degrees. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** push: adds to the velocity. */
    public void m_5997_(double dx, double dy, double dz) {
        // Minecraft's push also flags the entity as having an impulse, which this stub does not
        // track.
        deltaMovement = deltaMovement.m_82520_(dx, dy, dz);
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_20069_() {
        return inWater;
    }

    public boolean m_20077_() {
        return inLava;
    }

    /** getIndirectPassengers: passengers and theirs. */
    public Iterable<Entity> m_146897_() {
        List<Entity> all = new ArrayList<>();
        for (Entity p : passengers) {
            all.add(p);
            p.m_146897_().forEach(all::add);
        }
        return all;
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4);
    }

    /** discard: removed from its level. */
    public void m_146870_() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    /** resetFallDistance */
    public void m_183634_() {
        f_19789_ = 0;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    /** getName */
    public Component m_7755_() {
        // The name is the Java class's simple name as a literal; Minecraft gives the custom name
        // or the entity type's translatable description.
        return Component.m_237113_(name);
    }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft's base hurt also sets hurtMarked unless the entity is invulnerable to the
        // source; this stub leaves f_19864_ alone.
        return false;
    }

    // ---- client side ----

    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    private float yHeadRot;

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** getViewYRot(partial): between the previous and current yaw. */
    public float m_5675_(float partialTick) {
        return f_19859_ + (yRot - f_19859_) * partialTick;
    }

    /** getViewXRot(partial) */
    public float m_5686_(float partialTick) {
        return f_19860_ + (xRot - f_19860_) * partialTick;
    }

    /** getEyePosition(partial); positions are not interpolated here. */
    public Vec3 m_20299_(float partialTick) {
        // Minecraft interpolates between the previous and current tick's position by partialTick.
        return m_146892_();
    }

    /** getPosition(partial) */
    public Vec3 m_20318_(float partialTick) {
        // Same here: no interpolation from the previous position.
        return m_20182_();
    }

    /** getViewVector(partial) */
    public Vec3 m_20252_(float partialTick) {
        return Vec3.m_82498_(m_5686_(partialTick), m_5675_(partialTick));
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** getBbHeight */
    public float m_20206_() {
        return height;
    }

    /** turn: mouse deltas, 0.15 degrees per unit, pitch kept within 90 degrees. */
    public void m_19884_(double dx, double dy) {
        float dPitch = (float) dy * 0.15F;
        float dYaw = (float) dx * 0.15F;
        xRot = Math.max(-90.0F, Math.min(90.0F, xRot + dPitch));
        yRot += dYaw;
        f_19860_ = Math.max(-90.0F, Math.min(90.0F, f_19860_ + dPitch));
        f_19859_ += dYaw;
    }

    /** setId: the client mirrors the server's entity ids. */
    public void m_20234_(int id) {
        this.id = id;
    }

    // ---- host side ----

    public void setLevel(Level level) {
        this.level = level;
    }

    public Entity setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public void setRot(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    public void setInLava(boolean inLava) {
        this.inLava = inLava;
    }

    public void setRandom(RandomSource random) {
        this.random = random;
    }

    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    /** One tick; plain entities do nothing. */
    public void tick() {
    }

    @Override
    public String toString() {
        return name + "#" + id;
    }
}
