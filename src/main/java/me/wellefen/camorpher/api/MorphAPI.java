package me.wellefen.camorpher.api;

import java.util.List;

import me.wellefen.camorpher.loader.LayerLoader;
import me.wellefen.camorpher.loader.MorphLoader;
import me.wellefen.camorpher.network.AnimationPacket;
import me.wellefen.camorpher.network.MorphPacket;
import me.wellefen.camorpher.network.ServerMorphHandler;
import me.wellefen.camorpher.util.AnimationReader;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_3222;

/**
 * Public API for caMorpher mod
 * Provides methods for external mods and addons to interact with the morph system
 * All methods require server-side execution
 */
public class MorphAPI {

    /**
     * Morphs a player into the specified model
     * Validates that the morph exists before applying
     * 
     * @param player the player to morph
     * @param modelName the name of the morph model
     * @return true if morph was applied successfully, false otherwise
     */
    public static boolean morphPlayer(class_3222 player, String modelName) {
        // Null or empty names are rejected before the lookup, so an empty model name can never
        // become the active morph.
        if (modelName == null || modelName.isEmpty()) {
            return false;
        }
        
        // Verify the morph exists in loaded morphs
        List<String> detectedMorphs = MorphLoader.INSTANCE.getDetectedMorphs();
        // Only names from MorphLoader's detected list are accepted, and the match is exact.
        if (!detectedMorphs.contains(modelName)) {
            return false;
        }
        
        // Get the player's morph data
        PlayerMorphData morphData = PlayerMorphData.get(player);
        // Only the flag and model change; layers, layer textures and the custom animation file
        // carried by this data are kept and sent in the packet below.
        morphData.setMorphed(true);
        morphData.setMorphModel(modelName);
        
        // Every mutating method here follows the same order: get the data, change it, store it,
        // then broadcast.
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the morph change
        MorphPacket packet = new MorphPacket(
                player.method_5477().getString(),
                true,
                modelName,
                morphData.getLayerName(),
                morphData.getLayerNames(),
                morphData.getLayerTextures(),
                morphData.getCustomAnimationFile()
        );
        
        // The packet carries the whole current state, not only the model change.
        MorphPacket.sendToAllClients(player, packet);
        return true;
    }
    
    /**
     * Removes the morph from a player
     * Clears all layers and returns player to normal form
     * 
     * @param player the player to unmorph
     * @return true if unmorph was successful, false if player wasn't morphed
     */
    public static boolean unmorphPlayer(class_3222 player) {
        // Returns false both when no data exists and when the player is already in normal form.
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Clear all morph data
        morphData.setMorphed(false);
        // The model is reset to an empty string rather than null, matching what getMorphModel
        // returns when no data exists.
        morphData.setMorphModel("");
        // Only layer names are cleared; layer textures and the custom animation file stay in the
        // stored data.
        morphData.clearLayerNames();
        
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the morph removal
        MorphPacket packet = new MorphPacket(
                player.method_5477().getString(),
                false,
                ""
        );
        
        // The short packet form sends only the name, the unmorphed flag and an empty model.
        MorphPacket.sendToAllClients(player, packet);
        return true;
    }
    
    /**
     * Plays a custom animation on a morphed player
     * 
     * @param player the morphed player
     * @param animationName the animation to play
     * @param isLoop true to loop the animation continuously
     * @return true if animation was started successfully, false otherwise
     */
    public static boolean playAnimation(class_3222 player, String animationName, boolean isLoop) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Get available animations for this morph
        String modelName = morphData.getMorphModel();
        String customAnimationFile = morphData.getCustomAnimationFile();
        
        // An empty file name is turned into null so AnimationReader receives one value for "unset"
        // whether the stored field is null or empty.
        if (customAnimationFile != null && customAnimationFile.isEmpty()) {
            customAnimationFile = null;
        }
        
        List<String> availableAnimations = AnimationReader.getRealAnimations(modelName, customAnimationFile);
        
        // Unknown names return false before any state is changed or sent.
        if (!availableAnimations.contains(animationName)) {
            return false;
        }
        
        // Get the original animation name
        String originalName = AnimationReader.getOriginalAnimationName(modelName, animationName, customAnimationFile);
        
        // Update morph data with new animation
        morphData.setCurrentForceAnim(animationName);
        // The stored animation is the name the caller passed, while clients receive the name
        // returned by getOriginalAnimationName.
        PlayerMorphData.set(player, morphData);
        
        // Broadcast animation to all clients
        AnimationPacket packet = new AnimationPacket(player.method_5477().getString(), originalName, isLoop);
        ServerMorphHandler.sendAnimationToAllClients(packet, player.field_13995);
        
        return true;
    }
    
    /**
     * Stops the currently playing animation on a player
     * 
     * @param player the player whose animation should stop
     */
    public static void stopAnimation(class_3222 player) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return;
        }
        
        // Clear current animation
        morphData.clearCurrentForceAnim();
        PlayerMorphData.set(player, morphData);
        
        // Broadcast stop command to all clients
        AnimationPacket packet = new AnimationPacket(player.method_5477().getString(), "stop", false);
        // "stop" is sent in place of an animation name, with looping off.
        ServerMorphHandler.sendAnimationToAllClients(packet, player.field_13995);
    }
    
    /**
     * Adds a layer to a morphed player
     * 
     * @param player the morphed player
     * @param layerName the name of the layer to add
     * @return true if layer was added successfully, false otherwise
     */
    public static boolean addLayer(class_3222 player, String layerName) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Verify layer exists
        List<String> availableLayers = LayerLoader.INSTANCE.getDetectedLayers();
        // The layer must be among LayerLoader's detected layers.
        if (!availableLayers.contains(layerName)) {
            return false;
        }
        
        // Check if layer already exists
        if (morphData.getLayerNames().contains(layerName)) {
            // Duplicates are rejected, so each layer name is applied at most once.
            return false;
        }
        
        // Add layer to morph data
        morphData.addLayerName(layerName);
        
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the layer change
        syncMorph(player, morphData);
        
        return true;
    }
    
    /**
     * Removes a layer from a morphed player
     * 
     * @param player the morphed player
     * @param layerName the name of the layer to remove
     * @return true if layer was removed successfully, false otherwise
     */
    public static boolean removeLayer(class_3222 player, String layerName) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Check if layer exists
        if (!morphData.getLayerNames().contains(layerName)) {
            // Removing a layer that is not applied returns false and sends nothing.
            return false;
        }
        
        // Remove layer from morph data
        morphData.removeLayerName(layerName);
        
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the layer change
        syncMorph(player, morphData);
        
        return true;
    }
    
    /**
     * Sets a specific texture for a layer on a morphed player
     * 
     * @param player the morphed player
     * @param layerName the layer to apply the texture to
     * @param textureName the texture to use (must be available for this layer)
     * @return true if texture was set successfully, false otherwise
     */
    public static boolean setLayerTexture(class_3222 player, String layerName, String textureName) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Verify texture exists for this layer
        List<String> availableTextures = LayerLoader.INSTANCE.getAvailableTextures(layerName);
        // Only textures listed for this layer are accepted.
        if (!availableTextures.contains(textureName)) {
            return false;
        }
        
        // Set the layer texture
        morphData.setLayerTexture(layerName, textureName);
        
        // The layer does not need to be applied for its texture to be recorded.
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the texture change
        syncMorph(player, morphData);
        
        return true;
    }
    
    /**
     * Removes all layers from a morphed player
     * 
     * @param player the morphed player
     * @return true if layers were removed successfully, false otherwise
     */
    public static boolean removeAllLayers(class_3222 player) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Clear all layers
        morphData.clearLayerNames();
        
        // A sync is sent even when there were no layers to clear.
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the layer removal
        syncMorph(player, morphData);
        
        return true;
    }
    
    /**
     * Sets a custom animation file for a morphed player
     * 
     * @param player the morphed player
     * @param animationFile the name of the animation file to use
     * @return true if animations were set successfully, false otherwise
     */
    public static boolean setCustomAnimations(class_3222 player, String animationFile) {
        PlayerMorphData morphData = PlayerMorphData.get(player);
        if (morphData == null || !morphData.isMorphed()) {
            return false;
        }
        
        // Set the custom animation file
        morphData.setCustomAnimationFile(animationFile);
        
        // An empty file name stored here is treated as unset by playAnimation.
        PlayerMorphData.set(player, morphData);
        
        // Notify all clients about the animation change
        syncMorph(player, morphData);
        
        return true;
    }
    
    /**
     * Internal helper to sync morph data with all clients
     * 
     * @param player the player whose morph data changed
     * @param morphData the updated morph data
     */
    private static void syncMorph(class_3222 player, PlayerMorphData morphData) {
        // Same full-state packet as morphPlayer, so every change resends every field.
        MorphPacket packet = new MorphPacket(
                player.method_5477().getString(),
                morphData.isMorphed(),
                morphData.getMorphModel(),
                morphData.getLayerName(),
                morphData.getLayerNames(),
                morphData.getLayerTextures(),
                morphData.getCustomAnimationFile()
        );
        
        MorphPacket.sendToAllClients(player, packet);
    }
    
    /**
     * Checks if a player is currently morphed
     * 
     * @param player the player to check
     * @return true if player is morphed, false otherwise
     */
    public static boolean isMorphed(class_3222 player) {
        PlayerMorphData data = PlayerMorphData.get(player);
        // Missing data counts as not morphed.
        return data != null && data.isMorphed();
    }
    
    /**
     * Gets the current morph model name for a player
     * 
     * @param player the player to check
     * @return the morph model name, or empty string if no morph data exists
     */
    public static String getMorphModel(class_3222 player) {
        PlayerMorphData data = PlayerMorphData.get(player);
        return data != null ? data.getMorphModel() : "";
    }
}
