/*
 * Starts the shared host once and checks that start-up took effect: a player's saved tag gains the
 * morph data key, both player models were detected, and without a valid licence no morph command
 * is registered.
 */
package me.wellefen.camorpher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.wellefen.camorpher.loader.MorphLoader;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class StartTest {
    @Test
    void startRunsTheEntryPointsWithTheMixinsAndLeavesTheCommandsBehindTheLicence() {
        Host host = TestWorld.host();

        class_3222 player = host.join("Starter", false);
        class_2487 tag = new class_2487();
        player.method_5652(tag);
        host.leave(player);
        assertTrue(tag.method_10545("mrph_morph_data"), "PlayerMixin writes the morph into the saved tag");

        assertTrue(MorphLoader.INSTANCE.getDetectedMorphs().containsAll(java.util.List.of("player_wide", "player_slim")));

        assertFalse(caMorpher.isLicenseValid());
        class_2170 commands = new class_2170();
        // Fires the registration event by hand into a fresh dispatcher, so a morph node here could
        // only come from the mod's own callback, not from TestWorld registering the commands
        // directly.
        CommandRegistrationCallback.EVENT.invoker().register(commands.method_9235(), null, class_2170.class_5364.field_25419);
        assertNull(commands.method_9235().getRoot().getChild("morph"), "no /morph without a licence");
    }
}
