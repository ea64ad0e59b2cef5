// Stand-in for Minecraft's ArmorMaterial (intermediary class_1741): defence per armor type.
package net.minecraft;

import java.util.Map;

public record class_1741(Map<class_1738.class_8051, Integer> comp_2299) {
}
