// Stand-in for Minecraft's NbtByte (intermediary class_2481): a byte tag (type 1), used for booleans.
package net.minecraft;

import java.io.*;

public record class_2481(byte value) implements class_2520 {
    public byte method_10711() { return 1; }

    public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
