// Working replacement for rimulib's Shot, written from the mod's calls.
package cyou.rimuru.rimulib.client.cinematic;

/** One camera move covering cutscene time [start, start + length). */
public final class Shot {
    @FunctionalInterface
    public interface Frame {
        CameraPose pose(Subject subject, float partialTick, float shotTime);
    }

    final int start;
    final int length;
    final Frame frame;

    private Shot(int start, int length, Frame frame) {
        this.start = start;
        this.length = length;
        this.frame = frame;
    }

    public static Shot cut(int start, int length, Frame frame) {
        return new Shot(start, length, frame);
    }

    boolean covers(float time) {
        return time >= start && time < start + length;
    }

    int end() {
        return start + length;
    }
}
