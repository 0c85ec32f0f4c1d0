// Stand-in for Minecraft's FriendlyByteBuf (1.20.1, Mojang name, SRG members): a plain growable big-endian buffer with the netty read/write names the mod calls.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void put(byte b) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = b;
    }

    private byte get() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " past writerIndex " + writerIndex);
        }
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeLong(long v) {
        for (int i = 7; i >= 0; i--) {
            put((byte) (v >>> (i * 8)));
        }
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (get() & 0xFF);
        }
        return v;
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int i = 3; i >= 0; i--) {
            put((byte) (v >>> (i * 8)));
        }
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (get() & 0xFF);
        }
        return v;
    }

    public FriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToRawLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToRawIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /** writeVarInt: 7 bits a byte, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            put((byte) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        put((byte) v);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            b = get();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
}
