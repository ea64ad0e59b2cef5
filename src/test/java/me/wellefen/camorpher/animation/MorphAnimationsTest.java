/*
 * Drives a morphed player through movement, equipment, ticks and /morph lines on the shared host
 * and reads what its animation controllers play. Each test joins its own player, morphed to
 * player_wide, and the AfterEach removes every player joined. frame draws one render and keeps the
 * animations line, and anim picks one controller's entry from it. The handler checks reach into
 * the renderer's animatable directly.
 */
package me.wellefen.camorpher.animation;

import static me.wellefen.camorpher.TestWorld.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.client.renderer.SharedRendererManager;
import me.wellefen.camorpher.client.renderer.entity.MorphedPlayerRenderer;

import net.minecraft.class_1306;
import net.minecraft.class_742;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.GeoBone;
import standin.Host;
import standin.RenderLines;

/** MorphedPlayer's four controllers as the `render` line drives them, with `move`, `tick`, `equip` and /morph. */
class MorphAnimationsTest {
    private final Host host = TestWorld.host();
    /**
     * Names joined by this test instance, so leave can remove all of them after each test.
     */
    private final List<String> joined = new ArrayList<>();

    private class_742 morphed(String name) {
        host.join(name, false);
        joined.add(name);
        console("/morph model set " + name + " player_wide");
        return host.clientPlayer(name);
    }

    @AfterEach
    void leave() {
        joined.forEach(name -> host.leave(host.player(name)));
    }

    private void lines(String name, String... lines) {
        for (String line : lines) host.handle(line.replace("%s", name));
    }

    /** One frame; the controllers' animations, e.g. "locomotion=idle override=- combat=- equipment=-". */
    private String frame(String name) {
        // The prefix "  animations " is 13 characters, so substring(13) leaves only the controller
        // list; a frame without that line throws.
        return RenderLines.draw(host, host.clientPlayer(name)).stream()
                .filter(l -> l.startsWith("  animations ")).findFirst().orElseThrow().substring(13);
    }

    private String anim(String name, String controller) {
        // Entries are controller=value pairs split on spaces, e.g. "locomotion=idle" gives "idle";
        // a controller missing from the frame fails the test with its name.
        for (String part : frame(name).split(" ")) if (part.startsWith(controller + "=")) return part.substring(controller.length() + 1);
        throw new AssertionError(controller);
    }

    /** The player's renderer, once a frame has made it. */
    private MorphedPlayerRenderer renderer(String name) {
        return SharedRendererManager.getOrCreateRenderer(host.clientPlayer(name), null);
    }

    private static String playing(AnimationController<?> c) {
        return c.getCurrentAnimation().name() + " " + c.getAnimationState();
    }

    @Test
    void locomotionFollowsTheStateAndWeaponUseSlowsIt() {
        morphed("AnLoco");
        // Each step is a move line and the expected locomotion animation, and the order matters:
        // sneak expects sneaking_walk after sprint but sneaking_idle after idle, walk while
        // swimming expects swimming_walk, and sleep shows idle.
        String[] steps = {"idle idle", "walk move.walk", "sprint move.running", "sneak sneaking_walk", "idle idle", "sneak sneaking_idle",
                "swim swimming_idle", "walk swimming_walk", "ride sit", "sleep idle", "idle idle"};
        for (String step : steps) {
            lines("AnLoco", "move %s " + step.split(" ")[0]);
            assertEquals(step.split(" ")[1], anim("AnLoco", "locomotion"), step);
        }
        lines("AnLoco", "equip %s mainhand bow", "move %s use", "move %s walk");
        // The value after * is the speed factor: walking while using a bow expects a quarter
        // speed, and sprinting expects half.
        assertEquals("move.walk*0.25", anim("AnLoco", "locomotion"));
        lines("AnLoco", "move %s sprint");
        assertEquals("move.running*0.5", anim("AnLoco", "locomotion"));
    }

    @Test
    void aForcedAnimationPlaysOnceOrLoopsAndHoldsEquipmentBack() {
        morphed("AnForce");
        lines("AnForce", "equip %s mainhand stick");
        console("/morph forceAnim set AnForce swing_rightArm once");
        // While the forced animation plays it holds the override controller and the equipment
        // controller shows nothing; hold_rightArm comes back once it ends.
        assertEquals("locomotion=idle override=swing_rightArm combat=- equipment=-", frame("AnForce"));
        lines("AnForce", "tick 7"); // past its 0.3 s
        assertEquals("locomotion=idle override=- combat=- equipment=hold_rightArm", frame("AnForce"));
        console("/morph forceAnim set AnForce swing_rightArm loop");
        frame("AnForce");
        // Seven ticks at 20 per second are 0.35 s, past the swing's length, yet loop mode keeps it
        // in the override.
        lines("AnForce", "tick 7");
        assertEquals("locomotion=idle override=swing_rightArm combat=- equipment=-", frame("AnForce"));
        console("/morph forceAnim remove AnForce");
        // Removal shows on the very next frame with no ticks in between.
        assertEquals("locomotion=idle override=- combat=- equipment=hold_rightArm", frame("AnForce"));
        assertEquals(2, MorphAnimationController.getAnimationPlayCount("AnForce")); // each forced animation reached the client once
    }

    @Test
    void anAttackSwingsTheSwingingArmOnce() {
        class_742 p = morphed("AnSwing");
        lines("AnSwing", "move %s swing");
        assertEquals("swing_rightArm", anim("AnSwing", "combat"));
        lines("AnSwing", "tick 7");
        // Seven ticks end the one-off swing, leaving the combat controller empty.
        assertEquals("-", anim("AnSwing", "combat"));
        assertFalse(p.field_6252);
        // field_6182 is the value the equipment table below maps a left main arm to, so the next
        // swing expects the left arm.
        p.mainArm = class_1306.field_6182;
        lines("AnSwing", "move %s swing");
        assertEquals("swing_leftArm", anim("AnSwing", "combat"));
    }

    @Test
    void equipmentPosesFollowItemUseHandAndMainArm() {
        class_742 p = morphed("AnEquip");
        String[] rows = { // main hand, off hand, main arm, move, pose
                "bow air R use bow_rightArm", "bow air L use bow_leftArm", "crossbow air R idle bow_rightArm",
                "stick shield R use shield_leftArm", "stick shield L use shield_rightArm", "trident air R use trident_rightArm",
                "potion air L use eat_leftArm", "stick stick R idle hold_all_arms", "air stick R idle hold_leftArm",
                "stick air L idle hold_leftArm", "stick air R walk -", "air air R fly elytras"};
        for (String row : rows) {
            String[] w = row.split(" ");
            // Each row resets to idle and sets both hands before the arm and the move, so no pose
            // from the previous row carries into the check; e.g. "stick shield L use" expects
            // shield_rightArm, the off hand being the right one.
            lines("AnEquip", "move %s idle", "equip %s mainhand " + w[0], "equip %s offhand " + w[1]);
            p.mainArm = w[2].equals("R") ? class_1306.field_6183 : class_1306.field_6182;
            lines("AnEquip", "move %s " + w[3]);
            assertEquals(w[4], anim("AnEquip", "equipment"), row);
        }
    }

    @Test
    void aCustomAnimationFileIsPerPlayerLacksFallBackToIdleAndAMissingOneKeepsTheDefault() {
        morphed("AnFileA");
        morphed("AnFileB");
        console("/morph anims set AnFileA anim_moves");
        console("/morph anims set AnFileB no_such_file");
        // %s stands only for AnFileA, so the other line names AnFileB directly.
        lines("AnFileA", "move %s walk", "move AnFileB walk");
        assertEquals("walk", anim("AnFileA", "locomotion"));
        // The file that does not exist leaves AnFileB on the default keys, so the same walk reads
        // move.walk there but walk from anim_moves for AnFileA.
        assertEquals("move.walk", anim("AnFileB", "locomotion"));
        lines("AnFileA", "move %s sprint"); // anim_moves has no run, no sit
        assertEquals("idle", anim("AnFileA", "locomotion"));
        lines("AnFileA", "move %s ride", "move AnFileB ride");
        assertEquals("idle", anim("AnFileA", "locomotion"));
        assertEquals("sit", anim("AnFileB", "locomotion"));
    }

    @Test
    void mountingAndBowPosesSnapWithoutTransition() {
        morphed("AnSnap");
        lines("AnSnap", "equip %s mainhand bow");
        frame("AnSnap");
        // The renderer's animatable exposes the controllers as handler fields, read here with
        // their playback state.
        var player = renderer("AnSnap").getAnimatable();
        assertEquals("idle TRANSITIONING", playing(player.locomotionHandler));
        assertEquals("hold_rightArm TRANSITIONING", playing(player.equipmentHandler));
        lines("AnSnap", "move %s use", "move %s ride");
        frame("AnSnap");
        // After one frame, sitting and the drawn bow are both RUNNING, skipping the TRANSITIONING
        // state seen for idle and the held item.
        assertEquals("sit RUNNING", playing(player.locomotionHandler));
        assertEquals("bow_rightArm RUNNING", playing(player.equipmentHandler));
        lines("AnSnap", "move %s idle");
        frame("AnSnap");
        assertEquals("idle TRANSITIONING", playing(player.locomotionHandler));
        assertEquals("hold_rightArm RUNNING", playing(player.equipmentHandler)); // back from the bow
    }

    @Test
    void walkingWithADrawnBowKeepsTheArmsPosedStandingStill() {
        morphed("AnArms");
        lines("AnArms", "equip %s mainhand bow", "move %s use");
        frame("AnArms");
        GeoBone arm = renderer("AnArms").getGeoModel().getAnimationProcessor().getBone("right_arm");
        // The right arm's rotation with the bow drawn and the player standing still; later frames
        // are checked against this value.
        float still = arm.getRotX();
        arm.setRotX(still + 1); // as the walk animation would swing it
        lines("AnArms", "move %s walk");
        frame("AnArms");
        // Walking with the bow drawn puts the arm back to the standing pose, overriding the nudged
        // value.
        assertEquals(still, arm.getRotX());
        lines("AnArms", "move %s idle", "move %s walk"); // no bow drawn: the walk's arm stays
        arm.setRotX(still + 1);
        frame("AnArms");
        assertEquals(still + 1, arm.getRotX());
    }
}
