// Stand-in for Minecraft's ArmorItem (intermediary class_1738): material entry, type and protection.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    public class_6880<class_1741> method_7686() { return material; }
    /** Protection: the material's defence for this type. */
    public int method_7687() { return material.comp_349().comp_2299().getOrDefault(type, 0); }

    // Stand-in for ArmorItem.Type.
    public enum class_8051 {
        field_41934, // HELMET
        field_41935, // CHESTPLATE
        field_41936, // LEGGINGS
        field_41937  // BOOTS
    }
}
