/*
 * Holds morph state for each player and indexes it three ways: by class_1657 object in a weakly
 * keyed map, by the string from method_5477().getString(), and from that string back to the
 * object. get looks up an object first by identity, then by name, and otherwise creates new data
 * registered in all three maps. getByName and setByName work from the name alone and link to an
 * object only once one has been seen. getAllByName returns a snapshot that MorphPlayerSavedData
 * copies when saving, and restoreToMemory fills entries through getByName, so a later get with the
 * same name finds them.
 */
package me.wellefen.camorpher.util;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

public class PlayerMorphData {
    /**
     * Weak keys let an object that is no longer referenced elsewhere drop out; WeakHashMap is
     * unsynchronized, hence the synchronizedMap wrapper.
     */
    private static final Map<class_1657, PlayerMorphData> playerData = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<String, PlayerMorphData> playerDataByName = new ConcurrentHashMap<>();
    private static final Map<String, class_1657> nameToPlayer = new ConcurrentHashMap<>();
    
    private boolean isMorphed = false;
    private String morphModel = "";
    /**
     * Ordered list; index 0 is the name getLayerName reports.
     */
    private List<String> layerNames = new ObjectArrayList<>();
    private Map<String, String> layerTextures = new ConcurrentHashMap<>();
    private boolean modelUnavailable = false;
    private String customAnimationFile = "";
    private boolean reRenderer = false;
    private String currentForceAnim = "";
    /** Whether the morphed skin is slim rather than wide. */
    private boolean isSlim = false;

    public boolean isSlim() { return isSlim; }
    public void setSlim(boolean slim) { this.isSlim = slim; }
    
    public boolean isMorphed() { return isMorphed; }
    public void setMorphed(boolean morphed) { isMorphed = morphed; }
    
    public String getMorphModel() { return morphModel; }
    public void setMorphModel(String model) { morphModel = model; }
    
    /**
     * Returns the field itself, so callers that change it bypass the null, empty and duplicate
     * checks of addLayerName.
     */
    public List<String> getLayerNames() {
        return layerNames;
    }
    
    /**
     * Null, empty and already present names are ignored, so the list holds no duplicates when
     * filled through this method.
     */
    public void addLayerName(String layerName) {
        if (layerName != null && !layerName.isEmpty() && !layerNames.contains(layerName)) {
            layerNames.add(layerName);
        }
    }
    
    /**
     * Also drops that layer's texture, so removing a layer here leaves no texture behind for it.
     */
    public void removeLayerName(String layerName) {
        layerNames.remove(layerName);
        layerTextures.remove(layerName);
    }
    
    public void clearLayerNames() {
        layerNames.clear();
        layerTextures.clear();
    }
    
    /**
     * Returns "" rather than null when no layer is set.
     */
    public String getLayerName() {
        return layerNames.isEmpty() ? "" : layerNames.get(0);
    }
    
    /**
     * Replaces all names with at most one; layerTextures is not touched, so textures for earlier
     * names remain.
     */
    public void setLayerName(String layerName) {
        layerNames.clear();
        if (layerName != null && !layerName.isEmpty()) {
            layerNames.add(layerName);
        }
    }
    
    public static PlayerMorphData get(class_1657 player) {
        // The name string is the second key, which lets data outlive a class_1657 object: a new
        // object with the same name is linked to the existing data below.
        String name = player.method_5477().getString();
        
        PlayerMorphData data = playerData.get(player);
        if (data != null) {
            return data;
        }

        // Found only by name: the new object is registered in the other two maps, so the next
        // lookup takes the first branch.
        data = playerDataByName.get(name);
        if (data != null) {
            playerData.put(player, data);
            nameToPlayer.put(name, player);
            return data;
        }
        
        PlayerMorphData newData = new PlayerMorphData();
        playerData.put(player, newData);
        playerDataByName.put(name, newData);
        nameToPlayer.put(name, player);
        return newData;
    }
    
    public static PlayerMorphData getByName(String playerName) {
        // Creates and stores data under the name with no object attached; get links it once an
        // object with that name is passed in.
        return playerDataByName.computeIfAbsent(playerName, n -> new PlayerMorphData());
    }
    
    public static void set(class_1657 player, PlayerMorphData data) {
        String playerName = player.method_5477().getString();
        playerData.put(player, data);
        playerDataByName.put(playerName, data);
        nameToPlayer.put(playerName, player);
    }
    
    /**
     * Updates the object map only when nameToPlayer already knows an object for this name.
     */
    public static void setByName(String playerName, PlayerMorphData data) {
        playerDataByName.put(playerName, data);
        class_1657 player = nameToPlayer.get(playerName);
        if (player != null) {
            playerData.put(player, data);
        }
    }
    
    public static void removePlayer(class_1657 player) {
        String playerName = player.method_5477().getString();
        playerData.remove(player);
        playerDataByName.remove(playerName);
        nameToPlayer.remove(playerName);
    }
    
    public static void clearAllMorphs() {
        playerData.clear();
        playerDataByName.clear();
        nameToPlayer.clear();
    }

    public static Map<String, PlayerMorphData> getAllByName() {
        // Returns a copy, so callers iterate a snapshot while the live map keeps changing.
        return new ConcurrentHashMap<>(playerDataByName);
    }
    
    public boolean isModelUnavailable() {
        return modelUnavailable;
    }
    
    public void setModelUnavailable(boolean unavailable) {
        this.modelUnavailable = unavailable;
    }
    
    public String getCustomAnimationFile() {
        return customAnimationFile;
    }
    
    public void setCustomAnimationFile(String animationFile) {
        this.customAnimationFile = animationFile != null ? animationFile : "";
    }
    
    public boolean isReRenderer() {
        return reRenderer;
    }
    
    public void setReRenderer(boolean reRenderer) {
        this.reRenderer = reRenderer;
    }
    
    /**
     * A null or empty texture removes the mapping; a null or empty layer name changes nothing.
     */
    public void setLayerTexture(String layerName, String textureName) {
        if (layerName != null && !layerName.isEmpty()) {
            if (textureName != null && !textureName.isEmpty()) {
                layerTextures.put(layerName, textureName);
            } else {
                layerTextures.remove(layerName);
            }
        }
    }
    
    public String getLayerTexture(String layerName) {
        return layerTextures.get(layerName);
    }
    
    /**
     * Returns a copy; changes made to it do not reach this object.
     */
    public Map<String, String> getLayerTextures() {
        return new ConcurrentHashMap<>(layerTextures);
    }
    
    public String getCurrentForceAnim() {
        // Never returns null; the setter below also stores "" in place of null.
        return currentForceAnim != null ? currentForceAnim : "";
    }
    
    public void setCurrentForceAnim(String animationName) {
        this.currentForceAnim = animationName != null ? animationName : "";
    }
    
    public void clearCurrentForceAnim() {
        this.currentForceAnim = "";
    }
}
