// Stand-in for GeckoLib 4's GeoModel: resources of an animatable, baked geo models read through the client's
// resource manager, the animation file's lengths, and the per-frame run of the animatable's controllers.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationProcessor.QueuedAnimation;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<class_2960, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<class_2960, Map<String, QueuedAnimation>> ANIMATIONS = new HashMap<>();
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public class_1921 getRenderType(T animatable, class_2960 texture) {
        return class_1921.method_23578(texture);
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** Bakes (once per location) and makes it this model's active one; missing or unreadable: "Unable to find model". */
    public BakedGeoModel getBakedModel(class_2960 location) {
        // Models are read from the resource manager on first request and kept for good; GeckoLib
        // bakes all of them into its cache on resource reload, and a location absent there throws.
        BakedGeoModel model = location == null ? null : MODELS.get(location);
        if (model == null) {
            try {
                model = bake(location, read(location));
            } catch (Exception e) {
                throw new RuntimeException("Unable to find model " + location, e);
            }
            MODELS.put(location, model);
        }
        if (model != currentModel) {
            currentModel = model;
            processor.setActiveModel(model);
        }
        return model;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(processor.getBone(name));
    }

    /** Runs the instance's controllers for this frame on the animatable's clock, then setCustomAnimations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Object target = animationState.getData(DataTickets.ENTITY);
        double tick = animatable.getTick(target != null ? target : animatable);
        Map<String, QueuedAnimation> animations = getAnimations(getAnimationResource(animatable));
        // Only the controllers run here; GeckoLib's model also ticks the processor, which applies
        // keyframe values to the bones.
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
            controller.process(tick, animationState, animations);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {}

    /** The animations of a Bedrock animation file: name to length (ticks) and loop; empty when unreadable. */
    public static Map<String, QueuedAnimation> getAnimations(class_2960 location) {
        if (location == null) return Map.of();
        return ANIMATIONS.computeIfAbsent(location, loc -> {
            Map<String, QueuedAnimation> map = new LinkedHashMap<>();
            try {
                for (Map.Entry<String, JsonElement> e : read(loc).getAsJsonObject("animations").entrySet()) {
                    JsonObject a = e.getValue().getAsJsonObject();
                    JsonElement loop = a.get("loop");
                    boolean hold = loop != null && loop.isJsonPrimitive() && "hold_on_last_frame".equals(loop.getAsString());
                    // Without animation_length the length is 0 here, so a non-looping animation
                    // ends at once; GeckoLib works the length out from the keyframes.
                    map.put(e.getKey(), new QueuedAnimation(e.getKey(),
                            a.has("animation_length") ? a.get("animation_length").getAsDouble() * 20 : 0,
                            !hold && loop != null && loop.getAsBoolean(), hold));
                }
            } catch (Exception ignored) {
            }
            return map;
        });
    }

    private static JsonObject read(class_2960 location) throws Exception {
        try (Reader in = new InputStreamReader(class_310.method_1551().method_1478().method_14486(location).orElseThrow()
                .method_14482(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static BakedGeoModel bake(class_2960 location, JsonObject json) {
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        for (JsonElement e : json.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
            JsonObject b = e.getAsJsonObject();
            // Bones get only a name, pivot and rotation; GeckoLib's baker also builds each bone's
            // cubes and reads its mirror and inflate values.
            GeoBone bone = new GeoBone(null, b.get("name").getAsString());
            float[] pivot = vec(b, "pivot"), rot = vec(b, "rotation");
            bone.setPivotX(pivot[0]);
            bone.setPivotY(pivot[1]);
            bone.setPivotZ(pivot[2]);
            bone.setRotX((float) Math.toRadians(rot[0]));
            bone.setRotY((float) Math.toRadians(rot[1]));
            bone.setRotZ((float) Math.toRadians(rot[2]));
            bones.put(bone.getName(), bone);
            if (b.has("parent")) parents.put(bone.getName(), b.get("parent").getAsString());
        }
        List<GeoBone> top = new ArrayList<>();
        for (GeoBone bone : bones.values()) {
            GeoBone parent = bones.get(parents.get(bone.getName()));
            if (parent != null) bone.setParent(parent);
            else top.add(bone);
        }
        return new BakedGeoModel(location, top);
    }

    private static float[] vec(JsonObject o, String key) {
        float[] v = new float[3];
        if (o.has(key)) for (int i = 0; i < 3; i++) v[i] = o.getAsJsonArray(key).get(i).getAsFloat();
        return v;
    }
}
