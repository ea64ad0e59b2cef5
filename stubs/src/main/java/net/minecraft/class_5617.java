// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617) and its Context (class_5618): what a renderer is built with.
package net.minecraft;

public interface class_5617 {
    class class_5618 {
        private final class_898 dispatcher;
        private final class_918 itemRenderer;
        private final class_3300 resourceManager;
        private final class_327 textRenderer;

        // The block render manager, held item renderer and model loader are not stood in (always null here).
        public class_5618(class_898 dispatcher, class_918 itemRenderer, Object blockRenderManager, Object heldItemRenderer,
                          class_3300 resourceManager, Object modelLoader, class_327 textRenderer) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.resourceManager = resourceManager;
            this.textRenderer = textRenderer;
        }

        public class_898 method_32166() { return dispatcher; }
    }
}
