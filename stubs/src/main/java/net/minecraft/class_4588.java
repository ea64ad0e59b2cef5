// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): takes a draw's vertices (the host's only counts them).
package net.minecraft;

public interface class_4588 {
    // vertex(x, y, z)
    class_4588 method_22912(float x, float y, float z);

    // vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ)
    default void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        method_22912(x, y, z);
    }
}
