// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): draws a living entity's model (LivingEntityRendererMixin hooks method_4054).
package net.minecraft;

public abstract class class_922<T extends class_1309> extends class_897<T> {
    protected class_922(class_5617.class_5618 ctx) { super(ctx); }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    // render: the vanilla model, recorded with its texture
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Only notes the model; Minecraft draws the model's parts and feature layers.
        class_4597.class_4598.note(vertexConsumers, "vanilla model");
        vertexConsumers.getBuffer(class_1921.method_23580(method_3931(entity)));
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
