// Stand-in for Minecraft's ServerWorld (intermediary class_3218): one world of the host's server, its saved data under the world folder.
package net.minecraft;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    public final String name;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 stateManager;

    public class_3218(MinecraftServer server, String name, Path dataDir) {
        this.server = server;
        this.name = name;
        this.stateManager = new class_26(dataDir);
    }

    public MinecraftServer method_8503() { return server; }

    public class_3215 method_14178() { return chunkManager; }

    public class_26 method_17983() { return stateManager; }

    public List<class_3222> players() {
        return server.method_3760().method_14571().stream().filter(p -> p.method_37908() == this).toList();
    }
}
