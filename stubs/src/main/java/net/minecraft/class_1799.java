// Stand-in for Minecraft's ItemStack (intermediary class_1799): item, count, data components, name and tooltip.
package net.minecraft;

import java.util.*;

/**
 * Unlike Minecraft, components start empty, without the item's defaults; the name ignores any
 * custom name; and the tooltip holds only the name and the item's own lines.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public int method_7914() { return item.method_7882(); }
    public class_1814 method_7932() { return item.standin_rarity(); }
    public class_1839 method_7976() { return method_7909().method_7853(this); }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }
    public <T> T method_57379(class_9331<? super T> type, T value) { components.put(type, value); return value; }

    /** getName: the item's name (ItemStackMixin colours it for the mod's items). */
    public class_2561 method_7964() { return method_7909().method_7848(); }

    /** getTooltip: the name line, then the item's own lines. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        method_7909().method_7851(this, context, lines, type);
        return lines;
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
