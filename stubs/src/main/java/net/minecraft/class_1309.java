// Stand-in for Minecraft's LivingEntity (intermediary class_1309): equipment, hands and item use.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public boolean field_6252; // handSwinging
    public int field_6279; // handSwingTicks (the host's tick ends the swing at 6)
    public class_1268 field_6266 = class_1268.field_5808; // preferredHand (the swinging hand)
    public class_1306 mainArm = class_1306.field_6183;
    public class_1268 activeHand; // the hand using an item, null when none
    public int itemUseTimeLeft;
    public boolean fallFlying, sleeping;
    public float field_6241, field_6283; // head yaw, body yaw in degrees (GeckoLib stand-in: net head yaw)

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void equip(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }

    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }

    public class_1306 method_6068() { return mainArm; }

    public boolean method_6115() { return activeHand != null; }

    public class_1268 method_6058() { return activeHand != null ? activeHand : class_1268.field_5808; }

    /**
     * Read from the hand on each call; vanilla keeps the stack captured when use began.
     */
    public class_1799 method_6030() { return activeHand != null ? method_5998(activeHand) : class_1799.field_8037; }

    public int method_6014() { return activeHand != null ? itemUseTimeLeft : 0; }

    public boolean method_6128() { return fallFlying; }

    public boolean method_6113() { return sleeping; }
}
