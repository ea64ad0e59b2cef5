/*
 * Picks an animation name for a model and an action. It reads the keys of the model's animation
 * JSON resource and matches them against ordered preference lists. getDefaultAnimation fetches the
 * key list through getModelAnimations, which loads it once via getOriginalAnimations and caches
 * it. getDefaultAnimationFromList then maps the action to a preference list that findBestAnimation
 * resolves. The cache is one static map keyed by model name plus an optional custom file, so an
 * edited resource is read again only after clearCache or reloadModel drops its key.
 */
package me.wellefen.camorpher.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.wellefen.camorpher.caMorpher;

public class DefaultAnimationManager {
    
    /**
     * Keys are "model" or "model:customFile"; each value is the list of animation names found for
     * that key, or the four fallback names when none were found.
     */
    private static final Map<String, List<String>> modelAnimations = new Object2ObjectOpenHashMap<>();

    
    /**
     * Same as the three-argument form with no custom animation file, so it shares the cache entry
     * of the bare model name.
     */
    public static String getDefaultAnimation(String modelName, String action) {
        return getDefaultAnimation(modelName, action, null);
    }

    /**
     * Returns the first preference, in the order given, that the list contains, and otherwise the
     * list's first element. Example: list ["attack", "walk"] with preferences "move.walk", "walk"
     * returns "walk"; list ["attack"] with the same preferences returns "attack".
     */
    private static String findBestAnimation(List<String> animations, String... preferences) {
        for (String preference : preferences) {
            if (animations.contains(preference)) {
                return preference;
            }
        }
        // Lists reaching this method through getDefaultAnimation come from getModelAnimations and
        // are never empty, so null is not returned on that path.
        return animations.isEmpty() ? null : animations.get(0);
    }

    
    private static List<String> getModelAnimations(String modelName, String customAnimationFile) {
        // Example: model "fox" with file "fox_extra" gives "fox:fox_extra"; a null or empty file
        // gives "fox", the same key the two-argument getDefaultAnimation uses.
        String cacheKey = modelName + (customAnimationFile != null && !customAnimationFile.isEmpty() ? ":" + customAnimationFile : "");
        
        if (modelAnimations.containsKey(cacheKey)) {
            return modelAnimations.get(cacheKey);
        }

        // On a miss the resource is read once and the result is cached, fallback included, so a
        // file that is absent is not looked up again until its key is cleared.
        List<String> realAnimations = getOriginalAnimations(modelName, customAnimationFile);
        // When no names are found, four common names are added so that the preference lists in
        // getDefaultAnimationFromList still find an idle, walk, running and swimming entry.
        if (realAnimations.isEmpty()) {
            realAnimations.add("misc.idle");
            realAnimations.add("move.walk");
            realAnimations.add("move.running");
            realAnimations.add("move.swimming");
        }

        modelAnimations.put(cacheKey, realAnimations);
        
        
        return realAnimations;
    }
    
    /**
     * Returns the keys of the top-level "animations" object in the order Gson's keySet yields
     * them; a missing resource or missing "animations" key leaves the list empty.
     */
    private static List<String> getOriginalAnimations(String modelName, String customAnimationFile) {
        List<String> animations = new ObjectArrayList<>();
        
        try {
            
            String animationFileName = modelName;
            
            // A non-empty custom file wins; otherwise the four player model names share one file,
            // and any other model uses its own name.
            if (customAnimationFile != null && !customAnimationFile.isEmpty()) {
                animationFileName = customAnimationFile;
            } else if (modelName != null && (modelName.equals("player_wide") || modelName.equals("player_slim") || 
                                           modelName.equals("fsar") || modelName.equals("msar"))) {
                animationFileName = "player_animations";
            }

            // Example: model "player_slim" with no custom file resolves to
            // assets/camorpher/animations/entity/player_animations.animation.json, looked up
            // through caMorpher's class loader.
            String animationPath = "assets/camorpher/animations/entity/" + animationFileName + ".animation.json";
            InputStream inputStream = caMorpher.class.getClassLoader().getResourceAsStream(animationPath);
            
            // A resource that is not found gives null here, and the empty list is returned.
            if (inputStream != null) {
                String jsonContent = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                inputStream.close();

                // Only IOException is caught below, so text that does not parse as a JSON object
                // throws its runtime exception to the caller.
                JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();
                
                if (jsonObject.has("animations")) {
                    JsonObject animationsObject = jsonObject.getAsJsonObject("animations");
                    Set<String> animationNames = animationsObject.keySet();
                    
                    animations.addAll(animationNames);
                }
            }
            
        } catch (IOException e) {
        }
        
        return animations;
    }
    
    /**
     * The name list is cached per model and file, while the action is matched again on every call.
     */
    public static String getDefaultAnimation(String modelName, String action, String customAnimationFile) {
        List<String> availableAnimations = getModelAnimations(modelName, customAnimationFile);
        return getDefaultAnimationFromList(availableAnimations, action);
    }

    private static String getDefaultAnimationFromList(List<String> availableAnimations, String action) {
        // A null action throws NullPointerException from the string switch. Each case lists the
        // exact name first, then looser spellings, then "misc.idle"; if none of them exist,
        // findBestAnimation returns the first name in the list.
        return switch (action) {
            case "idle" -> findBestAnimation(availableAnimations, "misc.idle", "idle");
            case "walk" -> findBestAnimation(availableAnimations, "move.walk", "walk", "misc.idle");
            case "running", "run" -> findBestAnimation(availableAnimations, "move.running", "running", "run", "misc.idle");
            case "swimming_idle" -> findBestAnimation(availableAnimations, "swimming_idle", "swimming.idle", "swimming", "misc.idle");
            case "swimming_walk" -> findBestAnimation(availableAnimations, "swimming_walk", "swimming.walk", "swimming", "misc.idle");
            case "swimming", "swim" -> findBestAnimation(availableAnimations, "swimming", "swim", "misc.idle");
            case "sit" -> findBestAnimation(availableAnimations, "sit", "misc.idle");
            case "sneaking_idle" -> findBestAnimation(availableAnimations, "sneaking_idle", "sneaking.idle", "sneaking", "misc.idle");
            case "sneaking_walk" -> findBestAnimation(availableAnimations, "sneaking_walk", "sneaking.walk", "sneaking", "walk", "misc.idle");
            case "shield_rightArm" -> findBestAnimation(availableAnimations, "shield_rightArm", "misc.idle");
            case "shield_leftArm" -> findBestAnimation(availableAnimations, "shield_leftArm", "misc.idle");
            case "bow_rightArm" -> findBestAnimation(availableAnimations, "bow_rightArm", "misc.idle");
            case "bow_leftArm" -> findBestAnimation(availableAnimations, "bow_leftArm", "misc.idle");
            case "elytras" -> findBestAnimation(availableAnimations, "elytras", "misc.idle");
            case "hold_rightArm" -> findBestAnimation(availableAnimations, "hold_rightArm", "misc.idle");
            case "hold_leftArm" -> findBestAnimation(availableAnimations, "hold_leftArm", "misc.idle");
            case "hold_all_arms" -> findBestAnimation(availableAnimations, "hold_all_arms", "misc.idle");
            case "trident_rightArm" -> findBestAnimation(availableAnimations, "trident_rightArm", "misc.idle");
            case "trident_leftArm" -> findBestAnimation(availableAnimations, "trident_leftArm", "misc.idle");
            case "eat_rightArm" -> findBestAnimation(availableAnimations, "eat_rightArm", "misc.idle");
            case "eat_leftArm" -> findBestAnimation(availableAnimations, "eat_leftArm", "misc.idle");
            case "swing_rightArm" -> findBestAnimation(availableAnimations, "swing_rightArm", "misc.idle");
            case "swing_leftArm" -> findBestAnimation(availableAnimations, "swing_leftArm", "misc.idle");
            // Unknown actions return "misc.idle" without checking the list, so the name may not
            // exist in the model's file.
            default -> "misc.idle";
        };
    }
    
    public static void clearCache() {
        modelAnimations.clear();
    }
    
    /**
     * Drops the entry for the bare model name and every "model:file" entry. Example:
     * reloadModel("fox") removes "fox" and "fox:extra" but keeps "foxy".
     */
    public static void reloadModel(String modelName) {
        Iterator<String> iterator = modelAnimations.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(modelName + ":") || key.equals(modelName)) {
                iterator.remove();
            }
        }
    }
}
