// Stand-in for Minecraft's PersistentState (intermediary class_18): saved data with a dirty flag; class_8645 is its Type.
package net.minecraft;

import java.util.function.*;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 lookup);

    public void method_80() { dirty = true; }

    public void method_78(boolean d) { dirty = d; }

    public boolean method_79() { return dirty; }

    // Not generic: the mod builds it as a raw type, which would erase a generic loader's parameters.
    public record class_8645(Supplier<? extends class_18> constructor,
                             BiFunction<class_2487, class_7225.class_7874, ? extends class_18> loader,
                             class_4284 dataFixType) {}
}
