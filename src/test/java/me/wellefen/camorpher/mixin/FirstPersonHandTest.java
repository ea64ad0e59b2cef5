/*
 * Runs the first-person arm through the host. Each test writes config.json with the hand option,
 * joins a player as the local player and morphs it by console command. It then compares the lines
 * RenderLines records for the arm with the expected morph or vanilla lines. The option comes from
 * the file at join or from a later ConfigSyncPacket.
 */
package me.wellefen.camorpher.mixin;

import static me.wellefen.camorpher.TestWorld.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.network.ConfigSyncPacket;
import me.wellefen.camorpher.util.ModConfig;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1306;
import net.minecraft.class_742;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.RenderLines;

/** PlayerEntityRendererMixin on the host's first-person arm (RenderLines.firstPersonArm, as `render` draws it). */
class FirstPersonHandTest {
    private final Host host = TestWorld.host();

    /** The client's config.json says {@code enabled}, as read at start; then the player joins as the local player. */
    private class_742 join(String name, boolean enabled) throws IOException {
        config(enabled);
        host.join(name, false);
        assertSame(host.clientPlayer(name), host.client.field_1724, name + " is the local player");
        return host.clientPlayer(name);
    }

    /** The morph's arm bone with its children (item_right is hidden while the hand is empty, item_left is not), then the layer's. */
    private static List<String> morphArm(String name, String side) {
        // For example, morphArm("FpHand", "right") gives three lines: the header,
        // "entity_translucent minecraft:skins/fphand [right_arm]", and the test_gloves layer line
        // on [right_arm].
        String bones = side.equals("right") ? "[right_arm]" : "[left_arm, item_left]";
        return List.of(name + " first-person " + side + " arm:", "  entity_translucent minecraft:skins/" + name.toLowerCase() + " " + bones,
                "  entity_translucent camorpher:textures/layers/test_gloves.png [" + side + "_arm]");
    }

    private static List<String> vanillaArm(String name, String side) {
        String skin = "minecraft:skins/" + name.toLowerCase();
        // The vanilla arm is a marker line, then a solid pass of the skin on the arm bone and a
        // translucent pass on the sleeve bone.
        return List.of(name + " first-person " + side + " arm:", "  vanilla arm", "  entity_solid " + skin + " [" + side + "_arm]",
                "  entity_translucent " + skin + " [" + side + "_sleeve]");
    }

    /** As `render` does: the frame of the player, then the first-person arm. */
    private List<String> arm(class_742 me) {
        RenderLines.draw(host, me);
        return RenderLines.firstPersonArm(host, me);
    }

    @AfterEach
    void leave() throws IOException {
        // A name whose lookup gives null is skipped, so a player that a test already made leave is
        // not left twice.
        for (String name : List.of("FpHand", "FpLeft", "FpBox")) if (host.server.method_3760().method_14566(name) != null) host.leave(host.player(name));
        // Writing true again keeps a test that switched the option off from leaking that setting
        // into later tests.
        config(true);
    }

    private static void config(boolean enabled) throws IOException {
        Path file = Files.createDirectories(FabricLoader.getInstance().getConfigDir().resolve("caMorpher")).resolve("config.json");
        Files.writeString(file, "{\"enableFirstPersonHand\": " + enabled + "}");
        // Reloading right after writing makes the mod's config hold the new value before the next
        // join reads it.
        ModConfig.load();
    }

    @Test
    void armIsTheMorphsBoneThenLayerWhenEnabled_elseVanilla() throws IOException {
        class_742 me = join("FpHand", true);
        assertEquals(vanillaArm("FpHand", "right"), arm(me), "unmorphed");
        console("/morph model set FpHand player_wide");
        console("/morph layer add FpHand test_gloves");
        assertEquals(morphArm("FpHand", "right"), arm(me));

        host.leave(host.player("FpHand"));
        me = join("FpHand", false);
        console("/morph model set FpHand player_wide");
        assertEquals(vanillaArm("FpHand", "right"), arm(me), "option off");
    }

    @Test
    void mainArmPicksTheBone_andTheServersValueWins() throws IOException {
        class_742 me = join("FpLeft", false);
        console("/morph model set FpLeft player_wide");
        console("/morph layer add FpLeft test_gloves");
        // With mainArm set to this constant, the expected bone is the left one, for both the morph
        // lines and the vanilla lines.
        me.mainArm = class_1306.field_6182;
        // The join wrote false, so getting the morph arm after this true shows that the server's
        // packet overrides the client's file.
        ServerPlayNetworking.send(host.player("FpLeft"), new ConfigSyncPacket(true));
        assertEquals(morphArm("FpLeft", "left"), arm(me));
        ServerPlayNetworking.send(host.player("FpLeft"), new ConfigSyncPacket(false));
        assertEquals(vanillaArm("FpLeft", "left"), arm(me));
    }

    @Test
    void aMorphWithoutArmBoneDrawsNoArm_andTheNextFrameIsStillTheMorph() throws IOException {
        class_742 me = join("FpBox", true);
        console("/morph model set FpBox render_box");
        // The render_box model has no arm bone, so only the header is expected: no morph arm is
        // drawn, and no vanilla arm is drawn either.
        assertEquals(List.of("FpBox first-person right arm:"), arm(me), "no arm, and vanilla's is cancelled");
        assertTrue(RenderLines.draw(host, me).toString().contains("[model camorpher:geo/entity/render_box.geo.json"));
    }
}
