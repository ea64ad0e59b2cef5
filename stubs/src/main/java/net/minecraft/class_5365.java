// Stand-in for Minecraft's GraphicsMode (intermediary class_5365); options.txt stores its ordinal.
package net.minecraft;

public enum class_5365 {
    field_25427("fast"), field_25428("fancy"), field_25429("fabulous");

    private final String id;

    class_5365(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
