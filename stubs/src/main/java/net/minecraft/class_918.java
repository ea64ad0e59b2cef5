// Stand-in for Minecraft's ItemRenderer (intermediary class_918): drawing a stack records it with its transform.
package net.minecraft;

public class class_918 {
    // renderItem for a holder
    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        // Holder and leftHanded are ignored here, unlike Minecraft.
        method_23178(stack, mode, light, overlay, matrices, vertexConsumers, world, seed);
    }

    // renderItem
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (!stack.method_7960())
            class_4597.class_4598.note(vertexConsumers, "item " + class_7923.field_41178.method_10221(stack.method_7909()) + " " + mode);
    }
}
