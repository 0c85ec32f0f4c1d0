package cyou.rimuru.tanya.mc1201.client.item;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Render-space offsets and scale constants for the held rifle, collected in
 * one place.
 */
public final class ItemOffsets {
	/**
	 * Constants only. The vectors are read-only Vector3fc; the renderer copies one into a new
	 * Vector3f before passing it to a recorder.
	 */
	private ItemOffsets() {
	}


	// ==================== Offsets ====================

	/** model-space point recorded as the rifle's ray origin */
	public static final Vector3fc firstPersonPos = new Vector3f(0.0f, 1.5f, -14.5f);
	/** model-space point recorded as the first-person screen point */
	public static final Vector3fc firstPersonAim = new Vector3f(-1.5f, 1.52f, -1.7f);
	/** model-space point recorded for the third-person hands */
	public static final Vector3fc thirdPersonPos = new Vector3f(-0.18f, 3, 2.15f);

	/**
	 * Same x and y as thirdPersonPos. Only z differs: -4.76 here, 0.85 for the left hand.
	 */
	public static final Vector3fc sightFront = new Vector3f(-0.18f, 3, -4.76f);
	public static final Vector3fc sightRear = new Vector3f(-0.18f, 3, 0.85f);

	public static final Vector3fc origin = new Vector3f(0.0f, 0.0f, 0.0f);
	public static final Vector3fc supportGripPoint = new Vector3f(0.0f, 0.45f, -6.0f);
	public static final Vector3fc rearPoint = new Vector3f(0.0f, -0.56f, 6.5f);
	public static final Vector3fc aimPos = new Vector3f(0.0f, 1.5f, -0.15f);


	// ==================== Model scaling ====================

	public static final float itemScale = 0.37f;

	public static final int shotCount = 12;
}
