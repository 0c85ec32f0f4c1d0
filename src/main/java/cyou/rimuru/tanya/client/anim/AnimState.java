package cyou.rimuru.tanya.client.anim;

public record AnimState(float strength, float duration, int priority, boolean looping, float range,
        float fadeIn, float fadeOut, boolean hardCut, boolean interruptible) {

    /**
     * Zero strength makes hasStrength false and range -1 makes hasRange false, so the default
     * carries neither; it is a hard cut and can be interrupted.
     */
    public static final AnimState DEFAULT = new AnimState(0f, 0f, 0, false, -1f, 0f, 0f, true, true);

    public boolean hasStrength() {
        return this.strength > 0f;
    }

    public boolean hasRange() {
        // Zero counts as a set range; only negative values mean none.
        return this.range >= 0f;
    }

    public float getStrength() {
        return this.strength;
    }

    public float getDuration() {
        return this.duration;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isLooping() {
        return this.looping;
    }

    public float getRange() {
        return this.range;
    }

    public float getFadeIn() {
        return this.fadeIn;
    }

    public float getFadeOut() {
        return this.fadeOut;
    }

    public boolean isHardCut() {
        return this.hardCut;
    }

    public boolean isInterruptible() {
        return this.interruptible;
    }
}
