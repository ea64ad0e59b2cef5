// Stand-in for the host game: one integrated server and the local client in this process, driven by console lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public final Path runDir;
    public final MinecraftServer server;
    public final class_310 client;
    private final Map<String, class_742> clientPlayers = new LinkedHashMap<>();

    private Host(Path runDir) {
        this.runDir = runDir;
        this.server = new MinecraftServer(runDir.resolve("world"));
        this.client = new class_310(runDir);
        client.field_1687 = new class_638();
    }

    private static boolean modsStarted;

    /** Runs the mods' entry points (once a process, as the game does), then opens the world in runDir and the local client. */
    public static Host start(Path runDir) {
        FabricLoader.getInstance().setConfigDir(runDir.resolve("config"));
        if (!modsStarted) {
            modsStarted = true;
            runEntryPoints("main", ModInitializer.class, ModInitializer::onInitialize);
            runEntryPoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        }
        Host host = new Host(runDir);
        // The registry-access argument is null here, where Fabric passes the server's command
        // build context.
        CommandRegistrationCallback.EVENT.invoker().register(host.server.method_3734().method_9235(), null, class_2170.class_5364.field_25419);
        return host;
    }

    private interface Entry<T> { void run(T entryPoint); }

    private static <T> void runEntryPoints(String kind, Class<T> type, Entry<T> call) {
        try {
            Enumeration<URL> mods = Host.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (InputStreamReader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                // Each entry is read only as a plain class-name string; Fabric also accepts object
                // entries with an adapter and a value, and values that name a static field or
                // method.
                for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                    call.run(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("cannot start the mod's " + kind + " entry points", e);
        }
    }

    /** Handles one console line; false once the host is to stop. */
    public boolean handle(String line) {
        if (line.isEmpty()) return true;
        String[] words = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                runCommand(consoleSource(), line);
            } else switch (words[0]) {
                case "stop" -> { return false; }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("slim"));
                case "leave" -> leave(player(words[1]));
                case "op" -> server.method_3760().setOpLevel(words[1], 4);
                case "as" -> runCommand(playerSource(player(words[1])), line.substring(line.indexOf('/')));
                case "world" -> changeWorld(player(words[1]), words[2]);
                case "morphs" -> NetworkLines.morphs(this);
                case "graphics" -> GraphicsLines.graphics(this, words[1]);
                case "items" -> ItemLines.items(this);
                case "render" -> RenderLines.render(this);
                case "equip" -> RenderLines.equip(this, words);
                case "move", "tick" -> MoveLines.handle(this, words);
                default -> System.out.println("Unknown line: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Missing a word in: " + line);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        return true;
    }

    public int runCommand(class_2168 source, String command) {
        return server.method_3734().execute(source, command);
    }

    public class_2168 consoleSource() {
        return new class_2168((text, error) -> System.out.println((error ? "[error] " : "") + text), 4, null, server);
    }

    public class_2168 playerSource(class_3222 player) {
        return new class_2168((text, error) -> System.out.println("[chat " + player.method_7334().getName() + "] " + (error ? "[error] " : "") + text),
                server.method_3760().getOpLevel(player.method_7334().getName()), player, server);
    }

    public class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    /** The client's copy of a player, seen or not. */
    public class_742 clientPlayer(String name) {
        class_742 player = clientPlayers.get(player(name).method_7334().getName());
        if (player == null) throw new IllegalArgumentException("The client does not know " + name);
        return player;
    }

    /** The client world holds the players in the same world as the local player. */
    private void updateClientWorld() {
        class_3222 local = client.field_1724 == null ? null : server.method_3760().method_14566(client.field_1724.method_7334().getName());
        client.field_1687.method_18456().clear();
        for (class_3222 player : players()) {
            if (local != null && player.method_37908() == local.method_37908()) client.field_1687.method_18456().add(clientPlayers.get(player.method_7334().getName()));
        }
    }

    private Path playerFile(String name) {
        return server.worldDir.resolve("playerdata").resolve(name + ".dat");
    }

    /** A player connects: saved data read, then the server's and (for the local player) the client's join events, then tracking. */
    public class_3222 join(String name, boolean slim) {
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " is already here");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (slim) {
            String textures = "{\"textures\":{\"SKIN\":{\"url\":\"skins/" + name + "\",\"metadata\":{\"model\":\"slim\"}}}}";
            profile.getProperties().put("textures", new Property("textures", Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));
        }
        class_3218 overworld = server.method_30002();
        class_3222 player = new class_3222(server, overworld, profile);
        class_2487 saved = class_2507.read(playerFile(name));
        if (saved != null) player.method_5749(saved);
        boolean local = server.method_3760().method_14571().isEmpty();
        if (local) server.method_3760().setOpLevel(name, 4); // the integrated server's owner
        server.method_3760().method_14571().add(player);
        player.field_13987 = new class_3244(player);

        class_8685 skin = new class_8685(class_2960.method_60655("minecraft", "skins/" + name.toLowerCase()),
                slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123);
        class_742 clientPlayer = new class_742(client.field_1687, profile, skin);
        clientPlayers.put(name, clientPlayer);
        System.out.println(name + " joined the game");

        if (local) { // the client's player exists before the server's join packets reach it
            client.field_1724 = clientPlayer;
            client.field_1719 = clientPlayer;
            client.networkHandler = new class_634();
        }
        updateClientWorld();
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
        if (local) ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, ClientPlayNetworking.getSender(), client);
        startTracking(player);
        return player;
    }

    /** Players in the same world start seeing each other. */
    private void startTracking(class_3222 player) {
        // Every other player in the world is tracked both ways at once with no range check; the
        // game starts tracking only within tracking range.
        for (class_3222 other : ((class_3218) player.method_37908()).players()) {
            if (other == player) continue;
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, player);
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(player, other);
        }
    }

    public void changeWorld(class_3222 player, String worldName) {
        class_3218 destination = server.getWorld(worldName);
        if (destination == null) throw new IllegalArgumentException("No world named " + worldName);
        class_3218 origin = (class_3218) player.method_37908();
        // Only the world reference changes: no STOP_TRACKING events fire for the players left in
        // the origin world, as they would in the game.
        player.world = destination;
        updateClientWorld();
        System.out.println(player.method_7334().getName() + " moved to " + worldName);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, origin, destination);
        startTracking(player);
    }

    public void leave(class_3222 player) {
        savePlayer(player);
        String name = player.method_7334().getName();
        // No server DISCONNECT or STOP_TRACKING events fire on leaving, both of which Fabric fires
        // in the game when a player disconnects.
        server.method_3760().method_14571().remove(player);
        player.field_13987 = null;
        clientPlayers.remove(name);
        System.out.println(name + " left the game");
        if (client.field_1724 != null && client.field_1724.method_7334().getName().equals(name)) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.networkHandler, client);
            client.field_1724 = null;
            client.field_1719 = null;
            client.networkHandler = null;
        }
        updateClientWorld();
    }

    private void savePlayer(class_3222 player) {
        class_2487 tag = new class_2487();
        player.method_5652(tag);
        class_2507.write(tag, playerFile(player.method_7334().getName()));
    }

    /** Saves the players and the worlds, as the game does when it stops. */
    public void stop() {
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) savePlayer(player);
        server.saveWorlds();
        client.field_1690.method_1640();
        System.out.println("Saved the world in " + server.worldDir);
    }

    public List<class_3222> players() { return server.method_3760().method_14571(); }
}
