// Stand-in for Minecraft's NbtCompound (intermediary class_2487): a keyed tag (type 10); missing keys read as ""/false/empty.
package net.minecraft;

import java.io.*;
import java.util.*;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> map = new LinkedHashMap<>();

    public byte method_10711() { return 10; }

    public class_2520 method_10566(String k, class_2520 v) { return map.put(k, v); }


    public void method_10556(String k, boolean v) { map.put(k, new class_2481((byte) (v ? 1 : 0))); }

    public void method_10582(String k, String v) { map.put(k, class_2519.method_23256(v)); }

    public boolean method_10577(String k) { return map.get(k) instanceof class_2481 b && b.value() != 0; }

    public String method_10558(String k) { return map.get(k) instanceof class_2519 s ? s.value() : ""; }

    public class_2487 method_10562(String k) { return map.get(k) instanceof class_2487 c ? c : new class_2487(); }

    public class_2499 method_10554(String k, int type) {
        return map.get(k) instanceof class_2499 l && (l.size() == 0 || l.elementType() == type) ? l : new class_2499();
    }

    public boolean method_10545(String k) { return map.containsKey(k); }

    /**
     * Only an exact type id matches here, whereas Minecraft's compound also treats type 99 as
     * matching any numeric tag.
     */
    public boolean method_10573(String k, int type) {
        class_2520 e = map.get(k);
        return e != null && e.method_10711() == type;
    }

    public Set<String> method_10541() { return map.keySet(); }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : map.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Reads with no nesting-depth or size limit, unlike Minecraft's reader, which rejects data
     * that is too deep or too large.
     */
    static class_2487 read(DataInput in) throws IOException {
        class_2487 c = new class_2487();
        for (byte t; (t = in.readByte()) != 0; ) c.map.put(in.readUTF(), class_2520.read(t, in));
        return c;
    }

    public boolean equals(Object o) { return o instanceof class_2487 c && c.map.equals(map); }

    public int hashCode() { return map.hashCode(); }

    public String toString() { return map.toString(); }
}
