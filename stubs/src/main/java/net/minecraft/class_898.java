// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): finds an entity's renderer and draws it.
package net.minecraft;

public class class_898 {
    private final class_5617.class_5618 ctx;
    private class_1007 playerRenderer;

    public class_898(class_918 itemRenderer, class_3300 resourceManager, class_327 textRenderer) {
        this.ctx = new class_5617.class_5618(this, itemRenderer, null, null, resourceManager, null, textRenderer);
    }

    // getRenderer: players only here
    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E> method_3953(E entity) {
        // Only players get a renderer here; Minecraft's dispatcher has one for every entity type.
        if (!(entity instanceof class_742)) throw new IllegalArgumentException("no renderer for " + entity);
        if (playerRenderer == null) playerRenderer = new class_1007(ctx);
        return (class_897<? super E>) (class_897<?>) playerRenderer;
    }

    // render at x, y, z
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                    class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        method_3953(entity).method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
