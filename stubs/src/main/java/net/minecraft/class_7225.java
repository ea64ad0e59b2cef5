// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225); class_7874 is the WrapperLookup handed to saved data.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        class_7874 EMPTY = new class_7874() {};
    }
}
