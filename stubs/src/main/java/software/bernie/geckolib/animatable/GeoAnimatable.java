// Stand-in for GeckoLib 4's GeoAnimatable: something with animation controllers and an instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The clock (in ticks) the controllers measure animation time on; object is the rendered entity when there is one. */
    default double getTick(Object object) {
        return System.nanoTime() / 5.0e7;
    }
}
