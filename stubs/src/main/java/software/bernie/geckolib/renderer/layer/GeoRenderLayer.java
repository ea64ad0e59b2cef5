// Stand-in for GeckoLib 4's GeoRenderLayer: something a GeoReplacedEntityRenderer draws after its model.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoReplacedEntityRenderer<?, T> renderer;

    public GeoRenderLayer(GeoReplacedEntityRenderer<?, T> renderer) {
        this.renderer = renderer;
    }

    public GeoModel<T> getGeoModel() {
        return renderer.getGeoModel();
    }

    /**
     * GeckoLib's layer also has preRender and a per-bone renderForBone hook; this stub has only
     * render.
     */
    public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel, class_1921 renderType,
                       class_4597 bufferSource, class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {}
}
