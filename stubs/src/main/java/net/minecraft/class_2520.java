// Stand-in for Minecraft's NbtElement (intermediary class_2520): a tag with a type id, read/written in NBT's binary form.
package net.minecraft;

import java.io.*;

public interface class_2520 {
    byte method_10711();

    void write(DataOutput out) throws IOException;

    static class_2520 read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> new class_2481(in.readByte());
            case 8 -> class_2519.method_23256(in.readUTF());
            case 9 -> class_2499.read(in);
            case 10 -> class_2487.read(in);
            // Only types 1, 8, 9 and 10 are read here; Minecraft reads every tag type.
            default -> throw new IOException("unknown tag type " + type);
        };
    }
}
