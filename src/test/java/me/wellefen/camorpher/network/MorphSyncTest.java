/*
 * Covers the mod's five network payloads and how morph state reaches clients. One test round-trips
 * each payload through its registered codec. Others read the host's log of sent (->) and received
 * (<-) packets while players join, rejoin, send a skin packet or change world, and compare the
 * model held by server and client. The last test sends packets straight to a client and checks
 * what it applies and clears on disconnect.
 */
package me.wellefen.camorpher.network;

import static me.wellefen.camorpher.TestWorld.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.client.renderer.SharedRendererManager;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5617;
import net.minecraft.class_8710;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The five payloads, and morph state reaching the local client on join, skin, tracking and world change. */
class MorphSyncTest {
    private final Host host = TestWorld.host();

    @AfterEach
    void tidy() {
        console("/morph auto disable");
        for (String name : List.of("Ada", "Ben", "Cy", "Dee", "Eli", "Fay", "Gus", "Hal"))
            if (host.server.method_3760().method_14566(name) != null) host.leave(host.player(name));
    }

    /**
     * An unmorphed player maps to "", so one assertEquals covers both "not morphed" and "morphed
     * as X".
     */
    private static String model(class_1657 player) {
        PlayerMorphData data = PlayerMorphData.get(player);
        return data.isMorphed() ? data.getMorphModel() : "";
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> T roundTrip(PayloadTypeRegistry direction, T payload) {
        // The cast is unchecked, so a codec that read back another class would fail only at the
        // caller's assignment, with a ClassCastException.
        return (T) direction.roundTrip(payload, "test");
    }

    @Test
    void eachPayloadReadsBackThroughItsRegisteredCodec() {
        for (PayloadTypeRegistry direction : List.of(PayloadTypeRegistry.playS2C(), PayloadTypeRegistry.playC2S())) {
            MorphPacket morph = roundTrip(direction, new MorphPacket("Ada", true, "net_fox", "hat",
                    List.of("hat", "", "cape"), Map.of("hat", "red", "cape", ""), "dance"));
            // Reading back drops empty entries: the layer list ["hat", "", "cape"] comes back as
            // [hat, cape], and the texture map {hat=red, cape=""} comes back as {hat=red}.
            assertEquals(List.of("Ada", true, "net_fox", "hat", List.of("hat", "cape"), Map.of("hat", "red"), "dance"),
                    List.of(morph.getTargetPlayerName(), morph.isMorphed(), morph.getMorphModel(), morph.getLayerName(),
                            morph.getLayerNames(), morph.getLayerTextures(), morph.getCustomAnimationFile()));
            AnimationPacket anim = roundTrip(direction, new AnimationPacket("Ada", "misc.idle", true, true));
            assertEquals(List.of("Ada", "misc.idle", true, true), List.of(anim.getPlayerName(), anim.getAnimationName(), anim.isLoop(), anim.isForceReset()));
        }
        AnimationValidationPacket valid = roundTrip(PayloadTypeRegistry.playC2S(), new AnimationValidationPacket("Ada", "dance", false, "Ben"));
        assertEquals(List.of("Ada", "dance", false, "Ben"), List.of(valid.getPlayerName(), valid.getAnimationFile(), valid.isValid(), valid.getCommandExecutor()));
        assertTrue(roundTrip(PayloadTypeRegistry.playC2S(), new SkinTypePacket(true)).isSlim());
        assertFalse(roundTrip(PayloadTypeRegistry.playS2C(), new ConfigSyncPacket(false)).enableFirstPersonHand());
    }

    @Test
    void joinSyncsConfigAutoMorphsBySkinAndResendsAnOwnMorph() {
        console("/morph auto enable");
        // Ben's animation is started before Ada joins, so the clearing done by her client's join
        // can be seen; Ben is not online yet.
        MorphAnimationController.playAnimation("Ben", "misc.idle");
        // Ada joins with "slim", so her skin packet carries isSlim=true and auto-morph gives her
        // player_slim; Ben joins without it and gets player_wide.
        String ada = TestWorld.log("join Ada slim");
        assertTrue(ada.contains("config_sync_packet -> Ada {enableFirstPersonHand=true}") && ada.contains("Config synced from server"), ada);
        assertTrue(ada.contains("morph_packet -> Ada {targetPlayerName=Ada, isMorphed=true, morphModel=player_slim"), ada);
        assertTrue(ada.contains("skin_type_packet <- Ada {isSlim=true}"), ada);
        assertNull(MorphAnimationController.getCurrentAnimation("Ben"), "the client's join clears animations");

        String ben = TestWorld.log("join Ben");
        // Ben's morph is sent to Ada because she is already online, and the server's and Ada's
        // client's copies must then agree for both players.
        assertTrue(ben.contains("morph_packet -> Ada {targetPlayerName=Ben, isMorphed=true, morphModel=player_wide"), ben);
        assertEquals("player_wide", model(host.player("Ben")));
        assertEquals("player_wide", model(host.clientPlayer("Ben")));
        assertEquals("player_slim", model(host.clientPlayer("Ada")));

        console("/morph auto disable");
        // With auto-morph now off, the model set by command is what the rejoin resends, net_fox,
        // instead of one picked from the skin.
        console("/morph model set Ada net_fox");
        host.leave(host.player("Ada"));
        String again = TestWorld.log("join Ada slim");
        assertTrue(again.contains("morph_packet -> Ada {targetPlayerName=Ada, isMorphed=true, morphModel=net_fox"), again);
        assertEquals("net_fox", model(host.clientPlayer("Ada")));
    }

    @Test
    void withAutoMorphOffAJoinAndItsSkinPacketMorphNobody() {
        String cy = TestWorld.log("join Cy slim");
        assertTrue(cy.contains("skin_type_packet <- Cy {isSlim=true}"), cy);
        // While auto-morph is off, no morph packet names Cy at all.
        assertFalse(cy.contains("targetPlayerName=Cy"), cy);
        assertTrue(PlayerMorphData.get(host.player("Cy")).isSlim(), "the skin shape is stored");
        assertEquals("", model(host.player("Cy")));
        assertEquals("", model(host.clientPlayer("Cy")));
    }

    @Test
    void skinPacketSwapsTheDefaultModelToTheSkinButLeavesACustomOne() {
        host.join("Dee", true);
        console("/morph model set Dee player_wide");
        host.leave(host.player("Dee"));
        // Dee is morphed to player_wide while auto-morph is off, and auto-morph is turned on
        // before a slim rejoin. The default wide model is then swapped for player_slim.
        console("/morph auto enable");
        String swapped = TestWorld.log("join Dee slim");
        assertTrue(swapped.contains("skin_type_packet <- Dee {isSlim=true}"), swapped);
        assertTrue(swapped.contains("morph_packet -> Dee {targetPlayerName=Dee, isMorphed=true, morphModel=player_slim"), swapped);
        assertEquals("player_slim", model(host.player("Dee")));
        assertEquals("player_slim", model(host.clientPlayer("Dee")));

        console("/morph model set Dee net_fox");
        host.leave(host.player("Dee"));
        String kept = TestWorld.log("join Dee slim");
        // A custom model such as net_fox is kept: despite the slim skin, no packet switches it to
        // player_slim.
        assertFalse(kept.contains("morphModel=player_slim"), kept);
        assertEquals("net_fox", model(host.player("Dee")));
    }

    @Test
    void aViewerGetsTheMorphOfWhomItStartsTrackingAndAMoverItsOwn() {
        host.join("Eli", false);
        host.join("Fay", false);
        console("/morph model set Fay net_fox");
        // Fay's world change sends her morph only to Fay herself; Eli has not moved and gets
        // nothing.
        String fay = TestWorld.log("world Fay the_nether");
        assertTrue(fay.contains("morph_packet -> Fay {targetPlayerName=Fay, isMorphed=true, morphModel=net_fox"), fay);
        assertFalse(fay.contains("-> Eli"), fay);

        // Once Eli follows, he starts seeing Fay and receives her morph.
        String eli = TestWorld.log("world Eli the_nether");
        assertTrue(eli.contains("morph_packet -> Eli {targetPlayerName=Fay, isMorphed=true, morphModel=net_fox"), eli);
        assertFalse(eli.contains("targetPlayerName=Eli"), "an unmorphed player sends nothing: " + eli);
    }

    @Test
    void theClientAppliesMorphsAndAnimationsAndClearsThemOnDisconnect() {
        host.join("Gus", false);
        host.join("Hal", false);
        var gus = host.player("Gus");
        // The packet goes to Gus's connection but names Hal, and the client applies it to the
        // named player, not to the receiver.
        ServerPlayNetworking.send(gus, new MorphPacket("Hal", true, "net_fox", "hat", List.of("hat"), Map.of("hat", "red"), "player_animations"));
        PlayerMorphData hal = PlayerMorphData.get(host.clientPlayer("Hal"));
        assertEquals(List.of("net_fox", List.of("hat"), "red", "player_animations"),
                List.of(hal.getMorphModel(), hal.getLayerNames(), hal.getLayerTexture("hat"), hal.getCustomAnimationFile()));

        console("/morph model set Gus player_wide");
        // When the file cannot be loaded, the client reports it back with isValid=false, the
        // player gets a chat warning and the client drops the file. A loadable file is reported
        // valid.
        String missing = TestWorld.log("/morph anims set Gus nothere");
        assertTrue(missing.contains("[chat Gus] Warning: Animation file 'nothere' is invalid or cannot be loaded."), missing);
        assertTrue(missing.contains("animation_validation <- Gus {playerName=Gus, animationFile=nothere, isValid=false"), missing);
        assertEquals("", PlayerMorphData.get(host.clientPlayer("Gus")).getCustomAnimationFile(), "dropped on the client");
        String found = TestWorld.log("/morph anims set Gus player_animations");
        assertTrue(found.contains("animationFile=player_animations, isValid=true"), found);

        // Hal was morphed as net_fox just before, so an undetected model leaves him unmorphed
        // instead of keeping the old morph.
        ServerPlayNetworking.send(gus, new MorphPacket("Hal", true, "ghost_model"));
        assertFalse(PlayerMorphData.get(host.clientPlayer("Hal")).isMorphed(), "a model the client has not detected is not applied");

        // The controller stores "misc.idle" whole, while the data's force animation keeps only the
        // part after the dot, "idle"; "stop" clears both.
        ServerPlayNetworking.send(gus, new AnimationPacket("Gus", "misc.idle", true));
        assertEquals("misc.idle", MorphAnimationController.getCurrentAnimation("Gus"));
        assertTrue(MorphAnimationController.isLoopAnimation("Gus"));
        assertEquals("idle", PlayerMorphData.getByName("Gus").getCurrentForceAnim());
        ServerPlayNetworking.send(gus, new AnimationPacket("Gus", "stop"));
        assertNull(MorphAnimationController.getCurrentAnimation("Gus"));
        assertEquals("", PlayerMorphData.getByName("Gus").getCurrentForceAnim());

        class_310 mc = host.client;
        // A shared renderer is created for Gus so that the disconnect can be seen to drop it.
        SharedRendererManager.getOrCreateRenderer(host.clientPlayer("Gus"),
                new class_5617.class_5618(mc.method_1561(), mc.method_1480(), null, null, mc.method_1478(), null, mc.field_1772));
        MorphAnimationController.playAnimation("Hal", "misc.idle");
        host.leave(gus);
        assertNull(MorphAnimationController.getCurrentAnimation("Hal"));
        assertNull(SharedRendererManager.getSharedRenderer());
        assertTrue(PlayerMorphData.getByName("Gus").isMorphed(), "in single player the morphs stay");
    }
}
