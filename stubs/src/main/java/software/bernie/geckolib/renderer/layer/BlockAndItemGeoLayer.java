// Stand-in for GeckoLib 4's BlockAndItemGeoLayer: draws, with the item renderer, the item stack each visible bone asks for (no block states).
package software.bernie.geckolib.renderer.layer;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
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

    /** Draws the stack with the item renderer; in the host's recorder its entry also names the bone ("[item_right]"). */
    protected void renderStackForBone(class_4587 poseStack, GeoBone bone, class_1799 stack, T animatable,
                                      class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay) {
        class_1297 entity = renderer.getCurrentEntity();
        int before = bufferSource instanceof class_4597.class_4598 r ? r.drawn.size() : 0;
        class_310.method_1551().method_1480().method_23177(entity instanceof class_1309 living ? living : null, stack, transform, false,
                poseStack, bufferSource, entity == null ? null : entity.method_37908(), packedLight, packedOverlay, 0);
        if (bufferSource instanceof class_4597.class_4598 r && r.drawn.size() > before) r.drawn.get(before).parts.add(bone.getName());
    }

    @Override
    public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel, class_1921 renderType,
                       class_4597 bufferSource, class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        // All bones are walked after the model with no bone transforms on the pose stack; GeckoLib
        // calls renderForBone as each bone is drawn, placed at that bone.
        walk(bakedModel.topLevelBones(), poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
    }

    private void walk(List<GeoBone> bones, class_4587 poseStack, T animatable, class_4597 bufferSource,
                      float partialTick, int packedLight, int packedOverlay) {
        for (GeoBone bone : bones) {
            // Skipping here also skips the hidden bone's children, which GeckoLib still visits.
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
