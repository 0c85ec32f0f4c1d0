// Working replacement for rimulib's ModLog (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201;

import java.io.PrintStream;

/** SLF4J-style logging to standard error: {} placeholders, a trailing Throwable is printed as a stack trace. */
public final class ModLog {
    private final String name;

    ModLog(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        log("INFO", format, args);
    }

    public void warn(String format, Object... args) {
        log("WARN", format, args);
    }

    public void error(String format, Object... args) {
        log("ERROR", format, args);
    }

    private void log(String level, String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int arg = 0;
        int at = 0;
        while (true) {
            int next = format.indexOf("{}", at);
            if (next < 0 || arg >= args.length) {
                break;
            }
            sb.append(format, at, next).append(args[arg++]);
            at = next + 2;
        }
        sb.append(format.substring(at));
        PrintStream out = System.err;
        out.println("[" + level + "] [" + name + "] " + sb);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable t && arg < args.length) {
            t.printStackTrace(out);
        }
    }
}
