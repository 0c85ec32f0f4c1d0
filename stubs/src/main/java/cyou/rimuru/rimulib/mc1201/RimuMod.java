// Working replacement for rimulib's RimuMod (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201;

public final class RimuMod {
    private final String modId;
    private final Class<?> mainClass;

    RimuMod(String modId, Class<?> mainClass) {
        this.modId = modId;
        this.mainClass = mainClass;
    }

    public String modId() {
        return modId;
    }

    public Class<?> mainClass() {
        return mainClass;
    }

    /** A logger named after the mod and the given name. */
    public ModLog log(String name) {
        return new ModLog(modId + "/" + name);
    }
}
