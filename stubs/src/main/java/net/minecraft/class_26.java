// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): saved data of one world, as <dir>/<name>.dat.
package net.minecraft;

import java.nio.file.Path;
import java.util.*;

public class class_26 {
    private final Path dir;
    private final Map<String, class_18> states = new LinkedHashMap<>();

    public class_26(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645 type, String name) {
        return (T) states.computeIfAbsent(name, n -> {
            class_2487 tag = class_2507.read(dir.resolve(n + ".dat"));
            // Loaders and savers get an empty registry lookup here, not the world's registries as
            // in Minecraft.
            return tag != null ? type.loader().apply(tag, class_7225.class_7874.EMPTY) : type.constructor().get();
        });
    }

    public void save() {
        states.forEach((name, s) -> {
            if (!s.method_79()) return;
            class_2507.write(s.method_75(new class_2487(), class_7225.class_7874.EMPTY), dir.resolve(name + ".dat"));
            s.method_78(false);
        });
    }
}
