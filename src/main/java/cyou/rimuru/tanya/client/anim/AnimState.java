package cyou.rimuru.tanya.client.anim;

public record AnimState(float chargeTicks, float charge, int tier, boolean fullyCharged, float shotTime,
        float menuProgress, float time, boolean firstPerson, boolean rightHand) {

    /**
     * Zero charge ticks make isCharging false and shot time -1 makes hasShotTime false, so the
     * default carries neither; it is first person and for the right hand.
     */
    public static final AnimState DEFAULT = new AnimState(0f, 0f, 0, false, -1f, 0f, 0f, true, true);

    public boolean isCharging() {
        return this.chargeTicks > 0f;
    }

    public boolean hasShotTime() {
        // Zero counts as a set shot time; only negative values mean none.
        return this.shotTime >= 0f;
    }

    public float getChargeTicks() {
        return this.chargeTicks;
    }

    public float getCharge() {
        return this.charge;
    }

    public int getTier() {
        return this.tier;
    }

    public boolean isFullyCharged() {
        return this.fullyCharged;
    }

    public float getShotTime() {
        return this.shotTime;
    }

    public float getMenuProgress() {
        return this.menuProgress;
    }

    public float getTime() {
        return this.time;
    }

    public boolean isFirstPerson() {
        return this.firstPerson;
    }

    public boolean isRightHand() {
        return this.rightHand;
    }
}
