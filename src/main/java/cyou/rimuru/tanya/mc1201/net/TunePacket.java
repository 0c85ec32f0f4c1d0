/*
 * Sends two tuning floats, power and damage, on the tanya_demo:tune channel.
 */
package cyou.rimuru.tanya.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Two floats only, power before damage; read and write must keep that order.
 */
public record TunePacket(float power, float damage) {
    public static final RimuPacket<TunePacket> tunePacket = RimuPacket.of(
            new ResourceLocation("tanya_demo", "tune"), TunePacket.class,
            TunePacket::write, TunePacket::new);

    /**
     * Java evaluates the arguments left to right, so the first float read becomes power and the
     * second becomes damage, matching write.
     */
    private TunePacket(FriendlyByteBuf buf) {
        this(buf.readFloat(), buf.readFloat());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeFloat(power);
        buf.writeFloat(damage);
    }
}
