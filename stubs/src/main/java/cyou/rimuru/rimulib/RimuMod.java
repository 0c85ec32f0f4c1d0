// Working replacement for rimulib's RimuMod, written from the mod's calls.
package cyou.rimuru.rimulib;

/** A registered mod: its id, main class and loggers. */
public final class RimuMod {
    private final String modId;
    private final Class<?> mainClass;

    RimuMod(String modId, Class<?> mainClass) {
        this.modId = modId;
        this.mainClass = mainClass;
    }

    public ModLog log(String name) {
        return new ModLog(modId + "/" + name);
    }

    public String modId() {
        return modId;
    }

    public Class<?> mainClass() {
        return mainClass;
    }
}
