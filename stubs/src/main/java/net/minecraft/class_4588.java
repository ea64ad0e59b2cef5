// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): the buffer a draw goes into; the host's records the parts drawn.
package net.minecraft;

public interface class_4588 {
}
