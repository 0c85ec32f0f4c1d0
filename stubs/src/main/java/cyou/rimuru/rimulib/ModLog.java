// Working replacement for rimulib's ModLog, written from the mod's calls.
package cyou.rimuru.rimulib;

import java.util.ArrayList;
import java.util.List;

/**
 * A logger with {} placeholders. Every line is kept (see lines()); warnings and errors are also printed to standard
 * error, with a trailing Throwable argument as a stack trace.
 */
public final class ModLog {
    private static final List<String> LINES = new ArrayList<>();
    private final String name;

    ModLog(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        log(false, "INFO", format, args);
    }

    public void warn(String format, Object... args) {
        log(true, "WARN", format, args);
    }

    public void error(String format, Object... args) {
        log(true, "ERROR", format, args);
    }

    private void log(boolean print, String level, String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int arg = 0;
        int from = 0;
        for (int at = format.indexOf("{}"); at >= 0; at = format.indexOf("{}", from)) {
            text.append(format, from, at).append(arg < args.length ? String.valueOf(args[arg++]) : "{}");
            from = at + 2;
        }
        text.append(format.substring(from));
        String line = "[" + name + "] " + level + " " + text;
        synchronized (LINES) {
            LINES.add(line);
        }
        if (print) {
            System.err.println(line);
            if (args.length > 0 && args[args.length - 1] instanceof Throwable t && arg < args.length) {
                t.printStackTrace();
            }
        }
    }

    /** Every line logged so far, oldest first. */
    public static List<String> lines() {
        synchronized (LINES) {
            return List.copyOf(LINES);
        }
    }
}
