/*
 * Replaces the vanilla first-person arm for morphed players with the arm bone of a GeckoLib morph
 * model. The injected handler checks the config and the player's morph data, cancels the vanilla
 * call, gets a renderer and picks a model id. renderMorphedHand then loads and caches the base
 * model per id and picks the main-arm bone. It zeroes that bone's pose, draws it with the player's
 * skin, and may draw the same bone of a cached layer model on top. The PlayerMorphData rerender
 * flag is on for the whole drawing.
 */
package me.wellefen.camorpher.mixin;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.Optional;

import me.wellefen.camorpher.client.model.entity.LayerModel;
import me.wellefen.camorpher.client.model.entity.MorphedPlayerModel;
import me.wellefen.camorpher.client.renderer.SharedRendererManager;
import me.wellefen.camorpher.client.renderer.entity.MorphedPlayerRenderer;
import me.wellefen.camorpher.entity.MorphedPlayer;
import me.wellefen.camorpher.util.ModConfig;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1007;
import net.minecraft.class_1306;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {

    /**
     * Base models keyed by model id, shared by every instance of the mixin; nothing in this class
     * removes an entry, so each model is built once and then reused.
     */
    private static final Map<String, GeoModel<MorphedPlayer>> cachedBaseModels = new Object2ObjectOpenHashMap<>();
    /**
     * Layer models keyed by layer name; a failed load yields null, which computeIfAbsent does not
     * store, so the load is tried again on the next frame.
     */
    private static final Map<String, GeoModel<MorphedPlayer>> cachedLayerModels = new Object2ObjectOpenHashMap<>();
    /**
     * Half-turns about X and then Y together equal a half-turn about Z, so x and y change sign and
     * z is kept.
     */
    private static final Quaternionf HAND_ROTATION = new Quaternionf()
            .rotationXYZ((float) Math.toRadians(180), (float) Math.toRadians(180), 0);

    /**
     * Runs at the head of method_23205 and is cancellable, so the vanilla arm can be skipped; the
     * arm and sleeve parts are not used.
     */
    @Inject(
            method = "method_23205",
            at = @At("HEAD"),
            cancellable = true
    )
    public void interceptHandRendering(class_4587 poseStack, class_4597 bufferSource, int lightLevel,
                                       class_742 targetPlayer, class_630 armPart, class_630 sleevePart,
                                       CallbackInfo callback) {
        // With the option off, the method returns before cancelling, so the vanilla arm is drawn
        // unchanged.
        if (!ModConfig.getInstance().isFirstPersonHandEnabled()) return;

        PlayerMorphData morphInfo = PlayerMorphData.get(targetPlayer);
        // Players with no morph data or no active morph keep the vanilla arm, because the cancel
        // below is never reached.
        if (morphInfo == null || !morphInfo.isMorphed()) {
            return;
        }
        // The rerender flag is set before cancelling and is cleared again in renderMorphedHand,
        // at its end or when the morph has no arm bone.
        morphInfo.setReRenderer(true);
        // From here on the vanilla arm is skipped, even if no renderer is obtained below.
        callback.cancel();

        MorphedPlayerRenderer renderer = getSharedRenderer();
        if (renderer == null) {
            return;
        }

        // The renderer and its animatable are bound to this player before any model lookup, so
        // bone rendering reads this player's state.
        renderer.setPlayerEntity(targetPlayer);

        MorphedPlayer morphedEntity = renderer.getAnimatable();
        morphedEntity.setRenderer(renderer, targetPlayer);

        String modelId = resolveModelName(morphInfo, targetPlayer);
        renderMorphedHand(poseStack, bufferSource, lightLevel, targetPlayer,
                renderer, morphedEntity, modelId, morphInfo.getLayerName(), morphInfo);
    }

    /**
     * With a local player, the renderer comes from SharedRendererManager for that player; without
     * one, a new renderer is built on each call.
     */
    private MorphedPlayerRenderer getSharedRenderer() {
        class_742 player = getLocalPlayer();
        if (player == null) {
            class_5617.class_5618 context = createRenderContext();
            return new MorphedPlayerRenderer(context);
        }

        class_5617.class_5618 context = createRenderContext();
        return SharedRendererManager.getOrCreateHandRenderer(player, context);
    }

    private class_742 getLocalPlayer() {
        class_310 mc = class_310.method_1551();
        return mc != null ? mc.field_1724 : null;
    }

    /**
     * The context is filled from the client's managers, and its three null slots are left empty
     * for this hand path.
     */
    private class_5617.class_5618 createRenderContext() {
        class_310 mc = class_310.method_1551();
        return new class_5617.class_5618(
                mc.method_1561(), mc.method_1480(), null, null,
                mc.method_1478(), null, mc.field_1772
        );
    }

    /**
     * A non-empty morph model name wins; otherwise the skin type decides, e.g. an empty name and a
     * slim skin give "player_slim", and any other type or an exception gives "player_wide".
     */
    private String resolveModelName(PlayerMorphData morphInfo, class_742 player) {
        String morphModel = morphInfo.getMorphModel();

        if (morphModel != null && !morphModel.isEmpty()) {
            return morphModel;
        }

        try {
            class_8685 skinData = player.method_52814();
            return skinData.comp_1629() == class_8685.class_7920.field_41122 ? "player_slim" : "player_wide";
        } catch (Exception e) {
            return "player_wide";
        }
    }

    private void renderMorphedHand(class_4587 poseStack, class_4597 bufferSource, int lightLevel,
                                   class_742 player, MorphedPlayerRenderer renderer,
                                   MorphedPlayer morphedEntity, String modelId, String layerName,
                                   PlayerMorphData morphInfo) {
        // The id becomes the resource path, e.g. "player_slim" gives
        // camorpher:geo/entity/player_slim.geo.json, and getBakedModel loads it on first use.
        GeoModel<MorphedPlayer> baseModel = cachedBaseModels.computeIfAbsent(modelId, id -> {
            MorphedPlayerModel model = new MorphedPlayerModel();
            class_2960 modelPath = class_2960.method_60655("camorpher", "geo/entity/" + id + ".geo.json");
            model.getBakedModel(modelPath);
            return model;
        });

        class_1306 mainArm = player.method_6068();
        // The right main arm selects "right_arm" and any other value selects "left_arm"; the same
        // name is used later for the layer bone.
        String armBoneName = (mainArm == class_1306.field_6183) ? "right_arm" : "left_arm";

        Optional<GeoBone> armBone = baseModel.getBone(armBoneName);
        // This return comes before applyHandTransform, so no push is left without its pop.
        if (armBone.isEmpty()) { morphInfo.setReRenderer(false); return; }

        GeoBone targetArmBone = armBone.get();

        class_2960 skinTexture;
        try {
            class_8685 skinData = player.method_52814();
            skinTexture = skinData.comp_1626();
        } catch (Exception e) {
            // Falls back to the default Steve texture when the skin lookup throws.
            skinTexture = class_2960.method_60654("minecraft:textures/entity/steve.png");
        }

        class_1921 baseRenderType = class_1921.method_23580(skinTexture);

        applyHandTransform(poseStack);

        // Only the bone and its direct children are zeroed; deeper bones keep whatever pose they
        // last had.
        clearBoneState(targetArmBone);

        // The flag is on only for the base arm draw and is off again before the layer is drawn.
        renderer.setRenderingHand(true);

        class_4588 baseBuffer = bufferSource.getBuffer(baseRenderType);
        // The colour 0xFFFFFFFF is opaque white in packed ARGB.
        renderer.renderRecursively(poseStack, morphedEntity, targetArmBone, baseRenderType,
                bufferSource, baseBuffer, true, 1.0f, lightLevel,
                class_4608.field_21444, 0xFFFFFFFF);

        renderer.setRenderingHand(false);

        // The layer is drawn before the pop, so it uses the same transformed space as the base
        // arm.
        if (layerName != null && !layerName.isEmpty()) {
            renderHandLayer(poseStack, bufferSource, lightLevel, renderer, morphedEntity,
                    layerName, armBoneName, morphInfo);
        }

        morphInfo.setReRenderer(false);
        // Pairs with the method_22903 push in applyHandTransform.
        poseStack.method_22909();
    }

    /**
     * Pushes a new entry and moves the bone to the hand position; the scale of 1 on each axis
     * leaves its size as it is.
     */
    private void applyHandTransform(class_4587 poseStack) {
        poseStack.method_22903();
        poseStack.method_46416(-0.0125f, 1.5f, -0.012f);
        poseStack.method_22905(1.0f, 1.0f, 1.0f);
        poseStack.method_22907(HAND_ROTATION);
    }

    private void renderHandLayer(class_4587 poseStack, class_4597 bufferSource, int lightLevel,
                                 MorphedPlayerRenderer renderer, MorphedPlayer morphedEntity,
                                 String layerName, String armBoneName, PlayerMorphData morphInfo) {
        // A layer named "x" loads camorpher:geo/layers/x.geo.json; any exception while building it
        // yields null.
        GeoModel<MorphedPlayer> layerModel = cachedLayerModels.computeIfAbsent(layerName, name -> {
            try {
                LayerModel model = new LayerModel();
                model.setLayerName(name);
                class_2960 layerModelPath = class_2960.method_60655("camorpher", "geo/layers/" + name + ".geo.json");
                model.getBakedModel(layerModelPath);
                return model;
            } catch (Exception e) {
                return null;
            }
        });

        if (layerModel == null) return;

        // The cached model is shared by every player who uses this layer, so its name and texture
        // are set again on each frame.
        if (layerModel instanceof LayerModel) {
            ((LayerModel) layerModel).setLayerName(layerName);
            // No texture name sets it empty, so the layer's own texture is used.
            ((LayerModel) layerModel).setTextureName(morphInfo.getLayerTexture(layerName));
        }

        Optional<GeoBone> layerBone = layerModel.getBone(armBoneName);
        // A missing layer bone or texture skips only the layer; the base arm is already drawn.
        if (layerBone.isEmpty()) return;

        GeoBone layerBoneInstance = layerBone.get();
        clearBoneState(layerBoneInstance);

        class_2960 layerTexturePath = layerModel.getTextureResource(morphedEntity);
        if (layerTexturePath == null) return;

        class_1921 layerRenderType = class_1921.method_23580(layerTexturePath);

        class_4588 layerBuffer = bufferSource.getBuffer(layerRenderType);
        renderer.renderRecursively(poseStack, morphedEntity, layerBoneInstance, layerRenderType,
                bufferSource, layerBuffer, true, 1.0f, lightLevel,
                class_4608.field_21444, 0xFFFFFFFF);
    }

    /**
     * Each reset only writes zeros, so the order of children and parent does not change the
     * result.
     */
    private void clearBoneState(GeoBone bone) {
        for (GeoBone child : bone.getChildBones()) {
            resetBoneToDefault(child);
        }
        resetBoneToDefault(bone);
    }

    private void resetBoneToDefault(GeoBone bone) {
        bone.setRotX(0);
        bone.setRotY(0);
        bone.setRotZ(0);
        bone.setPosX(0);
        bone.setPosY(0);
        bone.setPosZ(0);
    }
}
