package cyou.rimuru.tanya.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Two float tuning values: power and damage.
 */
public record TunePayload(float power, float damage) implements class_8710 {

    public static final class_8710.class_9154<TunePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "tune"));
    public static final class_9139<class_9129, TunePayload> CODEC =
            class_8710.method_56484(TunePayload::write, TunePayload::new);

    /**
     * Reads power before damage, matching write; swapping either side would exchange the two
     * values silently.
     */
    private TunePayload(class_9129 buf) {
        this(buf.readFloat(), buf.readFloat());
    }

    private void write(class_9129 buf) {
        buf.method_52941(power);
        buf.method_52941(damage);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public float getPower() {
        return power;
    }

    public float getDamage() {
        return damage;
    }
}
