/*
 * Draws morphed and plain players through the host's render line and compares the drawn text. The
 * checks cover which renderer runs, and the render type, texture, model file and bones of the
 * morph, its layers, its armour and its held items. A frame is the player's name line followed by
 * indented draw calls, which frame joins with newlines. The last test draws nothing and asks the
 * model, layer and armour classes for their resources directly.
 */
package me.wellefen.camorpher.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.client.model.entity.ArmorModel;
import me.wellefen.camorpher.client.model.entity.LayerModel;
import me.wellefen.camorpher.client.model.entity.MorphedPlayerModel;
import me.wellefen.camorpher.entity.MorphedPlayer;

import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.RenderLines;

/** The render of morphed players as the host's `render` line draws them (dispatcher, LivingEntityRendererMixin, renderer). */
class MorphRenderTest {
    private final Host host = TestWorld.host();
    private final List<String> joined = new ArrayList<>();

    /** Joins a player and morphs them with the given /morph lines ("%s" is the name). */
    private class_742 morphed(String name, String... commands) {
        host.join(name, false);
        joined.add(name);
        // Each command is formatted with the name, so its %s becomes the player; a command without
        // %s runs unchanged.
        for (String command : commands) TestWorld.console(String.format(command, name));
        return host.clientPlayer(name);
    }

    private String frame(String name) {
        return String.join("\n", RenderLines.draw(host, host.clientPlayer(name)));
    }

    @AfterEach
    void leave() {
        joined.forEach(name -> host.leave(host.player(name)));
    }

    @Test
    void aMorphIsDrawnWithItsModelAndTextureOthersByTheVanillaRenderer() {
        class_742 wide = morphed("RenWide", "/morph model set %s player_wide");
        morphed("RenBox", "/morph model set %s render_box");
        morphed("RenPlain");
        // The morph keeps the player's skin, whose path uses the lowercased name, while render_box
        // brings its own texture under camorpher:textures/entity.
        assertTrue(frame("RenWide").contains("entity_cutout_no_cull minecraft:skins/renwide [model camorpher:geo/entity/player_wide.geo.json, head"));
        assertTrue(frame("RenBox").contains("entity_cutout_no_cull camorpher:textures/entity/render_box.png [model camorpher:geo/entity/render_box.geo.json, body, head]"));
        assertEquals("RenPlain:\n  vanilla model\n  entity_translucent minecraft:skins/renplain", frame("RenPlain"));
        // Setting spectator on the client player sends even a morphed player back to the vanilla
        // renderer.
        wide.spectator = true;
        assertTrue(frame("RenWide").contains("vanilla model"));
    }

    @Test
    void aLayerIsDrawnOverTheMorphWithItsChosenTexture() {
        morphed("RenLayer", "/morph model set %s player_wide", "/morph layer add %s render_cape", "/morph layer texture %s render_cape render_blue");
        // The layer is drawn with the texture chosen by the texture command, render_blue, not with
        // one named after the layer.
        assertTrue(frame("RenLayer").contains("\n  entity_cutout_no_cull camorpher:textures/layers/render_blue.png [model camorpher:geo/layers/render_cape.geo.json, head, cape]"));
    }

    @Test
    void wornArmorIsDrawnByMaterialAndSetDyedLeatherWithItsOverlay() {
        morphed("RenArmor", "/morph model set %s player_wide");
        // Each line is a slot, an item id and, for leather, an optional hex dye colour.
        for (String line : List.of("head camorpher:police_helmet", "chest leather_chestplate 3366cc", "legs iron_leggings", "feet leather_boots"))
            host.handle("equip RenArmor " + line);
        String frame = frame("RenArmor");
        assertTrue(frame.contains("entity_cutout_no_cull camorpher:textures/battle_armors/police_armor.png [model camorpher:geo/armor/battle_armors/police_helmet.geo.json, head"));
        // Dyed leather is drawn translucent with the dye as its tint, FF put in front of 3366cc,
        // and then drawn again cutout with the untinted overlay texture.
        assertTrue(frame.contains("entity_translucent minecraft:textures/models/armor/leather_layer_1.png [model camorpher:geo/armor/armor_chestplate.geo.json, tint FF3366CC, head"));
        assertTrue(frame.contains("\n  entity_cutout_no_cull minecraft:textures/models/armor/leather_layer_1_overlay.png [model camorpher:geo/armor/armor_chestplate.geo.json, head"));
        // Leggings take the layer_2 texture, while the other slots use layer_1.
        assertTrue(frame.contains("minecraft:textures/models/armor/iron_layer_2.png [model camorpher:geo/armor/armor_leggings.geo.json, head"));
        // Undyed leather boots still get a tint, FFA06540, and use the layer_1 texture.
        assertTrue(frame.contains("leather_layer_1.png [model camorpher:geo/armor/armor_boots.geo.json, tint FFA06540, head"));

        host.handle("equip RenArmor chest iron_chestplate");
        frame = frame("RenArmor");
        assertTrue(frame.contains("minecraft:textures/models/armor/iron_layer_1.png [model camorpher:geo/armor/armor_chestplate.geo.json, head"));
        assertFalse(frame.contains("chestplate.geo.json, tint"), "the overlay flag is off again after leather");
    }

    @Test
    void heldItemsAreDrawnOnTheHandBonesByMainArm() {
        class_742 player = morphed("RenItems", "/morph model set %s player_wide");
        host.handle("equip RenItems mainhand bow");
        host.handle("equip RenItems offhand shield");
        // The main hand goes on item_right and the off hand on item_left, both with the
        // third_person_right_hand transform.
        assertTrue(frame("RenItems").endsWith("item minecraft:bow third_person_right_hand [item_right]\n  item minecraft:shield third_person_right_hand [item_left]"));
        player.mainArm = class_1306.field_6182;
        // With field_6182 as the main arm the two items swap bones, while the transform name stays
        // the same.
        assertTrue(frame("RenItems").endsWith("item minecraft:shield third_person_right_hand [item_right]\n  item minecraft:bow third_person_right_hand [item_left]"));
    }

    @Test
    void aMorphWhoseGeoFileCannotBeReadIsMarkedUnavailableAndNotDrawn() {
        morphed("RenBroken", "/morph model set %s render_broken");
        assertEquals("RenBroken (morph render_broken, model unavailable):", frame("RenBroken"));
        // A second draw gives the same single line, so the failure is shown the same way on every
        // frame.
        assertEquals("RenBroken (morph render_broken, model unavailable):", frame("RenBroken"));
    }

    @Test
    void modelAndTextureResourcesFollowTheMorphLayerAndArmor() {
        class_742 player = morphed("RenRes");
        // A MorphedPlayer built by hand and pointed at the client player lets the resources be
        // asked for without a frame.
        MorphedPlayer animatable = new MorphedPlayer();
        animatable.currentEntity = player;
        MorphedPlayerModel model = new MorphedPlayerModel();
        model.updateModelResource("render_ghost", animatable);
        // updateModelResource with a morph the loader did not detect leaves the model resource
        // null.
        assertNull(model.getModelResource(animatable), "a morph not detected has no model");
        model.updateModelResource("player_wide", animatable);
        assertEquals("minecraft:skins/renres", model.getTextureResource(animatable).toString(), "no skin handed on: the client player's");
        // host.player gives a player that is not the client player, and for it the texture falls
        // back to Steve's.
        animatable.currentEntity = host.player("RenRes");
        assertEquals("minecraft:textures/entity/steve.png", model.getTextureResource(animatable).toString(), "no client player: Steve");

        // own has no texture name set, so its texture is named after the layer itself.
        LayerModel chosen = new LayerModel(), own = new LayerModel();
        chosen.setLayerName("render_cape");
        chosen.setTextureName("render_blue");
        own.setLayerName("render_cape");
        assertEquals("camorpher:textures/layers/render_blue.png", chosen.getTextureResource(animatable).toString());
        assertEquals("camorpher:textures/layers/render_cape.png", own.getTextureResource(animatable).toString());

        animatable.currentEntity = player;
        // Each case is a slot constant name, an item id and the expected armour texture. The
        // texture is null where the item does not fit the slot or is not armour: a turtle helmet
        // in the legs slot and a bow in the chest slot give none.
        String[][] cases = {{"field_6169", "golden_helmet", "gold_layer_1"}, {"field_6172", "chainmail_leggings", "chainmail_layer_2"},
                {"field_6166", "netherite_boots", "netherite_layer_1"}, {"field_6174", "diamond_chestplate", "diamond_layer_1"},
                {"field_6169", "turtle_helmet", "turtle_layer_1"}, {"field_6172", "turtle_helmet", null}, {"field_6174", "bow", null}};
        for (String[] c : cases) {
            class_1304 slot = class_1304.valueOf(c[0]);
            // Equipping each item before asking makes ArmorModel read what that slot holds.
            player.equip(slot, new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(c[1]))));
            class_2960 texture = new ArmorModel(slot).getTextureResource(animatable);
            assertEquals(c[2] == null ? null : "minecraft:textures/models/armor/" + c[2] + ".png", texture == null ? null : texture.toString(), c[1]);
        }
    }
}
