// Working replacement for rimulib's client settings store, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Client settings (cutscene toggle, skill tunings). They persist to the file named by the
 * {@code rimulib.config} system property; without it they live for the process only.
 */
public final class ClientConfig {
    private static final Properties VALUES = new Properties();

    private ClientConfig() {
    }

    private static Path file() {
        String path = System.getProperty("rimulib.config");
        return path == null ? null : Path.of(path);
    }

    public static void load() {
        Path file = file();
        if (file == null || !Files.exists(file)) {
            return;
        }
        try (Reader in = Files.newBufferedReader(file)) {
            VALUES.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void save() {
        Path file = file();
        if (file == null) {
            return;
        }
        try (Writer out = Files.newBufferedWriter(file)) {
            VALUES.store(out, "rimulib client settings");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String get(String key) {
        return VALUES.getProperty(key);
    }

    public static void put(String key, String value) {
        VALUES.setProperty(key, value);
    }
}
