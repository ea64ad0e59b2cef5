// Stand-in for GeckoLib 4's EntityModelData: head angles (degrees) of the rendered entity.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {}
