// Working replacement for rimulib's ModLog, written from the mod's calls.
package cyou.rimuru.rimulib;

import java.io.PrintStream;

/** A logger with {} placeholders; a trailing Throwable argument is printed as a stack trace. */
public final class ModLog {
    private final String name;

    ModLog(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        log(System.out, "INFO", format, args);
    }

    public void warn(String format, Object... args) {
        log(System.err, "WARN", format, args);
    }

    public void error(String format, Object... args) {
        log(System.err, "ERROR", format, args);
    }

    private void log(PrintStream out, String level, String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int arg = 0;
        int from = 0;
        for (int at = format.indexOf("{}"); at >= 0; at = format.indexOf("{}", from)) {
            text.append(format, from, at).append(arg < args.length ? String.valueOf(args[arg++]) : "{}");
            from = at + 2;
        }
        text.append(format.substring(from));
        out.println("[" + name + "] " + level + " " + text);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable t && arg < args.length) {
            t.printStackTrace(out);
        }
    }
}
