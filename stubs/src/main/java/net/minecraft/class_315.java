// Stand-in for Minecraft's GameOptions (intermediary class_315): options.txt in the run folder, key:value lines (ForceFabulousGraphicsMixin hooks load/write).
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_315 {
    private final class_7172<class_5365> field_25444 = new class_7172<>(class_5365.field_25428); // graphicsMode
    private final File file;
    private final Map<String, String> lines = new LinkedHashMap<>(); // keys this stand-in does not know are kept

    public class_315(File runDir) {
        this.file = new File(runDir, "options.txt");
        method_1636();
    }

    // getGraphicsMode
    public class_7172<class_5365> method_42534() { return field_25444; }

    // load
    public void method_1636() {
        if (!file.exists()) return;
        try {
            for (String l : Files.readAllLines(file.toPath())) {
                int i = l.indexOf(':');
                if (i > 0) lines.put(l.substring(0, i), l.substring(i + 1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            field_25444.method_41748(class_5365.values()[Integer.parseInt(lines.getOrDefault("graphicsMode", "").trim())]);
        } catch (RuntimeException ignored) { // missing or bad value: the default stays
        }
    }

    // write
    public void method_1640() {
        lines.put("graphicsMode", String.valueOf(field_25444.method_41753().ordinal()));
        List<String> out = new ArrayList<>();
        lines.forEach((k, v) -> out.add(k + ":" + v));
        try {
            Files.write(file.toPath(), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
