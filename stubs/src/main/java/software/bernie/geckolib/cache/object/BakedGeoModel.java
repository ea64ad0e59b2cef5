// Stand-in for GeckoLib 4's BakedGeoModel: the top-level bones read from one geo file.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * Holds the model location instead of GeckoLib's model properties.
 */
public record BakedGeoModel(class_2960 location, List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        return find(topLevelBones, name);
    }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name) {
        for (GeoBone b : bones) {
            if (b.getName().equals(name)) return Optional.of(b);
            Optional<GeoBone> found = find(b.getChildBones(), name);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
