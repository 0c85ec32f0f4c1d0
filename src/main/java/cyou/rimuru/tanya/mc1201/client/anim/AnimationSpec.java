package cyou.rimuru.tanya.mc1201.client.anim;

public record AnimationSpec(float chargeTicks,
                            float charge,
                            int tier,
                            boolean fullyCharged,
                            float shotTime,
                            float menuProgress,
                            float time,
                            boolean firstPerson,
                            boolean rightHand) {

    /**
     * The default has zero charge ticks and a shot time of -1, so both isCharging and hasShotTime
     * report false for it.
     */
    public static final AnimationSpec DEFAULT = new AnimationSpec(0, 0, 0,
            false, -1, 0, 0, true, true);

    public boolean isCharging() { return chargeTicks > 0; }
    /**
     * A shot time of zero still counts; only a negative value means none.
     */
    public boolean hasShotTime() { return shotTime >= 0; }

    public float getChargeTicks() { return chargeTicks; }
    public float getCharge() { return charge; }
    public int getTier() { return tier; }
    public boolean isFullyCharged() { return fullyCharged; }
    public float getShotTime() { return shotTime; }
    public float getMenuProgress() { return menuProgress; }
    public float getTime() { return time; }
    public boolean isFirstPerson() { return firstPerson; }
    public boolean isRightHand() { return rightHand; }
}
