/*
 * Fixed-resource GeckoLib model: it returns the geo and texture locations given to its constructor
 * unchanged for every MorphedPlayer.
 */
package me.wellefen.camorpher.client.model.entity;

import me.wellefen.camorpher.entity.MorphedPlayer;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class BattleArmorModel extends GeoModel<MorphedPlayer> {

    private final class_2960 modelLocation;
    private final class_2960 textureLocation;
    /**
     * Shared by all instances, so every battle armor model plays the same camorpher player
     * animation file whatever model it draws.
     */
    private static final class_2960 DEFAULT_ANIMATION = class_2960
            .method_60655("camorpher", "animations/entity/player_animations.animation.json");

    public BattleArmorModel(class_2960 model, class_2960 texture) {
        this.modelLocation = model;
        this.textureLocation = texture;
    }

    @Override
    public class_2960 getModelResource(MorphedPlayer animatable) {
        return modelLocation;
    }

    @Override
    public class_2960 getTextureResource(MorphedPlayer animatable) {
        return textureLocation;
    }

    @Override
    public class_2960 getAnimationResource(MorphedPlayer animatable) {
        return DEFAULT_ANIMATION;
    }

}
