/*
 * Registers sixteen armor items and one creative tab under ids in the "camorpher" namespace. Each
 * item field is a BattleArmorItem passed through registerItem, which adds it to the
 * class_7923.field_41178 registry and returns the same instance, so each field holds the
 * registered object. BATTLE_ARMORS_TAB is then registered in class_7923.field_44687 and lists
 * those fields by reference. Nothing is registered until the class is initialized; calling
 * registerModItems (or any static member) triggers that and runs every field initializer in
 * textual order.
 */
package me.wellefen.camorpher.registry;

import me.wellefen.camorpher.caMorpher;
import me.wellefen.camorpher.item.BattleArmorItem;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItems {
    /**
     * The four pieces of a set share one class_1740 constant and one class_1814 constant and
     * differ only in the class_8051 slot constant, which runs field_41934, field_41935,
     * field_41936, field_41937 in that order in every set; a new piece should follow this pattern
     * and get a matching line in the tab entries below.
     */
    public static final class_1792 CIVIL_HELMET = registerItem("civil_helmet", new BattleArmorItem(class_1740.field_7897, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8906)));
    public static final class_1792 CIVIL_CHESTPLATE = registerItem("civil_chestplate", new BattleArmorItem(class_1740.field_7897, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8906)));
    public static final class_1792 CIVIL_PANTS = registerItem("civil_pants", new BattleArmorItem(class_1740.field_7897, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8906)));
    public static final class_1792 CIVIL_BOOTS = registerItem("civil_boots", new BattleArmorItem(class_1740.field_7897, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8906)));

    /**
     * The homemade set swaps in class_1740.field_7887 and class_1814.field_8907; the name string
     * becomes the id path, so "homemade_boots" is registered as camorpher:homemade_boots.
     */
    public static final class_1792 HOMEMADE_HELMET = registerItem("homemade_helmet", new BattleArmorItem(class_1740.field_7887, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
    public static final class_1792 HOMEMADE_CHESTPLATE = registerItem("homemade_chestplate", new BattleArmorItem(class_1740.field_7887, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
    public static final class_1792 HOMEMADE_PANTS = registerItem("homemade_pants", new BattleArmorItem(class_1740.field_7887, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
    public static final class_1792 HOMEMADE_BOOTS = registerItem("homemade_boots", new BattleArmorItem(class_1740.field_7887, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));

    /**
     * The police set uses class_1740.field_7892 and class_1814.field_8903 with the same slot order
     * and settings chain.
     */
    public static final class_1792 POLICE_HELMET = registerItem("police_helmet", new BattleArmorItem(class_1740.field_7892, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));
    public static final class_1792 POLICE_CHESTPLATE = registerItem("police_chestplate", new BattleArmorItem(class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));
    public static final class_1792 POLICE_PANTS = registerItem("police_pants", new BattleArmorItem(class_1740.field_7892, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));
    public static final class_1792 POLICE_BOOTS = registerItem("police_boots", new BattleArmorItem(class_1740.field_7892, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));

    /**
     * The swat set uses class_1740.field_7889 and class_1814.field_8904 with the same slot order
     * and settings chain.
     */
    public static final class_1792 SWAT_HELMET = registerItem("swat_helmet", new BattleArmorItem(class_1740.field_7889, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
    public static final class_1792 SWAT_CHESTPLATE = registerItem("swat_chestplate", new BattleArmorItem(class_1740.field_7889, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
    public static final class_1792 SWAT_PANTS = registerItem("swat_pants", new BattleArmorItem(class_1740.field_7889, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
    public static final class_1792 SWAT_BOOTS = registerItem("swat_boots", new BattleArmorItem(class_1740.field_7889, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));

    /**
     * Declared after all sixteen items, so they are registered first; the icon supplier and the
     * entries callback read the item fields only when invoked, by which time the fields are set.
     * The translation key supplies the tab's title text.
     */
    public static final class_1761 BATTLE_ARMORS_TAB = class_2378.method_10230(class_7923.field_44687,
            class_2960.method_60655("camorpher", "battle_armors"),
            FabricItemGroup.builder()
                    .method_47321(class_2561.method_43471("itemGroup.camorpher.battle_armors"))
                    .method_47320(() -> new class_1799(ModItems.CIVIL_HELMET))
                    .method_47317((displayContext, entries) -> {
                        // Items appear in the tab in this order; an item registered above but
                        // missing from this list still exists but is not shown in the tab.
                        entries.method_45421(CIVIL_HELMET);
                        entries.method_45421(CIVIL_CHESTPLATE);
                        entries.method_45421(CIVIL_PANTS);
                        entries.method_45421(CIVIL_BOOTS);
                        entries.method_45421(HOMEMADE_HELMET);
                        entries.method_45421(HOMEMADE_CHESTPLATE);
                        entries.method_45421(HOMEMADE_PANTS);
                        entries.method_45421(HOMEMADE_BOOTS);
                        entries.method_45421(POLICE_HELMET);
                        entries.method_45421(POLICE_CHESTPLATE);
                        entries.method_45421(POLICE_PANTS);
                        entries.method_45421(POLICE_BOOTS);
                        entries.method_45421(SWAT_HELMET);
                        entries.method_45421(SWAT_CHESTPLATE);
                        entries.method_45421(SWAT_PANTS);
                        entries.method_45421(SWAT_BOOTS);
                    }).method_47324());

    /**
     * Builds the id camorpher:<name> and returns the item it was given, which lets each field
     * initializer register and assign in one expression.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("camorpher", name), item);
    }

    /**
     * The body only logs; the call's effect is forcing class initialization, which performs every
     * registration above at that moment if it has not already happened.
     */
    public static void registerModItems() {
        caMorpher.LOGGER.info("Registering Mod Items for caMorpher");
    }
}
