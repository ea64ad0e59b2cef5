// Stand-in for GeckoLib 4's BlockAndItemGeoLayer: draws the item stack each visible bone asks for (no block states).
package software.bernie.geckolib.renderer.layer;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7923;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    protected final BiFunction<GeoBone, T, class_1799> stackForBone;
    private class_811 transform;

    public BlockAndItemGeoLayer(GeoReplacedEntityRenderer<?, T> renderer) {
        this(renderer, (bone, animatable) -> null);
    }

    public BlockAndItemGeoLayer(GeoReplacedEntityRenderer<?, T> renderer, BiFunction<GeoBone, T, class_1799> stackForBone) {
        super(renderer);
        this.stackForBone = stackForBone;
    }

    protected class_1799 getStackForBone(GeoBone bone, T animatable) {
        return stackForBone.apply(bone, animatable);
    }

    protected class_811 getTransformTypeForStack(GeoBone bone, class_1799 stack, T animatable) {
        return class_811.field_4315;
    }

    /** Stand-in draw: notes "item <id> on <bone> (<transform>)" in the host's recording buffer source. */
    protected void renderStackForBone(class_4587 poseStack, GeoBone bone, class_1799 stack, T animatable,
                                      class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay) {
        class_4597.class_4598.note(bufferSource, "item " + class_7923.field_41178.method_10221(stack.method_7909()) + " on " + bone.getName() + " (" + transform + ")");
    }

    @Override
    public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel, class_1921 renderType,
                       class_4597 bufferSource, class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        walk(bakedModel.topLevelBones(), poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
    }

    private void walk(List<GeoBone> bones, class_4587 poseStack, T animatable, class_4597 bufferSource,
                      float partialTick, int packedLight, int packedOverlay) {
        for (GeoBone bone : bones) {
            if (bone.isHidden()) continue;
            class_1799 stack = getStackForBone(bone, animatable);
            if (stack != null && !stack.method_7960()) {
                transform = getTransformTypeForStack(bone, stack, animatable);
                poseStack.method_22903();
                renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                poseStack.method_22909();
            }
            walk(bone.getChildBones(), poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
        }
    }
}
