package cyou.rimuru.tanya.mc1201.client.item;

import org.joml.Vector3fc;

/**
 * Named points on the rifle model, in the model units RifleRenderer builds it in.
 */
public final class RifleModel {
	private RifleModel() {
	}

	/** Centre of the stock's rear face (profile top 0.98, bottom -2.1 at the stock end). */
	public static final Vector3fc REAR_END = ItemOffsets.rearPoint;
	/** Centre of the muzzle. */
	public static final Vector3fc FRONT_END = ItemOffsets.firstPersonPos;
	/** The model origin, where the grip meets the body; the pivot the rifle sways around. */
	public static final Vector3fc GRIP = ItemOffsets.origin;
	/** Centre of the orb on the left side, the model's leftmost part. */
	public static final Vector3fc LEFT_EDGE = ItemOffsets.firstPersonAim;
	/** Rear opening of the sight tube. */
	public static final Vector3fc SIGHT_REAR = ItemOffsets.sightRear;
	/** Front lens of the sight tube. */
	public static final Vector3fc SIGHT_FRONT = ItemOffsets.sightFront;
	/** Under the handguard, where the support hand holds. */
	public static final Vector3fc FOREGRIP = ItemOffsets.supportGripPoint;
}
