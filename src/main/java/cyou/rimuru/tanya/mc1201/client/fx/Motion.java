/*
 * Holds an origin, a normal and a scale for an effect. at leaves the normal unset, mirrored
 * reflects the origin across the x axis, and withScale copies everything except the scale.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

public record Motion(float originX, float originY, float originZ, float normalX, float normalY, float normalZ, float scale) {
    /**
     * Because NaN never compares equal to anything, check for an unset normal with Float.isNaN.
     */
    public static final float UNSET = Float.NaN;

    public Motion withScale(float value) {
        return new Motion(originX, originY, originZ, normalX, normalY, normalZ, value);
    }

    public static Motion at(float x, float y, float z) {
        return new Motion(x, y, z, UNSET, UNSET, UNSET, 1.0F);
    }

    public static Motion mirrored(float x, float y, float z) {
        return new Motion(x, y, z, x, -y, -z, 1.0F);
    }

    public float getOriginX() { return originX; }
    public float getOriginY() { return originY; }
    public float getOriginZ() { return originZ; }
    public float getNormalX() { return normalX; }
    public float getNormalY() { return normalY; }
    public float getNormalZ() { return normalZ; }
    public float getScale() { return scale; }
}
