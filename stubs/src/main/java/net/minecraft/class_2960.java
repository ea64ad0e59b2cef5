// Stand-in for Minecraft's Identifier (intermediary class_2960): namespace:path.
package net.minecraft;

public final class class_2960 {
    private final String ns, path;

    private class_2960(String ns, String path) { this.ns = ns; this.path = path; }

    /**
     * Namespace and path characters are not validated here, unlike Minecraft's identifier, which
     * throws on invalid ones.
     */
    public static class_2960 method_60655(String ns, String path) { return new class_2960(ns, path); }

    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, i), id.substring(i + 1));
    }

    public String method_12836() { return ns; }
    public String method_12832() { return path; }

    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.ns.equals(ns) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * ns.hashCode() + path.hashCode(); }
    @Override public String toString() { return ns + ":" + path; }
}
