/*
 * Supplies GeckoLib with the geometry, texture and animation locations for one armor slot of a
 * MorphedPlayer. The constructor fixes the slot and derives the geo file name from it once.
 * getTextureResource reads the stack the current target player has for that slot and maps its
 * material to a texture under the minecraft namespace. It returns null when there is no target,
 * when the item is not a class_1738, or when the material is unlisted. The isOverlay flag is read
 * on every texture call, so its value at call time picks between base and overlay textures.
 */
package me.wellefen.camorpher.client.model.entity;

import me.wellefen.camorpher.entity.MorphedPlayer;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

import software.bernie.geckolib.model.GeoModel;

public class ArmorModel extends GeoModel<MorphedPlayer> {
    private static final String ANIMATION_PATH = "animations/entity/player_animations.animation.json";
    private final class_1304 armorSlot;
    private final String modelFileName;
    /**
     * Mutable and read on each resolveArmorTexture call, so setOverlay must run before the texture
     * is requested for a given pass.
     */
    private boolean isOverlay = false;

    public void setOverlay(boolean overlay) {
        this.isOverlay = overlay;
    }

    public ArmorModel(class_1304 slot) {
        this.armorSlot = slot;
        this.modelFileName = getModelFileNameForSlot(slot);
    }

    /**
     * Example: field_6172 gives "armor_leggings", so the model resolves to
     * camorpher:geo/armor/armor_leggings.geo.json. Any slot not listed falls back to the
     * chestplate geometry.
     */
    private String getModelFileNameForSlot(class_1304 slot) {
        return switch (slot) {
            case field_6169 -> "armor_helmet";
            case field_6174 -> "armor_chestplate";
            case field_6172 -> "armor_leggings";
            case field_6166 -> "armor_boots";
            default -> "armor_chestplate";
        };
    }

    @Override
    public class_2960 getModelResource(MorphedPlayer animatable) {
        return class_2960.method_60654("camorpher:geo/armor/" + modelFileName + ".geo.json");
    }

    @Override
    public class_2960 getTextureResource(MorphedPlayer entity) {
        class_1657 targetPlayer = entity.getCurrentEntity();
        // Without a target player there is nothing to read a stack from, so GeckoLib gets no
        // texture.
        if (targetPlayer == null) return null;

        class_1799 armorItem = targetPlayer.method_6118(armorSlot);

        // Only the field_6169 slot holding item field_8090 takes this branch, returning
        // turtle_layer_1 directly with no material lookup and no overlay suffix.
        if (armorSlot == class_1304.field_6169 && armorItem.method_7909() == class_1802.field_8090) {
            return class_2960.method_60654("minecraft:textures/models/armor/turtle_layer_1.png");
        }
        else {

            if (!(armorItem.method_7909() instanceof class_1738 armorPiece)) {
                return null;
            }

            class_6880<class_1741> materialHolder = armorPiece.method_7686();
            int layer = getLayerForSlot(armorSlot);

            String texturePath = resolveArmorTexture(materialHolder, layer);
            return texturePath != null ? class_2960.method_60654("minecraft:" + texturePath) : null;
        }
    }

    /**
     * Example: diamond in the field_6172 slot uses layer 2 (diamond_layer_2.png), while every
     * other slot uses layer 1.
     */
    private int getLayerForSlot(class_1304 slot) {
        return slot == class_1304.field_6172 ? 2 : 1;
    }

    private String resolveArmorTexture(
            class_6880<class_1741> materialHolder,
            int layer
    ) {
        // Example: iron in layer 1 with isOverlay true gives
        // textures/models/armor/iron_layer_1_overlay.png, which the caller prefixes with
        // "minecraft:".
        String suffix = isOverlay ? "_overlay" : "";

        // Materials are tested in a fixed order and the first match wins. A material matching none
        // of the six checks yields null.
        if (materialHolder.method_55838(class_1740.field_7889)) {
            return "textures/models/armor/diamond_layer_" + layer + suffix + ".png";
        }
        if (materialHolder.method_55838(class_1740.field_21977)) {
            return "textures/models/armor/netherite_layer_" + layer + suffix + ".png";
        }
        if (materialHolder.method_55838(class_1740.field_7887)) {
            return "textures/models/armor/chainmail_layer_" + layer + suffix + ".png";
        }
        if (materialHolder.method_55838(class_1740.field_7895)) {
            return "textures/models/armor/gold_layer_" + layer + suffix + ".png";
        }
        if (materialHolder.method_55838(class_1740.field_7892)) {
            return "textures/models/armor/iron_layer_" + layer + suffix + ".png";
        }
        if (materialHolder.method_55838(class_1740.field_7897)) {
            return "textures/models/armor/leather_layer_" + layer + suffix + ".png";
        }

        return null;
    }


    @Override
    public class_2960 getAnimationResource(MorphedPlayer entity) {
        return class_2960.method_60654("camorpher:" + ANIMATION_PATH);
    }

}
