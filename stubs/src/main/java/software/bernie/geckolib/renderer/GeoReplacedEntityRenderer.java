// Stand-in for GeckoLib 4's GeoReplacedEntityRenderer: draws an entity as a GeoAnimatable's geo model. Nothing reaches
// a screen: when the buffer source is the host's recorder (class_4598), each bone drawn is added to its render type's
// entry, and a note gives each frame's controller animations.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoReplacedEntityRenderer<E extends class_1297, T extends GeoAnimatable> extends class_897<E> {
    protected final GeoModel<T> model;
    protected final T animatable;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected E currentEntity;

    public GeoReplacedEntityRenderer(class_5617.class_5618 context, GeoModel<T> model, T animatable) {
        super(context);
        this.model = model;
        this.animatable = animatable;
    }

    public GeoModel<T> getGeoModel() { return model; }
    public T getAnimatable() { return animatable; }
    public E getCurrentEntity() { return currentEntity; }

    public GeoReplacedEntityRenderer<E, T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public long getInstanceId(T animatable) {
        return currentEntity.method_5628();
    }

    @Override
    public class_2960 method_3931(E entity) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void method_3936(E entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        currentEntity = entity;
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        class_1921 renderType = model.getRenderType(animatable, method_3931(entity));
        class_4588 buffer = bufferSource.getBuffer(renderType);
        int overlay = class_4608.field_21444;
        poseStack.method_22903();
        preRender(poseStack, animatable, baked, bufferSource, buffer, false, partialTick, packedLight, overlay, -1);

        // Limb swing here comes from the entity's velocity, and the swing position is passed as 0;
        // GeckoLib reads both from a living entity's walk animation.
        float limbSwingAmount = Math.min(1f, 4f * (float) Math.sqrt(entity.method_18798().method_37268()));
        AnimationState<T> state = new AnimationState<>(animatable, 0, limbSwingAmount, partialTick, limbSwingAmount > 0.015f);
        float netHeadYaw = entity instanceof class_1309 living ? living.field_6241 - living.field_6283 : 0;
        state.setData(DataTickets.ENTITY, entity);
        // isChild is always false here, and the pitch and net head yaw are the current values
        // without blending; GeckoLib takes isChild from a living entity's baby state, lerps both
        // angles by partialTick and wraps the yaw.
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(entity.method_5854() != null, false, netHeadYaw, entity.method_36455()));
        long instanceId = getInstanceId(animatable);
        model.handleAnimations(animatable, instanceId, state, partialTick);
        StringBuilder anims = new StringBuilder("animations");
        for (AnimationController<T> c : animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).getAnimationControllers().values())
            anims.append(' ').append(c.getName()).append('=').append(c.getCurrentAnimation() == null ? "-" : c.getCurrentAnimation().name()
                    + (c.getAnimationSpeed() != 1 ? "*" + c.getAnimationSpeed() : "")); // *speed when slowed
        class_4597.class_4598.note(bufferSource, anims.toString());

        actuallyRender(poseStack, animatable, baked, renderType, bufferSource, buffer, false, partialTick, packedLight, overlay, -1);
        for (GeoRenderLayer<T> layer : renderLayers)
            layer.render(poseStack, animatable, baked, renderType, bufferSource, buffer, partialTick, packedLight, overlay);
        postRender(poseStack, animatable, baked, bufferSource, buffer, false, partialTick, packedLight, overlay, -1);
        poseStack.method_22909();
    }

    public void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource, class_4588 buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {}

    public void postRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource, class_4588 buffer,
                           boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {}

    /** Draws every top-level bone of the model (recorded as "model <location>", a tint other than white, then the bones). */
    public void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_1921 renderType, class_4597 bufferSource,
                               class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (buffer instanceof class_4597.class_4598.Drawn d) {
            d.parts.add("model " + model.location());
            if (colour != -1) d.parts.add(String.format("tint %08X", colour));
        }
        poseStack.method_22903();
        for (GeoBone bone : model.topLevelBones())
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        poseStack.method_22909();
    }

    /** Draws a visible bone (recorded by name into the buffer) and its children. */
    public void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource,
                                  class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // A hidden bone's children are skipped too; GeckoLib still draws the children of a hidden
        // bone unless its children are hidden as well.
        if (bone.isHidden()) return;
        if (buffer instanceof class_4597.class_4598.Drawn d) d.parts.add(bone.getName());
        poseStack.method_22903();
        // No move to the bone's pivot point comes around the rotation, unlike GeckoLib, which
        // rotates each bone about its pivot.
        poseStack.method_46416(bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.method_22907(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        poseStack.method_22909();
    }
}
