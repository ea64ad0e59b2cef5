// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the mod and the host use, registered as minecraft:<name>.
package net.minecraft;

/**
 * Only the items registered below exist here, unlike Minecraft's Items, and bread, apple and
 * potion eat or drink through a set use action, not food data or a potion class.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = reg("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8090 = reg("turtle_helmet", new class_1738(class_1740.field_7890, class_1738.class_8051.field_41934, one()));

    static {
        String[] mats = {"leather", "chainmail", "iron", "golden", "diamond", "netherite"}, parts = {"helmet", "chestplate", "leggings", "boots"};
        var entries = java.util.List.of(class_1740.field_7897, class_1740.field_7887, class_1740.field_7892, class_1740.field_7895, class_1740.field_7889, class_1740.field_21977);
        for (int m = 0; m < mats.length; m++)
            for (int p = 0; p < 4; p++) reg(mats[m] + "_" + parts[p], new class_1738(entries.get(m), class_1738.class_8051.values()[p], one()));
        reg("bow", new class_1753(one()));
        reg("crossbow", new class_1764(one()));
        reg("shield", new class_1819(one()));
        reg("trident", new class_1835(one()));
        reg("iron_sword", new class_1829(one()));
        reg("iron_axe", new class_1743(one()));
        reg("bread", new class_1792(new class_1792.class_1793().standin_useAction(class_1839.field_8950)));
        reg("apple", new class_1792(new class_1792.class_1793().standin_useAction(class_1839.field_8950)));
        reg("potion", new class_1792(one().standin_useAction(class_1839.field_8946)));
        reg("stick", new class_1792(new class_1792.class_1793()));
    }

    private static class_1792.class_1793 one() { return new class_1792.class_1793().method_7889(1); }

    private static class_1792 reg(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", name), item);
    }

    /** Forces the registration above (called when the registries are created). */
    static void standin_bootstrap() {}
}
