/*
 * Holds a constant flag that the common initializer passes to the library.
 */
package cyou.rimuru.tanya;

public final class ModFlags {

    public static final boolean enabled = true;

    private ModFlags() {
    }
}
