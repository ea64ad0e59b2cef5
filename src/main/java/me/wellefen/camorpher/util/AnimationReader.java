/*
 * Reads entity animation files from the classpath at
 * assets/camorpher/animations/entity/<name>.animation.json and reports which animations a model
 * has, how long one lasts, whether it loops and whether the file exists. Each lookup picks a file
 * (a given custom file, the shared player_animations file for player_wide, player_slim, fsar and
 * msar, else the model name), opens it through the class loader and parses it with Gson. Answers
 * are kept in four static maps for the life of the class. Callers may use the part of a key after
 * its last dot; the ByCleanName methods map that back to the full JSON key first.
 */
package me.wellefen.camorpher.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class AnimationReader {
    /**
     * Keyed by "model:customFile", with an empty custom part when none is given; the list object
     * itself is stored and returned, so a caller that changes a returned list changes what later
     * calls return.
     */
    private static final Map<String, List<String>> animationsCache = new Object2ObjectOpenHashMap<>();
    /**
     * Keyed by "model:fullAnimationKey" and filled only when the animation and its
     * animation_length are found, so the 2.0 fallback is recomputed by re-reading the file on
     * every call.
     */
    private static final Map<String, Double> lengthCache = new Object2ObjectOpenHashMap<>();
    /**
     * Same keys as lengthCache; a false from a missing file or key is not stored, only a value
     * actually read from "loop".
     */
    private static final Map<String, Boolean> loopCache = new Object2ObjectOpenHashMap<>();
    /**
     * Keyed by the raw model name rather than the resolved file name, and false results are stored
     * too, so a missing file is probed once.
     */
    private static final Map<String, Boolean> fileExistsCache = new Object2ObjectOpenHashMap<>();

    public static List<String> getRealAnimations(String modelName) {
        return getRealAnimations(modelName, null);
    }

    public static List<String> getRealAnimations(String modelName, String customAnimationFile) {
        // A null and an empty custom file both give the key "model:" and both fall back to the
        // model's own file, so sharing the key keeps results consistent.
        String cacheKey = modelName + ":" + (customAnimationFile != null ? customAnimationFile : "");
        if (animationsCache.containsKey(cacheKey)) {
            return animationsCache.get(cacheKey);
        }

        List<String> animations = new ArrayList<>();

        try {
            String animationFileName = modelName;
            if (customAnimationFile != null && !customAnimationFile.isEmpty()) {
                animationFileName = customAnimationFile;
            } else if (modelName != null && (modelName.equals("player_wide") || modelName.equals("player_slim") || modelName.equals("fsar") || modelName.equals("msar"))) {
                animationFileName = "player_animations";
            }

            String animationPath = "assets/camorpher/animations/entity/" + animationFileName + ".animation.json";

            ClassLoader classLoader = AnimationReader.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }

            try (InputStream inputStream = classLoader.getResourceAsStream(animationPath)) {
                if (inputStream != null) {
                    String jsonContent = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                    JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();

                    if (jsonObject.has("animations")) {
                        JsonObject animationsObject = jsonObject.getAsJsonObject("animations");

                        // Gson keeps object keys in file order, so the list follows the file; keys
                        // such as "a.walk" and "b.walk" both clean to "walk" and both are added.
                        for (String animationName : animationsObject.keySet()) {
                            String cleanName = cleanAnimationName(animationName);
                            animations.add(cleanName);
                        }
                    }
                }
            }

            // Reached whether or not the resource exists, so a missing file caches an empty list;
            // an exception skips this line, so the next call retries while this one returns the
            // names gathered before the failure.
            animationsCache.put(cacheKey, animations);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return animations;
    }

    /**
     * Keeps the text after the last dot, e.g. "animation.zombie.walk" splits into three parts and
     * "walk" is returned; a name without a dot comes back unchanged.
     */
    private static String cleanAnimationName(String rawName) {
        if (rawName.contains(".")) {
            String[] parts = rawName.split("\\.");
            return parts[parts.length - 1];
        }
        return rawName;
    }

    public static String getOriginalAnimationName(String modelName, String cleanName) {
        return getOriginalAnimationName(modelName, cleanName, null);
    }

    /**
     * Reads the file on every call, without caching, and returns the first key in file order whose
     * cleaned form equals cleanName, e.g. "walk" finds "animation.zombie.walk". With no match, no
     * file or a parse failure, cleanName is returned unchanged and is then used as a full key by
     * the callers below.
     */
    public static String getOriginalAnimationName(String modelName, String cleanName, String customAnimationFile) {
        try {
            String animationFileName = modelName;
            if (customAnimationFile != null && !customAnimationFile.isEmpty()) {
                animationFileName = customAnimationFile;
            } else if (modelName != null && (modelName.equals("player_wide") || modelName.equals("player_slim") || modelName.equals("fsar") || modelName.equals("msar"))) {
                animationFileName = "player_animations";
            }

            String animationPath = "assets/camorpher/animations/entity/" + animationFileName + ".animation.json";

            ClassLoader classLoader = AnimationReader.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }

            try (InputStream inputStream = classLoader.getResourceAsStream(animationPath)) {
                if (inputStream == null) {
                    return cleanName;
                }

                String jsonContent = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();

                if (!jsonObject.has("animations")) {
                    return cleanName;
                }

                JsonObject animationsObject = jsonObject.getAsJsonObject("animations");

                for (String originalName : animationsObject.keySet()) {
                    if (cleanAnimationName(originalName).equals(cleanName)) {
                        return originalName;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cleanName;
    }

    /**
     * animationName must be the full JSON key; there is no custom-file parameter, so this always
     * reads the model's own file or player_animations, and every missing piece yields 2.0.
     */
    public static double getAnimationLength(String modelName, String animationName) {
        String cacheKey = modelName + ":" + animationName;

        if (lengthCache.containsKey(cacheKey)) {
            return lengthCache.get(cacheKey);
        }

        try {
            String animationFileName = modelName;
            if (modelName != null && (modelName.equals("player_wide") || modelName.equals("player_slim") || modelName.equals("fsar") || modelName.equals("msar"))) {
                animationFileName = "player_animations";
            }

            String animationPath = "assets/camorpher/animations/entity/" + animationFileName + ".animation.json";

            ClassLoader classLoader = AnimationReader.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }

            try (InputStream inputStream = classLoader.getResourceAsStream(animationPath)) {
                if (inputStream == null) {
                    return 2.0;
                }

                String jsonContent = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();

                if (!jsonObject.has("animations")) {
                    return 2.0;
                }

                JsonObject animationsObject = jsonObject.getAsJsonObject("animations");

                if (!animationsObject.has(animationName)) {
                    return 2.0;
                }

                JsonObject animationObject = animationsObject.getAsJsonObject(animationName);

                if (!animationObject.has("animation_length")) {
                    return 2.0;
                }

                // Gson's getAsDouble also parses a numeric string; any other value throws, is
                // caught below, and gives 2.0 without caching.
                double length = animationObject.get("animation_length").getAsDouble();
                lengthCache.put(cacheKey, length);

                return length;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2.0;
    }

    /**
     * On a cache miss this reads the file twice, once to recover the full key and once for the
     * length; the key lookup runs on every call since it is not cached, and it uses the model's
     * default file.
     */
    public static double getAnimationLengthByCleanName(String modelName, String cleanName) {
        String originalName = getOriginalAnimationName(modelName, cleanName);
        return getAnimationLength(modelName, originalName);
    }

    public static boolean hasAnimationFile(String modelName) {
        if (fileExistsCache.containsKey(modelName)) {
            return fileExistsCache.get(modelName);
        }

        String animationFileName = modelName;
        if (modelName != null && (modelName.equals("player_wide") || modelName.equals("player_slim") || modelName.equals("fsar") || modelName.equals("msar"))) {
            animationFileName = "player_animations";
        }

        String animationPath = "assets/camorpher/animations/entity/" + animationFileName + ".animation.json";

        ClassLoader classLoader = AnimationReader.class.getClassLoader();
        if (classLoader == null) {
            classLoader = Thread.currentThread().getContextClassLoader();
        }

        try  (InputStream inputStream = classLoader.getResourceAsStream(animationPath)) {
            boolean exists = inputStream != null;

            // Each raw name gets its own entry, so "fsar" and "msar" are cached separately though
            // both point at the player file.
            fileExistsCache.put(modelName, exists);

            return exists;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isAnimationLoop(String modelName, String animationName) {
        String cacheKey = modelName + ":" + animationName ;

        if (loopCache.containsKey(cacheKey)) {
            return loopCache.get(cacheKey);
        }

        try {
            String animationFileName = modelName;
            if (modelName != null && (modelName.equals("player_wide") || modelName.equals("player_slim") || modelName.equals("fsar") || modelName.equals("msar"))) {
                animationFileName = "player_animations";
            }

            String animationPath = "assets/camorpher/animations/entity/" + animationFileName + ".animation.json";

            ClassLoader classLoader = AnimationReader.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }

            try (InputStream inputStream = classLoader.getResourceAsStream(animationPath)) {
                if (inputStream == null) {
                    return false;
                }

                String jsonContent = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();

                if (!jsonObject.has("animations")) {
                    return false;
                }

                JsonObject animationsObject = jsonObject.getAsJsonObject("animations");

                if (!animationsObject.has(animationName)) {
                    return false;
                }

                JsonObject animationObject = animationsObject.getAsJsonObject(animationName);

                if (!animationObject.has("loop")) {
                    return false;
                }

                // Gson's getAsBoolean turns a string value into true only when it reads "true"
                // ignoring case; a non-primitive value throws and gives an uncached false.
                boolean loop = animationObject.get("loop").getAsBoolean();
                loopCache.put(cacheKey, loop);

                return loop;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same two-step path as getAnimationLengthByCleanName: recover the full key, then read "loop".
     */
    public static boolean isAnimationLoopByCleanName(String modelName, String cleanName) {
        String originalName = getOriginalAnimationName(modelName, cleanName);
        return isAnimationLoop(modelName, originalName);
    }

    /**
     * Gathers model names from the animation folder's file names, then returns each animation as
     * "model:cleanName", e.g. zombie.animation.json holding "animation.zombie.walk" gives
     * "zombie:walk". Names are held in a HashSet, so models come out in no fixed order, while each
     * model's animations keep file order.
     */
    public static List<String> getAllAnimationsFromAllEntities() {
        List<String> allAnimations = new ArrayList<>();

        Set<String> entityNames = new HashSet<>();

        try {
            ClassLoader classLoader = AnimationReader.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }

            URL resourceUrl = classLoader.getResource("assets/camorpher/animations/entity");

            if (resourceUrl != null) {
                // A file URL means the folder exists on disk and is listed directly; a protocol
                // other than file or jar yields no names.
                if (resourceUrl.getProtocol().equals("file")) {
                    Path entityPath = Paths.get(resourceUrl.toURI());
                    if (Files.exists(entityPath)) {
                        try (Stream<Path> files = Files.list(entityPath)) {
                            files.filter(path -> path.toString().endsWith(".animation.json"))
                                    .forEach(path -> {
                                        String fileName = path.getFileName().toString();
                                        // Strips the 15-character ".animation.json" suffix, so
                                        // "zombie.animation.json" gives "zombie".
                                        String entityName = fileName.substring(0, fileName.length() - ".animation.json".length());
                                        entityNames.add(entityName);
                                    });
                        }
                    }
                } else if (resourceUrl.getProtocol().equals("jar")) {
                    // A jar URL path looks like "file:/x/mod.jar!/assets/...". Skipping the 5
                    // characters of "file:" and cutting at "!" leaves the jar's filesystem path.
                    // The path is percent-decoded before it is opened; a literal "+" stays a plus.
                    String jarPath = resourceUrl.getPath().substring(5, resourceUrl.getPath().indexOf("!"));
                    try (JarFile jar = new JarFile(URLDecoder.decode(jarPath.replace("+", "%2B"), "UTF-8"))) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            String name = entry.getName();
                            // A jar lists all entries flat, so this prefix filter picks the
                            // folder; a file in a subfolder also matches and keeps its subpath,
                            // e.g. "sub/z".
                            if (name.startsWith("assets/camorpher/animations/entity/") && name.endsWith(".animation.json")) {
                                String entityName = name.substring("assets/camorpher/animations/entity/".length(),
                                        name.length() - ".animation.json".length());
                                entityNames.add(entityName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A listing failure is only printed; names gathered before it are still processed
            // below.
            e.printStackTrace();
        }

        for (String entityName : entityNames) {
            // Rechecks through the class loader and fills fileExistsCache; a listed name like
            // player_animations passes since it resolves to its own file.
            if (!hasAnimationFile(entityName)) continue;

            List<String> entityAnimations = getRealAnimations(entityName);
            for (String anim : entityAnimations) {
                allAnimations.add(entityName + ":" + anim);
            }
        }

        return allAnimations;
    }
}
