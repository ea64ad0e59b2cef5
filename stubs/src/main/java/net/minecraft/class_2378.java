// Stand-in for Minecraft's Registry (intermediary class_2378): ids to entries, in registration order.
package net.minecraft;

import java.util.*;

public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;

    public class_2378(class_2960 defaultId) { this.defaultId = defaultId; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** The id of an entry (the default id, e.g. minecraft:air for items, when not registered). */
    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

    /** The entry of an id, or the default id's entry. */
    public T method_10223(class_2960 id) { return byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId)); }


    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
