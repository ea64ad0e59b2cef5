// Stand-in for GeckoLib 4's AnimationProcessor: the bones of a GeoModel's active baked model, by name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    /** An animation as played: its name, length in ticks, and whether it loops or holds its last frame. */
    public record QueuedAnimation(String name, double length, boolean loop, boolean hold) {}

    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        model.topLevelBones().forEach(this::register);
    }

    private void register(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::register);
    }

    public Collection<GeoBone> getRegisteredBones() {
        return bones.values();
    }

    public GeoBone getBone(String name) {
        return bones.get(name);
    }
}
