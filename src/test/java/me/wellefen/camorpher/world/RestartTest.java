package me.wellefen.camorpher.world;

import static me.wellefen.camorpher.TestWorld.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2519;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Morphs and the auto-morph flag come back from the world folder (player tags and saved data). */
class RestartTest {
    private final Host host = TestWorld.host();

    @AfterEach
    void tidy() {
        console("/morph auto disable");
        // The copy keeps the loop off the live list, which leaving players change; only this
        // class's "Rs" players leave.
        for (class_3222 p : List.copyOf(host.players()))
            if (p.method_7334().getName().startsWith("Rs")) host.leave(p);
    }

    /** The morph as a list: morphed, model, layers, custom animation file. */
    private static List<Object> morph(PlayerMorphData d) {
        return List.of(d.isMorphed(), d.getMorphModel(), List.copyOf(d.getLayerNames()), d.getCustomAnimationFile());
    }

    /** The player is gone from memory: only what the world folder holds can bring the morph back. */
    private static void forget(class_3222 player) {
        // Only the world folder can bring the morph back, because nothing is left in memory.
        PlayerMorphData.removePlayer(player);
    }

    /** A world reopened on the same folder: a new saved data manager, nothing loaded yet. */
    private class_3218 reopenOverworld() {
        return new class_3218(host.server, "overworld", host.server.worldDir.resolve("data"));
    }

    /**
     * Memory holds a morph for the name (player_slim, layer "mem", animation player_animations),
     * the player's file holds the given morph sub-tag (none when null); the player joins.
     */
    private List<Object> joinWithSavedMorph(String name, class_2487 saved) {
        // Memory holds a morph unlike any saved one, so each result shows which source won.
        PlayerMorphData memory = PlayerMorphData.getByName(name);
        memory.setMorphed(true);
        memory.setMorphModel("player_slim");
        memory.addLayerName("mem");
        memory.setCustomAnimationFile("player_animations");
        class_2487 tag = new class_2487();
        // With a null saved tag, the file holds no mrph_morph_data at all.
        if (saved != null) tag.method_10566("mrph_morph_data", saved);
        // The file is written before the join, which reads it.
        class_2507.write(tag, host.server.worldDir.resolve("playerdata/" + name + ".dat"));
        return morph(PlayerMorphData.get(host.join(name, false)));
    }

    private static class_2487 saved(boolean morphed, String model, String... layerNames) {
        class_2487 t = new class_2487();
        t.method_10556("isMorphed", morphed);
        t.method_10582("morphModel", model);
        class_2499 list = new class_2499();
        for (String l : layerNames) list.add(class_2519.method_23256(l));
        // layerNames is written only when layers are given, so a tag can carry just the old single
        // layerName.
        if (layerNames.length > 0) t.method_10566("layerNames", list);
        return t;
    }

    @Test
    void aMorphComesBackFromThePlayersTagWhenTheyJoinAgainAndIsSentToTheClients() {
        class_3222 p = host.join("RsAda", false);
        console("/morph model set RsAda player_slim");
        console("/morph layer add RsAda test_hat");
        console("/morph anims set RsAda player_animations");
        host.leave(p);
        // The player is forgotten after leaving, so the join must load the morph from the player's
        // tag.
        forget(p);

        String log = TestWorld.log("join RsAda");
        assertEquals(List.of(true, "player_slim", List.of("test_hat"), "player_animations"), morph(PlayerMorphData.get(host.player("RsAda"))));
        assertTrue(log.contains("morph_packet -> RsAda"), log);
    }

    @Test
    void anUndetectedModelComesBackUnmorphedAndAnOldSingleLayerNameStillGivesItsLayer() {
        // gone_fox is not a detected model, so the player comes back unmorphed with no layers; the
        // tag has no animation file, so memory's player_animations stays.
        assertEquals(List.of(false, "", List.of(), "player_animations"), joinWithSavedMorph("RsGone", saved(true, "gone_fox", "hat")));

        class_2487 old = saved(true, "player_wide");
        old.method_10582("layerName", "old_hat");
        assertEquals(List.of(true, "player_wide", List.of("old_hat"), "player_animations"), joinWithSavedMorph("RsOld", old));
    }

    @Test
    void loadMorphDataBranches() {
        // no morph sub-tag: memory is left as it was
        assertEquals(List.of(true, "player_slim", List.of("mem"), "player_animations"), joinWithSavedMorph("RsNone", null));
        // not flagged as morphed, or no model: unmorphed without layers
        assertEquals(List.of(false, "", List.of(), "player_animations"), joinWithSavedMorph("RsOff", saved(false, "player_wide", "hat")));
        // An empty model counts as unmorphed even when flagged as morphed.
        assertEquals(List.of(false, "", List.of(), "player_animations"), joinWithSavedMorph("RsEmpty", saved(true, "", "hat")));
        // the layerNames list wins over an old layerName; a saved animation file replaces the one in memory
        class_2487 both = saved(true, "player_wide", "hat", "cape");
        both.method_10582("layerName", "old_hat");
        // Even an empty saved animation file replaces the one in memory.
        both.method_10582("customAnimationFile", "");
        assertEquals(List.of(true, "player_wide", List.of("hat", "cape"), ""), joinWithSavedMorph("RsBoth", both));
    }

    @Test
    void autoMorphAndTheSavedMorphsComeBackThroughTheWorldsSavedData() {
        console("/morph auto enable");
        class_3222 p = host.join("RsSol", false); // auto-morphed: the saved morphs are marked changed
        console("/morph layer add RsSol test_hat");
        // Saving writes the auto-morph flag and the saved morphs before the world is reopened.
        host.server.saveWorlds();
        host.leave(p);
        forget(p);

        class_3218 reopened = reopenOverworld();
        assertTrue(MorphWorldData.get(reopened).isAutoMorphEnabled());
        // The saved morphs are put back in memory without any join; no animation file was set, so
        // it reads back as "".
        MorphPlayerSavedData.get(reopened).restoreToMemory();
        assertEquals(List.of(true, "player_wide", List.of("test_hat"), ""), morph(PlayerMorphData.getByName("RsSol")));
    }

    @Test
    void aSecondWorldOpenedInTheSameProcessRestoresItsOwnSavedMorphs() throws Exception {
        host.leave(host.join("RsFirst", false)); // the first world's saved morphs are restored
        Path second = Files.createTempDirectory("camorpher-second");
        class_2487 players = new class_2487();
        players.method_10566("RsSecond", saved(true, "player_slim"));
        class_2487 data = new class_2487();
        data.method_10566("players", players);
        // The second world's saved data holds one player under "players", keyed by name.
        class_2507.write(data, second.resolve("world/data/camorpher_player_morphs.dat"));
        try {
            // Starting a second host replaces the running client, server and config dir, which the
            // finally block restores.
            Host.start(second).join("RsSecond", false);
            assertEquals(List.of(true, "player_slim", List.of(), ""), morph(PlayerMorphData.getByName("RsSecond")));
        } finally { // the test world's client and server are the running ones again
            setStatic(class_310.class, "instance", host.client);
            setStatic(MinecraftServer.class, "running", host.server);
            FabricLoader.getInstance().setConfigDir(host.runDir.resolve("config"));
        }
    }

    /**
     * Sets a static field by name with access checks off; used only to put back the running
     * instances.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
