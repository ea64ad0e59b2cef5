// Stand-in for Minecraft's ArmorMaterials (intermediary class_1740), with 1.21's defence (helmet, chestplate, leggings, boots).
package net.minecraft;

import java.util.Map;

public final class class_1740 {
    public static final class_6880<class_1741> field_7897 = of(1, 3, 2, 1), // leather
        field_7887 = of(2, 5, 4, 1), // chainmail
        field_7892 = of(2, 6, 5, 2), // iron
        field_7895 = of(2, 5, 3, 1), // gold
        field_7889 = of(3, 8, 6, 3), // diamond
        field_7890 = of(2, 6, 5, 2), // turtle
        field_21977 = of(3, 8, 6, 3); // netherite

    /**
     * Defence only; vanilla also sets toughness and enchantability.
     */
    private static class_6880<class_1741> of(int helmet, int chest, int legs, int boots) {
        return class_6880.method_40223(new class_1741(Map.of(class_1738.class_8051.field_41934, helmet,
            class_1738.class_8051.field_41935, chest, class_1738.class_8051.field_41936, legs, class_1738.class_8051.field_41937, boots)));
    }
}
