/*
 * Holds fixed translation vectors and pose constants for the rifle. RifleItemRenderer copies
 * firstPersonTranslation, leftHandTranslation and thirdPersonRightTranslation into new vectors
 * before handing them to the screen-projection tracker. The shared instances are typed as
 * Vector3fc, so holders get no setters.
 */
package cyou.rimuru.tanya.client.item;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Translation vectors and pose constants used when rendering the rifle item.
 */
public final class ItemRenderOffsets {

    /**
     * Private constructor keeps this a constants-only holder that is never instantiated.
     */
    private ItemRenderOffsets() {}

    /** Muzzle point handed to the screen-projection tracker. */
    public static final Vector3fc firstPersonTranslation =
            new Vector3f(0.0f, 1.5f, -14.5f);

    public static final Vector3fc leftHandTranslation =
            new Vector3f(-1.5f, 1.52f, -1.7f);

    public static final Vector3fc thirdPersonRightTranslation =
            new Vector3f(-0.18f, 3.0f, 2.15f);
    /**
     * The front and rear sight points share x and y with thirdPersonRightTranslation and differ
     * only in z, 5.61 units apart (from -4.76 to 0.85).
     */
    public static final Vector3fc sightFront =
            new Vector3f(-0.18f, 3.0f, -4.76f);
    public static final Vector3fc sightRear =
            new Vector3f(-0.18f, 3.0f, 0.85f);

    public static final float sightScale = 0.37f;

    public static final int recoilFrames = 12;

    public static final Vector3fc gripPoint = new Vector3f(0.0f, 0.0f, 0.0f);

    public static final Vector3fc supportGripPoint =
            new Vector3f(0.0f, 0.45f, -6.0f);

    public static final Vector3fc gunHeadTranslation =
            new Vector3f(0.0f, 1.5f, -0.15f);

    public static final Vector3fc rearPoint =
            new Vector3f(0.0f, -0.56f, 6.5f);


}
