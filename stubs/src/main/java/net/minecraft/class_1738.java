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
    public class_8051 method_48398() { return type; }
    public class_1304 method_7685() { return type.method_48399(); }
    /** Protection: the material's defence for this type. */
    public int method_7687() { return material.comp_349().comp_2299().getOrDefault(type, 0); }

    // Stand-in for ArmorItem.Type.
    public enum class_8051 {
        field_41934(class_1304.field_6169), field_41935(class_1304.field_6174), field_41936(class_1304.field_6172), field_41937(class_1304.field_6166);

        private final class_1304 slot;

        class_8051(class_1304 slot) { this.slot = slot; }

        public class_1304 method_48399() { return slot; }
    }
}
