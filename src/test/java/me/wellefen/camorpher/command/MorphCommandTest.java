/*
 * Runs the /morph command tree on the shared host's dispatcher, as the console and as two players,
 * and checks the feedback lines and the stored morph data. CmdOp and CmdGuest join once for the
 * whole class, and CmdOp is made an operator. Because the tests share them, each test morphs CmdOp
 * itself and clears what later tests would trip over, such as layers or the custom animation file.
 * Errors come back prefixed "error: ".
 */
package me.wellefen.camorpher.command;

import static me.wellefen.camorpher.TestWorld.as;
import static me.wellefen.camorpher.TestWorld.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.util.PlayerMorphData;
import me.wellefen.camorpher.world.MorphWorldData;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The /morph tree registered on the stand-in dispatcher, run as the console and as players. */
class MorphCommandTest {
    static Host host;
    static class_3222 op, guest; // guest joins second, so is no operator

    @BeforeAll
    static void join() {
        host = TestWorld.host();
        op = host.join("CmdOp", false);
        guest = host.join("CmdGuest", false);
        // Op status is granted after both players have joined; as() reads the op level for each
        // player, so CmdOp's commands run with it and CmdGuest's run without.
        host.handle("op CmdOp");
    }

    @AfterAll
    static void leave() {
        // Clears every morph while the two players are still online, so no morph data is left on
        // them when they leave.
        console("/morph model remove @a");
        host.leave(op);
        host.leave(guest);
    }

    static PlayerMorphData data(class_3222 p) { return PlayerMorphData.get(p); }

    static void morph(class_3222 p) { console("/morph model set " + p.method_5477().getString() + " player_wide"); }

    static List<String> suggest(class_2168 source, String line) {
        CommandDispatcher<class_2168> d = host.server.method_3734().method_9235();
        // The dispatcher parses bare command text, so lines passed here omit the leading slash;
        // only the suggested texts are returned, in the order given.
        return d.getCompletionSuggestions(d.parse(line, source)).join().getList().stream().map(Suggestion::getText).toList();
    }

    @Test
    void modelSetAndRemove() {
        assertEquals(List.of("You have morphed CmdOp"), console("/morph model set CmdOp player_slim"));
        assertTrue(data(op).isMorphed());
        assertEquals("player_slim", data(op).getMorphModel());
        // Run as the player with no target, removal acts on the sender and answers in the first
        // person.
        assertEquals(List.of("You have unmorphed yourself"), as(op, "/morph model remove"));
        assertFalse(data(op).isMorphed());
        // A second removal fails in the sender's own words, and the console gets the same failure
        // with the target's name.
        assertEquals(List.of("error: You are not morphed"), as(op, "/morph model remove"));
        assertEquals(List.of("error: CmdOp is not morphed"), console("/morph model remove CmdOp"));
    }

    @Test
    void forceAnimSendsTheOriginalNameAndOnlyTheModelsAnimations() {
        morph(op);
        assertEquals(List.of("Force animation 'walk' set (loop) for CmdOp"), console("/morph forceAnim set CmdOp walk loop"));
        assertEquals("walk", data(op).getCurrentForceAnim());
        // The data keeps the name typed, walk, while the animation packet carries the file's key
        // for it, move.walk.
        assertEquals("move.walk", MorphAnimationController.getCurrentAnimation("CmdOp"), "AnimationPacket carries the file's key");
        assertEquals(List.of("Force animation removed for CmdOp"), console("/morph forceAnim remove CmdOp"));
        assertEquals("", data(op).getCurrentForceAnim());
        assertNull(MorphAnimationController.getCurrentAnimation("CmdOp"));
        // dance is not among the animations the model uses by default, and CmdGuest is not
        // morphed, so both commands fail.
        assertEquals(List.of("error: Failed to set animation for CmdOp"), console("/morph forceAnim set CmdOp dance"));
        assertEquals(List.of("error: Failed to set animation for CmdGuest"), console("/morph forceAnim set CmdGuest walk"));
    }

    @Test
    void animsSetGivesTheNextForceAnimTheCustomFile() {
        morph(op);
        assertEquals(List.of("Custom animation file 'test_dance' set for CmdOp"), console("/morph anims set CmdOp test_dance"));
        assertEquals("test_dance", data(op).getCustomAnimationFile());
        assertEquals(List.of("Force animation 'dance' set (once) for CmdOp"), console("/morph forceAnim set CmdOp dance once"));
        assertEquals("animation.test.dance", MorphAnimationController.getCurrentAnimation("CmdOp"));
        // walk now fails, since names are looked up in test_dance rather than in the default file.
        assertEquals(List.of("error: Failed to set animation for CmdOp"), console("/morph forceAnim set CmdOp walk"));
        assertEquals(List.of("error: CmdGuest is not morphed"), console("/morph anims set CmdGuest test_dance"));
        // Clears the custom file with an empty quoted name, so later tests see the default
        // animations again.
        console("/morph anims set CmdOp \"\"");
    }

    @Test
    void layersAndTheirTextures() {
        morph(op);
        assertEquals(List.of("Layer 'test_hat' added for CmdOp"), console("/morph layer add CmdOp test_hat"));
        assertEquals(List.of("Texture 'test_red' set for layer 'test_hat' for CmdOp"), console("/morph layer texture CmdOp test_hat test_red"));
        assertEquals(List.of("test_hat"), data(op).getLayerNames());
        assertEquals(Map.of("test_hat", "test_red"), data(op).getLayerTextures());
        assertEquals(List.of("Layer 'test_hat' removed for CmdOp"), console("/morph layer remove CmdOp test_hat"));
        // Removing a layer also drops its texture entry.
        assertEquals(Map.of(), data(op).getLayerTextures());
        console("/morph layer add CmdOp test_hat");
        // Without a layer name, remove clears every layer.
        assertEquals(List.of("All layers removed for CmdOp"), console("/morph layer remove CmdOp"));
        assertTrue(data(op).getLayerNames().isEmpty());
    }

    @Test
    void autoMorphIsSetOnTheWorldAndBroadcastToOperators() {
        // log captures stdout and stderr while the line runs, so both the console answer and the
        // chat broadcast can be checked.
        String chat = TestWorld.log("/morph auto enable");
        assertTrue(chat.startsWith("Auto-morph has been enabled (saved to world data)\n"), chat);
        assertTrue(MorphWorldData.get(host.server.method_30002()).isAutoMorphEnabled());
        // The broadcast reaches CmdOp as an operator but not CmdGuest.
        assertTrue(chat.contains("[chat CmdOp] [Server: Auto-morph has been enabled"), chat);
        assertFalse(chat.contains("[chat CmdGuest]"));
        console("/morph auto disable");
        assertFalse(MorphWorldData.get(host.server.method_30002()).isAutoMorphEnabled());
    }

    @Test
    void suggestionsAtEachArgument() {
        class_2168 c = host.consoleSource();
        morph(op);
        console("/morph layer add CmdOp test_hat");
        assertTrue(suggest(c, "morph model set CmdOp ").containsAll(List.of("player_slim", "player_wide")));
        assertEquals(List.of("walk"), suggest(c, "morph forceAnim set CmdOp wa"));
        // An unknown player yields the fixed sorted list attack, idle, run, walk; for CmdOp the
        // prefix wa leaves only walk.
        assertEquals(List.of("attack", "idle", "run", "walk"), suggest(c, "morph forceAnim set Nobody "));
        assertEquals(List.of("loop", "once"), suggest(c, "morph forceAnim set CmdOp walk "));
        assertTrue(suggest(c, "morph layer add CmdOp ").contains("test_hat"));
        assertEquals(List.of("test_hat"), suggest(c, "morph layer remove CmdOp "));
        assertEquals(List.of("test_hat"), suggest(c, "morph layer texture CmdOp "));
        assertTrue(suggest(c, "morph layer texture CmdOp test_hat ").contains("test_red"));
        assertTrue(suggest(c, "morph anims set CmdOp ").contains("test_dance"));
        // A non-operator gets no suggestions at all under morph.
        assertEquals(List.of(), suggest(host.playerSource(guest), "morph "));
        console("/morph layer remove CmdOp");
    }

    @Test
    void mistakesAreRefusedAndChangeNothing() {
        morph(op);
        assertEquals(List.of("error: Morph 'nope' does not exist. Use /morph model set <player> <morph> with a valid morph."), console("/morph model set CmdOp nope"));
        // An empty quoted name gets its own message, and neither failure changes the model set
        // before.
        assertEquals(List.of("error: Morph name cannot be empty."), console("/morph model set CmdOp \"\""));
        assertEquals("player_wide", data(op).getMorphModel());
        assertEquals(List.of("error: Layer 'nohat' does not exist. Use /morph layer add <player> <layer> with a valid layer."), console("/morph layer add CmdOp nohat"));
        assertEquals(List.of("error: Layer name cannot be empty."), console("/morph layer add CmdOp \"\""));
        assertEquals(List.of("error: Layer 'test_hat' not found for CmdOp"), console("/morph layer remove CmdOp test_hat"));
        assertEquals(List.of("error: Texture 'blue' does not exist. Use a valid texture."), console("/morph layer texture CmdOp test_hat blue"));
        assertEquals(List.of("error: Texture name cannot be empty."), console("/morph layer texture CmdOp test_hat \"\""));
        // CmdGuest is not morphed at this point, so layer and texture changes on them fail.
        assertEquals(List.of("error: Failed to add layer 'test_hat' for CmdGuest"), console("/morph layer add CmdGuest test_hat"));
        assertEquals(List.of("error: Failed to set texture for CmdGuest"), console("/morph layer texture CmdGuest test_hat test_red"));
        assertEquals(List.of("error: CmdGuest is not morphed"), console("/morph layer remove CmdGuest"));
        // None of the refused commands left a layer behind.
        assertTrue(data(op).getLayerNames().isEmpty());
        assertEquals(List.of("error: No player was found"), console("/morph model set Nobody player_wide"));
        // Without op level the guest cannot reach the command at all, so it parses as unknown
        // rather than failing later.
        assertTrue(as(guest, "/morph model set CmdGuest player_wide").get(0).startsWith("error: Unknown or incomplete command"));
        assertFalse(data(guest).isMorphed());
    }

    @Test
    void severalTargetsGetSummaries() {
        // n counts everyone online, which is how many players @a targets.
        int n = host.players().size();
        assertEquals(List.of("Applied model 'player_wide' to " + n + " player(s)"), console("/morph model set @a player_wide"));
        // Unmorphing CmdGuest leaves exactly one target that fails the next commands, hence n - 1
        // successes and 1 failure below.
        console("/morph model remove CmdGuest");
        // Clears the layers on all targets so that the add below starts from none.
        console("/morph layer remove @a");
        // Successes and failures are summed up as two separate lines, and the failure line is
        // marked as an error.
        assertEquals(List.of("Layer 'test_hat' added to " + (n - 1) + " player(s)", "error: Failed to add layer to 1 player(s)"),
                console("/morph layer add @a test_hat"));
        assertEquals(List.of("Force animation 'walk' set (once) for " + (n - 1) + " player(s)", "error: Failed to set animation for 1 player(s)"),
                console("/morph forceAnim set @a walk"));
        // Removing @a ends the test with nobody morphed.
        assertEquals(List.of("Unmorphed " + (n - 1) + " player(s)", "error: 1 player(s) were not morphed"), console("/morph model remove @a"));
    }
}
