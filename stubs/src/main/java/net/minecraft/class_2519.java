// Stand-in for Minecraft's NbtString (intermediary class_2519): a string tag (type 8).
package net.minecraft;

import java.io.*;
import java.util.Objects;

public record class_2519(String value) implements class_2520 {
    public class_2519 { Objects.requireNonNull(value); }

    public static class_2519 method_23256(String s) { return new class_2519(s); }

    public byte method_10711() { return 8; }

    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
}
