/*
 * Armor item that passes its constructor arguments unchanged to class_1738 and overrides
 * method_7851 to append four lines to the given tooltip list: a translated group name, a line from
 * method_43473, a stats header and a protection line.
 */
package me.wellefen.camorpher.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_6880;

public class BattleArmorItem extends class_1738 {
   public BattleArmorItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 properties) {
      super(material, type, properties);
   }

   @Override
   public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
      tooltip.add(class_2561.method_43471("itemgroup.battleroyale").method_27692(class_124.field_1078));
      
      tooltip.add(class_2561.method_43473());
      tooltip.add(class_2561.method_43471("tooltip.battleroyale.stats.header").method_27692(class_124.field_1065));
      
      // The number comes from the inherited method_7687 and fills the single argument of the
      // protection translation key.
      int protection = this.method_7687();
      tooltip.add(class_2561.method_43469("tooltip.battleroyale.stats.protection", protection).method_27692(class_124.field_1060));
   }
}
