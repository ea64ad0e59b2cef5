// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the host's one local client, in the same process as the server.
package net.minecraft;

import java.nio.file.Path;

public class class_310 {
    public final Path field_1697; // the run folder
    private static class_310 instance;
    public class_742 field_1724; // the local player
    public class_638 field_1687; // the client world
    public class_437 field_1755; // the open screen: none here
    public class_634 networkHandler;

    // render side (render helper): text renderer, options (loaded from options.txt in the run folder), resources, item renderer, render dispatcher
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690;
    public class_1297 field_1719; // the camera entity (MorphedPlayerRenderer hides its name tag); the host sets it to the local player
    private final class_3300 resourceManager = new class_3300();
    private final class_918 itemRenderer = new class_918();
    private final class_898 renderDispatcher = new class_898(itemRenderer, resourceManager, field_1772);

    public class_3300 method_1478() { return resourceManager; }
    public class_918 method_1480() { return itemRenderer; }
    public class_898 method_1561() { return renderDispatcher; }

    public class_310(Path runDir) {
        this.field_1697 = runDir;
        this.field_1690 = new class_315(runDir.toFile());
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    // isInSingleplayer: the server runs in this process
    public boolean method_1542() { return true; }

    // getNetworkHandler
    public class_634 method_1562() { return networkHandler; }

    /**
     * Runs at once on any thread; Minecraft queues calls from other threads.
     */
    public void execute(Runnable task) { task.run(); }
}
