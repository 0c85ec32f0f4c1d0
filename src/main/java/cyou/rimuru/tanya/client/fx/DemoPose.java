package cyou.rimuru.tanya.client.fx;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * Caster pose stored in render state: a position, a look vector and a blend weight.
 */
public record DemoPose(float posX, float posY, float posZ, float lookX, float lookY, float lookZ, float weight) {

    /**
     * Keys are looked up by these ids, so renaming them breaks any reader of the stored data.
     */
    public static final RenderStateDataKey<DemoPose> CASTER_POSE_KEY = RenderStateDataKey.create(() -> "tanya_demo:caster_pose");
    /** Render-state flag that hides the caster's head. */
    public static final RenderStateDataKey<Boolean> HIDE_HEAD_KEY = RenderStateDataKey.create(() -> "tanya_demo:hide_head");
    /**
     * NaN is never equal to itself, so use Float.isNaN to test for unset; an == comparison is
     * always false.
     */
    public static final float UNSET = Float.NaN;

    /** Copy of this pose with another blend weight. */
    public DemoPose withWeight(final float newWeight) {
        return new DemoPose(this.posX, this.posY, this.posZ, this.lookX, this.lookY, this.lookZ, newWeight);
    }

    /** Position only; the look components stay unset. */
    public static DemoPose ofPosition(final float x, final float y, final float z) {
        // Weight is 1, so the pose applies fully.
        return new DemoPose(x, y, z, DemoPose.UNSET, DemoPose.UNSET, DemoPose.UNSET, 1f);
    }

    /** Look components mirror the position with y and z negated. */
    public static DemoPose ofDirection(final float x, final float y, final float z) {
        // ofDirection(1, 2, 3) gives look (1, -2, -3).
        return new DemoPose(x, y, z, x, -y, -z, 1f);
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public float getPosZ() {
        return this.posZ;
    }

    public float getLookX() {
        return this.lookX;
    }

    public float getLookY() {
        return this.lookY;
    }

    public float getLookZ() {
        return this.lookZ;
    }

    public float getWeight() {
        return this.weight;
    }
}
