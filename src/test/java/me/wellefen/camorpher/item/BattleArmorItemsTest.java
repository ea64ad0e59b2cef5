/*
 * Checks the mod's battle armour items as players see them: the creative tab's sixteen entries in
 * set-then-piece order, each stack's name colour, and the tooltip lines for group, stats,
 * protection and rarity. Styled text is compared as tags such as <green>…</green>. tab() starts
 * the shared host first so that the items exist.
 */
package me.wellefen.camorpher.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import me.wellefen.camorpher.TestWorld;
import me.wellefen.camorpher.registry.ModItems;

import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class BattleArmorItemsTest {
    /**
     * Four sets by four pieces give the sixteen tab entries, listed set by set, so civil_helmet
     * comes first and swat_boots last.
     */
    static final String[] SETS = {"civil", "homemade", "police", "swat"}, PIECES = {"helmet", "chestplate", "pants", "boots"};

    /** The mod's tab (its entries are collected as the creative inventory does when it is shown). */
    static class_1761 tab() {
        TestWorld.host(); // the mod's entry point registers the items and the tab
        return class_7923.field_44687.method_10223(class_2960.method_60655("camorpher", "battle_armors"));
    }

    static List<String> tooltip(class_1799 stack) {
        List<String> lines = new ArrayList<>();
        // Each tooltip line is turned into its styled form, so a colour shows as a tag around the
        // text.
        for (class_2561 t : stack.method_7950(class_1792.class_9635.field_51353, null, class_1836.field_41070)) lines.add(t.standin_styled());
        return lines;
    }

    @Test
    void tabListsTheSixteenItemsInOrderEachRegisteredWithStackSizeOne() {
        assertEquals("Battle Armors", tab().method_7737().getString());
        List<class_1799> stacks = tab().standin_entries();
        List<String> expected = new ArrayList<>(), ids = new ArrayList<>();
        for (String set : SETS) for (String piece : PIECES) expected.add("camorpher:" + set + "_" + piece);
        for (class_1799 stack : stacks) {
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            ids.add(id.toString());
            // Looking the id back up must give the same item object, so each item is registered
            // under exactly that id.
            assertSame(stack.method_7909(), class_7923.field_41178.method_10223(id));
            assertEquals(1, stack.method_7914(), id + " stack size");
        }
        assertEquals(expected, ids);
    }

    @Test
    void tooltipHasGroupStatsProtectionAndRarityLineAndTheNameIsColoured() {
        class_1799 stack = new class_1799(ModItems.HOMEMADE_CHESTPLATE);
        assertEquals("<green>Homemade Chestplate</green>", stack.method_7964().standin_styled());
        // The layout is name, group line, blank, stats header, protection, blank, rarity, which
        // puts protection and rarity at indices 4 and 6, as the next test relies on.
        assertEquals(List.of("<green>Homemade Chestplate</green>", "<blue>Battle Royale</blue>", "", "<gold>Stats:</gold>",
                "<green>Protection: 5</green>", "", "<gray>Rarity: <green>Uncommon</green></gray>"), tooltip(stack));
    }

    @Test
    void eachSetHasItsRarityColourOnNameAndRarityLineAndEachPieceItsProtection() {
        String[][] rarity = {{"gray", "Common"}, {"green", "Uncommon"}, {"blue", "Rare"}, {"dark_purple", "Epic"}};
        // Rows are sets and columns are pieces in PIECES order, e.g. the swat chestplate has
        // protection 8.
        int[][] protection = {{1, 3, 2, 1}, {2, 5, 4, 1}, {2, 6, 5, 2}, {3, 8, 6, 3}};
        List<class_1799> stacks = tab().standin_entries();
        for (int s = 0; s < 4; s++)
            for (int p = 0; p < 4; p++) {
                // Stacks are ordered set by set, so index 4*s+p picks the piece: police pants is
                // s=2, p=2, index 10, protection 5.
                class_1799 stack = stacks.get(4 * s + p);
                String c = rarity[s][0], name = stack.method_7909().method_7848().getString();
                assertEquals("<" + c + ">" + name + "</" + c + ">", stack.method_7964().standin_styled(), name);
                List<String> lines = tooltip(stack);
                assertEquals("<green>Protection: " + protection[s][p] + "</green>", lines.get(4), name);
                assertEquals("<gray>Rarity: <" + c + ">" + rarity[s][1] + "</" + c + "></gray>", lines.get(6), name);
            }
    }

    @Test
    void aBattleArmorItemOfAnotherNamespaceKeepsItsPlainNameAndTooltip() {
        TestWorld.host();
        // Registering under othermod puts a BattleArmorItem outside the mod's namespace.
        class_1792 vest = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("othermod", "items_test_vest"),
                new BattleArmorItem(class_1740.field_7889, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
        class_1799 stack = new class_1799(vest);
        assertEquals("item.othermod.items_test_vest", stack.method_7964().standin_styled());
        // Outside the mod's namespace the name stays the untranslated key without colour, and the
        // tooltip stops after the protection line, with no rarity line.
        assertEquals(List.of("item.othermod.items_test_vest", "<blue>Battle Royale</blue>", "", "<gold>Stats:</gold>", "<green>Protection: 8</green>"), tooltip(stack));
    }
}
