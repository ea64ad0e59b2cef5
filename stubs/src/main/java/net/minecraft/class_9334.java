// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the components the mod reads.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9282> field_49644 = new class_9331<>("minecraft:dyed_color");
}
