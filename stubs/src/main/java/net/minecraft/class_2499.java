// Stand-in for Minecraft's NbtList (intermediary class_2499): a list tag (type 9) whose elements share one type.
package net.minecraft;

import java.io.*;
import java.util.*;

public class class_2499 implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public byte method_10711() { return 9; }

    public byte elementType() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }

    public boolean add(class_2520 e) { return (items.isEmpty() || e.method_10711() == elementType()) && items.add(e); }

    public int size() { return items.size(); }

    public class_2520 get(int i) { return items.get(i); }

    public String method_10608(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2519 s ? s.value() : "";
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (class_2520 e : items) e.write(out);
    }

    static class_2499 read(DataInput in) throws IOException {
        byte t = in.readByte();
        class_2499 l = new class_2499();
        // The element count is taken as written, with no size tracking, unlike Minecraft's reader,
        // which limits bytes read.
        for (int n = in.readInt(); n > 0; n--) l.items.add(class_2520.read(t, in));
        return l;
    }

    public boolean equals(Object o) { return o instanceof class_2499 l && l.items.equals(items); }

    public int hashCode() { return items.hashCode(); }

    public String toString() { return items.toString(); }
}
