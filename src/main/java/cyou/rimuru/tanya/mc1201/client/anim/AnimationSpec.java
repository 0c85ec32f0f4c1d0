package cyou.rimuru.tanya.mc1201.client.anim;

public record AnimationSpec(float durationTicks,
                            float amplitude,
                            int repeatCount,
                            boolean reversed,
                            float holdTicks,
                            float fadeOutTicks,
                            float speed,
                            boolean cancellable,
                            boolean blocking) {

    /**
     * The default has zero duration and a hold of -1, so both hasDuration and hasHold report false
     * for it.
     */
    public static final AnimationSpec DEFAULT = new AnimationSpec(0, 0, 0,
            false, -1, 0, 0, true, true);

    public boolean hasDuration() { return durationTicks > 0; }
    /**
     * A hold of zero ticks still counts; only a negative value means no hold.
     */
    public boolean hasHold() { return holdTicks >= 0; }

    public float getDurationTicks() { return durationTicks; }
    public float getAmplitude() { return amplitude; }
    public int getRepeatCount() { return repeatCount; }
    public boolean isReversed() { return reversed; }
    public float getHoldTicks() { return holdTicks; }
    public float getFadeOutTicks() { return fadeOutTicks; }
    public float getSpeed() { return speed; }
    public boolean isCancellable() { return cancellable; }
    public boolean isBlocking() { return blocking; }
}
