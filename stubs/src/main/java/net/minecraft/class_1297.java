// Stand-in for Minecraft's Entity (intermediary class_1297): the host's base of every entity, with the movement state the host sets.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private static int nextId;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    public class_1937 world;
    public int field_6012; // age in ticks
    public boolean sneaking, sprinting, swimming;
    public class_4050 pose = class_4050.field_18076;
    public class_243 velocity = class_243.field_1353;
    public class_1297 vehicle;
    public float field_5965; // pitch in degrees (read by GeckoLib stand-in for head pitch)

    public float method_36455() { return field_5965; }

    public int method_5628() { return id; }

    public abstract class_2561 method_5477();

    public UUID method_5667() { return uuid; }

    public class_1937 method_37908() { return world; }

    /**
     * Always chunk 0,0 here; vanilla derives it from the entity's position.
     */
    public class_1923 method_31476() { return new class_1923(0, 0); }

    public boolean method_18276() { return sneaking; }

    public class_4050 method_18376() { return pose; }

    public class_243 method_18798() { return velocity; }

    public boolean method_5624() { return sprinting; }

    public boolean method_5681() { return swimming; }

    public class_1297 method_5854() { return vehicle; }

    public boolean method_5687(int level) { return false; }
}
