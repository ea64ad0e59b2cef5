// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a holder of a value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** matches: the same value. */
    default boolean method_55838(class_6880<T> other) { return other != null && other.comp_349() == comp_349(); }

    /** of: a direct entry. */
    static <T> class_6880<T> method_40223(T value) { return () -> value; }
}
