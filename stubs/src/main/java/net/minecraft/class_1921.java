// Stand-in for Minecraft's RenderLayer (intermediary class_1921): a named render type bound to a texture.
package net.minecraft;

public class class_1921 {
    public final String name;
    public final class_2960 texture;

    protected class_1921(String name, class_2960 texture) { this.name = name; this.texture = texture; }

    public static class_1921 method_23572(class_2960 t) { return new class_1921("entity_solid", t); }
    public static class_1921 method_23578(class_2960 t) { return new class_1921("entity_cutout_no_cull", t); }
    public static class_1921 method_23580(class_2960 t) { return new class_1921("entity_translucent", t); }

    @Override public String toString() { return name + " " + texture; }
}
