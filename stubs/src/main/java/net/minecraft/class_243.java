// Stand-in for Minecraft's Vec3d (intermediary class_243).
package net.minecraft;

public record class_243(double x, double y, double z) {
    public static final class_243 field_1353 = new class_243(0, 0, 0);

    public double method_37268() {
        return x * x + z * z;
    }
}
