// Stand-in for Minecraft's EntityRenderer (intermediary class_897): base of every entity renderer.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676; // the render dispatcher

    protected class_897(class_5617.class_5618 ctx) { this.field_4676 = ctx.method_32166(); }

    // render: the base draws nothing (no name labels here)
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {}

    // hasLabel
    protected boolean method_3921(T entity) { return false; }

    // getTexture
    public abstract class_2960 method_3931(T entity);
}
