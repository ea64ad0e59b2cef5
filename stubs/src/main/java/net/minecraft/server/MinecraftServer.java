// Stand-in for Minecraft's MinecraftServer: the host's integrated server, with its overworld and nether saved under one world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private static MinecraftServer running;
    public final Path worldDir;
    private final Map<String, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final net.minecraft.class_2170 commandManager = new net.minecraft.class_2170();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        worlds.put("overworld", new class_3218(this, "overworld", worldDir.resolve("data")));
        worlds.put("the_nether", new class_3218(this, "the_nether", worldDir.resolve("DIM-1/data")));
        running = this;
    }

    public static MinecraftServer getRunning() { return running; }

    /**
     * Runs the task at once on any thread; Minecraft queues tasks sent from other threads.
     */
    @Override
    public void execute(Runnable task) { task.run(); }

    // getCommandManager: its method_9235() is the Brigadier dispatcher
    public net.minecraft.class_2170 method_3734() { return commandManager; }

    // getPlayerManager
    public class_3324 method_3760() { return playerManager; }

    // getOverworld
    public class_3218 method_30002() { return worlds.get("overworld"); }

    public class_3218 getWorld(String name) { return worlds.get(name); }

    // saves the changed saved data of every world
    public void saveWorlds() {
        worlds.values().forEach(world -> world.method_17983().save());
    }
}
