// Stand-in for GeckoLib 4's AnimatableManager: the controllers of one animatable instance, registered once.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Holds only controllers; GeckoLib's manager also keeps bone snapshots, update times and extra
 * data.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    @SuppressWarnings("unchecked")
    public void addController(AnimationController<?> controller) {
        controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    public record ControllerRegistrar(AnimatableManager<?> manager) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) manager.addController(c);
            return this;
        }
    }
}
