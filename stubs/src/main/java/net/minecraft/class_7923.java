// Stand-in for Minecraft's Registries (intermediary class_7923): the item and item group registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_1761> field_44687 = new class_2378<>(null);

    static { class_1802.standin_bootstrap(); }
}
