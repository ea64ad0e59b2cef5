// Stand-in host line `items`: the creative tabs as the inventory shows them, each stack's name and tooltip with colours as tags.
package standin;

import java.util.List;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

public final class ItemLines {
    public static void items(Host host) {
        for (class_1761 tab : class_7923.field_44687) {
            List<class_1799> stacks = tab.standin_entries();
            System.out.println("Tab " + tab.method_7737().standin_styled() + " (" + class_7923.field_44687.method_10221(tab) + "), " + stacks.size() + " stacks:");
            for (class_1799 stack : stacks) System.out.println("  " + line(host, stack));
        }
    }

    /** "id xcount (max n): name | tooltip lines below the name" (blank tooltip lines show as empty between bars). */
    public static String line(Host host, class_1799 stack) {
        List<class_2561> tooltip = stack.method_7950(class_1792.class_9635.field_51353, host.client.field_1724, class_1836.field_41070);
        StringBuilder b = new StringBuilder(class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947()
                + " (max " + stack.method_7914() + "): " + stack.method_7964().standin_styled());
        for (class_2561 t : tooltip.subList(1, tooltip.size())) b.append(" | ").append(t.standin_styled());
        return b.toString();
    }
}
