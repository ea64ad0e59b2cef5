// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a growable byte array with a read index.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int w, r;

    private void put(int b) { if (w == data.length) data = Arrays.copyOf(data, w * 2); data[w++] = (byte) b; }
    private int get() { if (r >= w) throw new IndexOutOfBoundsException("read past end: " + r + " of " + w); return data[r++] & 0xFF; }

    public int readableBytes() { return w - r; }

    public class_2540 method_52964(boolean v) { put(v ? 1 : 0); return this; }
    public boolean readBoolean() { return get() != 0; }

    public class_2540 method_53002(int v) { for (int s = 24; s >= 0; s -= 8) put(v >>> s); return this; }
    public int readInt() { int v = 0; for (int i = 0; i < 4; i++) v = v << 8 | get(); return v; }

    public class_2540 method_10804(int v) { while ((v & ~0x7F) != 0) { put(v & 0x7F | 0x80); v >>>= 7; } put(v); return this; }
    public int method_10816() {
        int v = 0;
        for (int i = 0; i < 5; i++) { int b = get(); v |= (b & 0x7F) << i * 7; if ((b & 0x80) == 0) return v; }
        throw new IllegalStateException("VarInt too big");
    }

    public class_2540 method_10814(String s) { return method_10788(s, 32767); }
    public class_2540 method_10788(String s, int max) {
        // Throws IllegalArgumentException here, where Minecraft's buffer throws an
        // EncoderException.
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        for (byte x : b) put(x);
        return this;
    }
    /**
     * No maximum length is enforced when reading, unlike Minecraft's buffer, which rejects strings
     * over 32767 characters.
     */
    public String method_19772() {
        int n = method_10816();
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("string of " + n + " bytes, " + readableBytes() + " readable");
        String s = new String(data, r, n, StandardCharsets.UTF_8);
        r += n;
        return s;
    }
}
