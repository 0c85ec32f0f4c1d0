/*
 * Holds one constant boolean switch, read when the mod is constructed.
 */
package cyou.rimuru.tanya.mc1201;

/**
 * Build feature flags.
 */
public final class Flags {

    private Flags() {
    }

    public static final boolean ENABLED = true;
}
