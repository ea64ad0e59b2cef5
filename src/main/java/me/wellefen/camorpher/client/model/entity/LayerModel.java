/*
 * Resolves a named layer of a MorphedPlayer to camorpher geo and texture locations and copies the
 * base model's animation onto it. Callers set the layer name, the optional texture name and the
 * base model before rendering. With an empty layer name, model and texture lookups return null.
 * Built locations are memoized in static maps shared by all instances, keyed by layer name for
 * geometry and by "layer:texture" for textures.
 */
package me.wellefen.camorpher.client.model.entity;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;

import me.wellefen.camorpher.entity.MorphedPlayer;

import net.minecraft.class_2960;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class LayerModel extends GeoModel<MorphedPlayer> {

    /**
     * Static and never cleared, so entries persist across instances and grow by one per distinct
     * layer name or layer:texture pair.
     */
    private static final Map<String, class_2960> modelResourceCache = new Object2ObjectOpenHashMap<>();
    private static final Map<String, class_2960> textureResourceCache = new Object2ObjectOpenHashMap<>();
    private static final class_2960 DEFAULT_ANIMATION = class_2960.method_60655("camorpher", "animations/default.animation.json");

    private String currentLayer = "";
    private String customTexture = ""; // texture to use
    private GeoModel<MorphedPlayer> parentModel;

    public void setLayerName(String layerName) {
        // A null name is stored as empty, which disables the layer's model and texture rather than
        // building a "null" path.
        this.currentLayer = layerName != null ? layerName : "";
    }

    public void setTextureName(String textureName) {
        // texture to use
        this.customTexture = textureName != null ? textureName : "";
    }

    public void setBaseModel(GeoModel<MorphedPlayer> baseModel) {
        this.parentModel = baseModel;
    }

    @Override
    public class_2960 getModelResource(MorphedPlayer animatable) {
        if (currentLayer.isEmpty()) {
            return null;
        }

        class_2960 cached = modelResourceCache.get(currentLayer);
        if (cached != null) {
            return cached;
        }

        class_2960 location = class_2960.method_60655(
                "camorpher",
                "geo/layers/" + currentLayer + ".geo.json");
        modelResourceCache.put(currentLayer, location);
        return location;
    }

    @Override
    public class_2960 getTextureResource(MorphedPlayer animatable) {
        if (currentLayer.isEmpty()) {
            return null;
        }

        // texture to use
        String textureToUse = !customTexture.isEmpty() ? customTexture : currentLayer;
        // Example: layer "wings" with no custom texture gives key "wings:wings" and
        // textures/layers/wings.png. With texture "wings_red" it gives key "wings:wings_red" and
        // textures/layers/wings_red.png.
        String cacheKey = currentLayer + ":" + textureToUse;

        class_2960 cached = textureResourceCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        class_2960 location = class_2960.method_60655(
                "camorpher",
                "textures/layers/" + textureToUse + ".png");
        textureResourceCache.put(cacheKey, location);
        return location;
    }

    @Override
    public class_2960 getAnimationResource(MorphedPlayer animatable) {
        return DEFAULT_ANIMATION;
    }

    @Override
    public void setCustomAnimations(MorphedPlayer animatable, long instanceId, AnimationState<MorphedPlayer> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        if (parentModel != null) {
            // Runs the base model's custom animation logic with the same animatable and state. If
            // no base model was set, only this model's own logic and the head rotation apply.
            parentModel.setCustomAnimations(animatable, instanceId, animationState);
        }

        // The layer's geo file may have no "head" bone, in which case the rotation step is
        // skipped.
        GeoBone head = this.getAnimationProcessor().getBone("head");
        if (head != null && animatable.getCurrentEntity() != null) {
            EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
            if (entityData != null) {
                // Converts degrees to radians, for example a 90 degree pitch becomes about 1.5708.
                // Z is zeroed so no roll left from earlier steps stays on the head.
                float pitch = entityData.headPitch() * ((float) Math.PI / 180F);
                float yaw = entityData.netHeadYaw() * ((float) Math.PI / 180F);
                head.setRotX(pitch);
                head.setRotY(yaw);
                head.setRotZ(0);
            }
        }
    }
}
