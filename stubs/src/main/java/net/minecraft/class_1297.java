// Stand-in for Minecraft's Entity (1.21.11 intermediary class_1297): position, box, velocity and flags kept as given, no physics.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1297 {
    private static int nextId = 1;

    private int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private class_1937 world;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float width = 0.6f;
    private float height = 1.8f;
    private float eyeHeight = 1.62f;
    private float yaw;
    private float pitch;
    private boolean removed;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_5819 random = new class_5819(id);
    private String name = "entity";
    public boolean field_6037;
    /**
     * Starts true in this stub, where a new Minecraft entity starts with it false.
     */
    public boolean onGround = true;
    public boolean touchingWater;
    public boolean inLava;
    public float fallDistance;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    void setWorld(class_1937 world) {
        this.world = world;
    }

    public class_1937 world() {
        return world;
    }

    public int method_5628() {
        return id;
    }

    /** setId: a client copy takes the id of the entity it mirrors. */
    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public class_243 method_73189() {
        return pos;
    }

    public void setPos(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    public void setSize(float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public class_243 method_33571() {
        return pos.method_1031(0, eyeHeight, 0);
    }

    public class_238 method_5829() {
        return new class_238(pos.field_1352 - width / 2, pos.field_1351, pos.field_1350 - width / 2,
                pos.field_1352 + width / 2, pos.field_1351 + height, pos.field_1350 + width / 2);
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_243 method_5720() {
        return class_243.method_1030(pitch, yaw);
    }

    public class_243 velocity() {
        return velocity;
    }

    public void method_5762(double x, double y, double z) {
        velocity = velocity.method_1031(x, y, z);
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public void startRiding(class_1297 vehicle) {
        // Riding a second vehicle leaves this entity in the first vehicle's passengers too, and
        // riding itself is not refused. Minecraft checks both cases, and dismounts the entity
        // first.
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public boolean method_5799() {
        return touchingWater;
    }

    public boolean method_5771() {
        return inLava;
    }

    /** Every passenger, and their passengers, depth first. */
    public Iterable<class_1297> method_5736() {
        List<class_1297> all = new ArrayList<>();
        for (class_1297 passenger : passengers) {
            all.add(passenger);
            passenger.method_5736().forEach(all::add);
        }
        return all;
    }

    public void method_31472() {
        removed = true;
        if (world != null) {
            world.remove(this);
        }
    }

    public void method_38785() {
        fallDistance = 0;
    }

    public class_5819 method_59922() {
        return random;
    }

    public void setRandomSeed(long seed) {
        this.random = new class_5819(seed);
    }

    // ── client-side reads: interpolated reads give the current values (no previous-tick state is kept) ──

    public float field_5982;
    public float field_6004;
    private float headYaw;

    public class_1937 method_73183() {
        return world;
    }

    public class_243 method_30950(float tickDelta) {
        return pos;
    }

    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    public class_243 method_5828(float tickDelta) {
        return method_5720();
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float method_5705(float tickDelta) {
        return yaw;
    }

    public float method_5695(float tickDelta) {
        return pitch;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double x, double y, double z) {
        velocity = new class_243(x, y, z);
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public float method_17682() {
        return height;
    }

    /** One game tick of this entity. */
    public void tick() {
    }
}
