// Stand-in for Minecraft's ModelPart (intermediary class_630): a named part; drawing it records its name.
package net.minecraft;

public final class class_630 {
    public final String name;

    public class_630(String name) { this.name = name; }

    // render
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        // No visibility check and no children, unlike Minecraft.
        if (vertices instanceof class_4597.class_4598.Drawn d) d.parts.add(name);
    }
}
