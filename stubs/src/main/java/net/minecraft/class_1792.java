// Stand-in for Minecraft's Item (intermediary class_1792): settings, name from its registry id, tooltip, use action.
package net.minecraft;

import java.util.List;

public class class_1792 {
    private final int maxCount;
    private final class_1814 rarity;
    private final class_1839 useAction;

    public class_1792(class_1793 settings) { maxCount = settings.maxCount; rarity = settings.rarity; useAction = settings.useAction; }

    public int method_7882() { return maxCount; }
    public class_1814 standin_rarity() { return rarity; }

    /** Translation key "item.<ns>.<path>" from the registry id. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        // Vanilla also turns '/' in the path into '.'; this stub keeps it.
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_7848() { return class_2561.method_43471(method_7876()); }

    /** appendTooltip: lines below the name (none by default). */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {}

    public class_1839 method_7853(class_1799 stack) { return useAction; }

    @Override public String toString() { return class_7923.field_41178.method_10221(this).toString(); }

    // Stand-in for Item.Settings.
    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity = class_1814.field_8906;
        class_1839 useAction = class_1839.field_8952;

        public class_1793 method_7889(int max) { maxCount = max; return this; }
        public class_1793 method_7894(class_1814 r) { rarity = r; return this; }
        /** Stand-in for the food / potion settings: what using the item does (eat, drink). */
        public class_1793 standin_useAction(class_1839 a) { useAction = a; return this; }
    }

    // Stand-in for Item.TooltipContext.
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
