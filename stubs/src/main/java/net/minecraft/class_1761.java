// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab with a title, an icon and its entries.
package net.minecraft;

import java.util.*;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 title;
    private final Supplier<class_1799> icon;
    private final class_7914 collector;

    class_1761(class_7913 b) { title = b.title; icon = b.icon; collector = b.collector; }

    public class_2561 method_7737() { return title; }

    /** Host: the stacks the tab shows, collected now as when the creative tab is opened. */
    public List<class_1799> standin_entries() {
        List<class_1799> out = new ArrayList<>();
        // Always collected with the flag false; vanilla's context also carries enabled features
        // and a registry lookup.
        collector.accept(new class_8128(false), out::add);
        return out;
    }

    // Stand-in for ItemGroup.DisplayContext.
    public record class_8128(boolean comp_1252) {}

    // Stand-in for ItemGroup.Entries.
    public interface class_7704 {
        void standin_add(class_1799 stack);
        default void method_45421(class_1792 item) { standin_add(new class_1799(item)); }
    }

    // Stand-in for ItemGroup.EntryCollector.
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    // Stand-in for ItemGroup.Builder.
    public static class class_7913 {
        private class_2561 title = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 collector = (c, e) -> {};

        public class_7913 method_47321(class_2561 t) { title = t; return this; }
        public class_7913 method_47320(Supplier<class_1799> i) { icon = i; return this; }
        public class_7913 method_47317(class_7914 c) { collector = c; return this; }
        public class_1761 method_47324() { return new class_1761(this); }
    }
}
