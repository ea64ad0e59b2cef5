// Stand-in for Minecraft's Language (intermediary class_2477): en_us texts from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

/**
 * Only en_us is read, once, straight from classpath assets with no resource reload; a missing key
 * gives null, while Minecraft's Language.get returns the key itself.
 */
public final class class_2477 {
    private static Map<String, String> map;

    /** The text for a key, or null if no en_us.json has it. */
    public static synchronized String standin_get(String key) {
        if (map == null) map = load();
        return map.get(key);
    }

    private static Map<String, String> load() {
        Map<String, String> m = new HashMap<>();
        try {
            Enumeration<URL> roots = class_2477.class.getClassLoader().getResources("assets");
            Set<String> files = new LinkedHashSet<>();
            while (roots.hasMoreElements()) {
                URL u = roots.nextElement();
                if (u.getProtocol().equals("file")) {
                    try (Stream<Path> s = Files.list(Paths.get(u.toURI()))) {
                        s.map(p -> p.resolve("lang/en_us.json")).filter(Files::isRegularFile).forEach(p -> files.add(p.toUri().toString()));
                    }
                } else if (u.getProtocol().equals("jar")) {
                    String jar = u.toString().substring(4, u.toString().indexOf("!/"));
                    ((JarURLConnection) u.openConnection()).getJarFile().stream().map(e -> e.getName())
                        .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(n -> files.add("jar:" + jar + "!/" + n));
                }
            }
            for (String f : files)
                try (var r = new InputStreamReader(new URL(f).openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
                }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read en_us.json files", e);
        }
        return m;
    }
}
