/*
 * Stores morph state for each player name as world saved data and moves it between that store and
 * PlayerMorphData. get returns the level's instance for DATA_NAME, created empty or built by load
 * from the "players" compound. Before each write, method_75 calls syncFromMemory to refresh
 * entries from PlayerMorphData's snapshot, then writes only morphed entries. restoreToMemory
 * copies in the other direction; load does not call it, so saved morphs reach PlayerMorphData only
 * after a caller invokes it.
 */
package me.wellefen.camorpher.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public class MorphPlayerSavedData extends class_18 {
    
    private static final String DATA_NAME = "camorpher_player_morphs";
    
    /**
     * Keyed by player name, the same string PlayerMorphData uses, and holding only the fields
     * PlayerMorphEntry carries.
     */
    private final Map<String, PlayerMorphEntry> entries = new ConcurrentHashMap<>();

    public static MorphPlayerSavedData get(class_3218 level) {
        return (MorphPlayerSavedData) level.method_17983().method_17924(
            new class_18.class_8645(
                MorphPlayerSavedData::new,
                MorphPlayerSavedData::load,
                class_4284.field_19212
            ),
            DATA_NAME
        );
    }

    /**
     * Builds a fresh instance and turns each child of "players" into an entry under its tag key;
     * nothing is pushed into PlayerMorphData here.
     */
    public static MorphPlayerSavedData load(class_2487 tag, class_7225.class_7874 provider) {
        MorphPlayerSavedData data = new MorphPlayerSavedData();
        
        class_2487 playersTag = tag.method_10562("players");
        // Each key of the "players" compound is a player name, matching what method_75 writes
        // under that key.
        for (String playerName : playersTag.method_10541()) {
            class_2487 playerTag = playersTag.method_10562(playerName);
            PlayerMorphEntry entry = new PlayerMorphEntry();
            
            entry.isMorphed = playerTag.method_10577("isMorphed");
            entry.morphModel = playerTag.method_10558("morphModel");
            entry.isSlim = playerTag.method_10577("isSlim");
            entry.customAnimationFile = playerTag.method_10558("customAnimationFile");
            
            // Cargar layerNames
            class_2499 layerNamesTag = playerTag.method_10554("layerNames", 8); // 8 = STRING
            for (int i = 0; i < layerNamesTag.size(); i++) {
                entry.layerNames.add(layerNamesTag.method_10608(i));
            }
            
            // Cargar layerTextures
            class_2487 texturesTag = playerTag.method_10562("layerTextures");
            for (String key : texturesTag.method_10541()) {
                entry.layerTextures.put(key, texturesTag.method_10558(key));
            }
            
            data.entries.put(playerName, entry);
        }
        
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        // Sincronizar datos de memoria antes de guardar
        syncFromMemory();
        
        // The compound is rebuilt on each write, so players removed from entries are absent from
        // the new tag.
        class_2487 playersTag = new class_2487();
        
        for (Map.Entry<String, PlayerMorphEntry> mapEntry : entries.entrySet()) {
            PlayerMorphEntry entry = mapEntry.getValue();
            
            // Solo guardar entradas que tengan datos relevantes
            if (!entry.isMorphed) continue;
            
            // Only entries with isMorphed true get this far, so the stored isMorphed value is
            // true.
            class_2487 playerTag = new class_2487();
            playerTag.method_10556("isMorphed", entry.isMorphed);
            playerTag.method_10582("morphModel", entry.morphModel);
            playerTag.method_10556("isSlim", entry.isSlim);
            playerTag.method_10582("customAnimationFile", entry.customAnimationFile);
            
            // Guardar layerNames
            class_2499 layerNamesTag = new class_2499();
            for (String layerName : entry.layerNames) {
                layerNamesTag.add(class_2519.method_23256(layerName));
            }
            playerTag.method_10566("layerNames", layerNamesTag);
            
            // Guardar layerTextures
            class_2487 texturesTag = new class_2487();
            for (Map.Entry<String, String> texEntry : entry.layerTextures.entrySet()) {
                texturesTag.method_10582(texEntry.getKey(), texEntry.getValue());
            }
            playerTag.method_10566("layerTextures", texturesTag);
            
            // The tag key is the player name, which load reads back as the entry key.
            playersTag.method_10566(mapEntry.getKey(), playerTag);
        }
        
        tag.method_10566("players", playersTag);
        
        return tag;
    }

    /**
     * Mirrors PlayerMorphData into entries: each morphed player gets a fresh entry that replaces
     * any old one, and each unmorphed player's entry is removed. Names absent from memory keep the
     * entry they had, so a loaded morph for a player not yet looked up is still written.
     */
    private void syncFromMemory() {
        Map<String, PlayerMorphData> allData = PlayerMorphData.getAllByName();
        
        for (Map.Entry<String, PlayerMorphData> mapEntry : allData.entrySet()) {
            String playerName = mapEntry.getKey();
            PlayerMorphData morphData = mapEntry.getValue();
            
            if (morphData.isMorphed()) {
                PlayerMorphEntry entry = new PlayerMorphEntry();
                entry.isMorphed = true;
                entry.morphModel = morphData.getMorphModel();
                entry.isSlim = morphData.isSlim();
                entry.customAnimationFile = morphData.getCustomAnimationFile();
                // Copies the elements, so later changes in PlayerMorphData do not alter the entry
                // until the next sync.
                entry.layerNames.addAll(morphData.getLayerNames());
                entry.layerTextures.putAll(morphData.getLayerTextures());
                entries.put(playerName, entry);
            } else {
                entries.remove(playerName);
            }
        }
    }

    /**
     * Writes each morphed entry into PlayerMorphData by name, creating data through getByName when
     * needed. modelUnavailable, reRenderer and currentForceAnim are left as they were, since
     * entries do not store them.
     */
    public void restoreToMemory() {
        for (Map.Entry<String, PlayerMorphEntry> mapEntry : entries.entrySet()) {
            String playerName = mapEntry.getKey();
            PlayerMorphEntry entry = mapEntry.getValue();
            
            if (!entry.isMorphed) continue;
            
            PlayerMorphData morphData = PlayerMorphData.getByName(playerName);
            morphData.setMorphed(true);
            morphData.setMorphModel(entry.morphModel);
            morphData.setSlim(entry.isSlim);
            morphData.setCustomAnimationFile(entry.customAnimationFile);
            
            // Restaurar layerNames
            morphData.clearLayerNames();
            // clearLayerNames just above also empties layerTextures, so after these loops only the
            // saved textures remain; addLayerName skips empty or repeated names.
            for (String layerName : entry.layerNames) {
                morphData.addLayerName(layerName);
            }
            
            // Restaurar layerTextures
            for (Map.Entry<String, String> texEntry : entry.layerTextures.entrySet()) {
                // setLayerTexture skips empty layer names and removes the mapping when the saved
                // texture is empty.
                morphData.setLayerTexture(texEntry.getKey(), texEntry.getValue());
            }
        }
    }

    /**
     * Calls the inherited method_80, the same call MorphWorldData makes after each setting change.
     */
    public void markModified() {
        this.method_80();
    }

    /**
     * Save-side copy of the PlayerMorphData fields that are kept: the morph flag, model, slim
     * flag, animation file, layer names and layer textures.
     */
    private static class PlayerMorphEntry {
        boolean isMorphed = false;
        String morphModel = "";
        boolean isSlim = false;
        String customAnimationFile = "";
        List<String> layerNames = new ArrayList<>();
        Map<String, String> layerTextures = new HashMap<>();
    }
}
