// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007): draws players, and the first-person arm (PlayerEntityRendererMixin hooks method_23205).
package net.minecraft;

/**
 * Unlike Minecraft's renderArm, which first resets the player model's pose and angles, this stub
 * draws its own arm and sleeve parts and notes "vanilla arm".
 */
public class class_1007 extends class_922<class_742> {
    private final class_630 rightArm = new class_630("right_arm"), rightSleeve = new class_630("right_sleeve");
    private final class_630 leftArm = new class_630("left_arm"), leftSleeve = new class_630("left_sleeve");

    public class_1007(class_5617.class_5618 ctx) { super(ctx); }

    @Override
    public class_2960 method_3931(class_742 player) { return player.method_52814().comp_1626(); }

    // renderRightArm / renderLeftArm: the host's first-person arm entry points
    public void method_4220(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        method_23205(matrices, vertexConsumers, light, player, rightArm, rightSleeve);
    }

    public void method_4221(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        method_23205(matrices, vertexConsumers, light, player, leftArm, leftSleeve);
    }

    // renderArm: the vanilla arm with the skin
    private void method_23205(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
        class_4597.class_4598.note(vertexConsumers, "vanilla arm");
        class_2960 skin = method_3931(player);
        arm.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23572(skin)), light, class_4608.field_21444);
        sleeve.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);
    }
}
