/*
 * Registers the client receivers for morph, animation and config-sync payloads, and applies each
 * one on the client main thread. A morph payload replaces the stored morph data for the named
 * player. It checks any custom animation file against the client's resources, reports the result
 * back with AnimationValidationPacket, and copies the new data onto the local player and the
 * matching world player. When the animation file differs from the previous one, scheduleCacheReset
 * queues a single cache clear and model reload. An atomic flag and a volatile model name let a
 * burst of morph packets collapse into one reset.
 */
package me.wellefen.camorpher.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.wellefen.camorpher.caMorpher;
import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.loader.MorphLoader;
import me.wellefen.camorpher.util.DefaultAnimationManager;
import me.wellefen.camorpher.util.ModConfig;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;

public class ClientMorphHandler {
    /**
     * True while a reset task is queued; compareAndSet in scheduleCacheReset lets only the first
     * request of a burst queue a task.
     */
    private static final AtomicBoolean pendingCacheReset = new AtomicBoolean(false);
    /**
     * Model to reload when the queued task runs; requests that arrive before then overwrite it, so
     * only the latest model is reloaded.
     */
    private static volatile String pendingReloadModel = null;

    public static void register() {
        // Handle morph packets
        ClientPlayNetworking.registerGlobalReceiver(MorphPacket.TYPE, (payload, context) -> {
            // Handle on main thread
            context.client().execute(() -> {
                // The old animation file is captured before the entry is replaced so the later
                // comparison can decide whether a cache reset is needed; a player with no stored
                // data compares against the empty string.
                PlayerMorphData oldMorphData = PlayerMorphData.getByName(payload.getTargetPlayerName());
                String oldAnimationFile = oldMorphData != null ? oldMorphData.getCustomAnimationFile() : "";

                // Apply the morph data
                PlayerMorphData morphData = new PlayerMorphData();
                String modelName = payload.getMorphModel();

                if (payload.isMorphed() && modelName != null && !modelName.isEmpty()) {
                    List<String> detectedMorphs = MorphLoader.INSTANCE.getDetectedMorphs();
                    // For a model this client has not detected, morphData stays an unmodified new
                    // PlayerMorphData, and that is still stored below, replacing whatever the
                    // player had before.
                    if (detectedMorphs.contains(modelName)) {
                        morphData.setMorphed(true);
                        morphData.setMorphModel(modelName);

                        // Clear and set layer names
                        morphData.clearLayerNames();
                        for (String layerName : payload.getLayerNames()) {
                            morphData.addLayerName(layerName);
                        }

                        // Set layer textures
                        for (Map.Entry<String, String> entry : payload.getLayerTextures().entrySet()) {
                            morphData.setLayerTexture(entry.getKey(), entry.getValue());
                        }

                        // Set custom animation file
                        String customAnimationFile = payload.getCustomAnimationFile();
                        if (customAnimationFile != null && !customAnimationFile.isEmpty()) {
                            // Validate animation file exists
                            if (!isAnimationFileValid(customAnimationFile)) {
                                // The chat warning and the failure report both need the local
                                // player; without one the file is still cleared but nothing is
                                // sent.
                                if (context.client().field_1724 != null) {
                                    class_5250 warningMessage = class_2561.method_43470(
                                            "Warning: Animation file '" + customAnimationFile + "' is invalid or cannot be loaded. Using default animations."
                                    ).method_27692(class_124.field_1054);
                                    context.client().field_1724.method_43496(warningMessage);
                                    // Reported under the local player's name, which also becomes
                                    // the executor through the three-argument overload, because
                                    // this client is the one that failed to load the file.
                                    AnimationValidationPacket.sendToServer(
                                            context.client().field_1724.method_5477().getString(),
                                            customAnimationFile,
                                            false);
                                }
                                // An invalid file is stored as empty so the morph falls back to
                                // default animations.
                                customAnimationFile = "";
                            }
                            // Report successful validation to the server
                            else if (context.client().field_1724 != null) {
                                AnimationValidationPacket.sendToServer(
                                        context.client().field_1724.method_5477().getString(),
                                        customAnimationFile,
                                        true);
                            }
                        } else {
                            customAnimationFile = "";
                        }

                        morphData.setCustomAnimationFile(customAnimationFile);

                        // Compares the normalised values, e.g. an old "" and a new invalid "dance"
                        // become "" and "", so no reset is scheduled; only a real change of
                        // effective file triggers one.
                        if (!customAnimationFile.equals(oldAnimationFile)) {
                            scheduleCacheReset(modelName);
                        }
                    }
                } else {
                    // Covers unmorphing and a morph request with a null or empty model name; layer
                    // textures and the animation file are not set on this path.
                    morphData.setMorphed(false);
                    morphData.setMorphModel("");
                    morphData.clearLayerNames();
                }

                // Update the PlayerMorphData entry
                PlayerMorphData.setByName(payload.getTargetPlayerName(), morphData);

                // If this is the local player, also update attachment for consistency
                if (context.client().field_1724 != null &&
                    context.client().field_1724.method_5477().getString().equals(payload.getTargetPlayerName())) {
                    PlayerMorphData.set(context.client().field_1724, morphData);
                }

                // Find the target player and update their attachment
                class_310 mc = class_310.method_1551();
                if (mc != null && mc.field_1687 != null) {
                    // Linear scan matching by exact name; the first match wins, and a target not
                    // loaded in the world only gets the name-keyed entry.
                    for (class_1657 worldPlayer : mc.field_1687.method_18456()) {
                        if (worldPlayer.method_5477().getString().equals(payload.getTargetPlayerName())) {
                            PlayerMorphData.set(worldPlayer, morphData);
                            break;
                        }
                    }
                }
            });
        });

        // Handle animation packets
        ClientPlayNetworking.registerGlobalReceiver(AnimationPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Looked up before branching; null when no morph data exists for this name, in
                // which case playback still changes but no forced animation is recorded.
                PlayerMorphData morphData = PlayerMorphData.getByName(payload.getPlayerName());

                // The literal name "stop" stops playback instead of being looked up as an
                // animation.
                if ("stop".equals(payload.getAnimationName())) {
                    MorphAnimationController.stopAnimation(payload.getPlayerName());
                    if (morphData != null) {
                        morphData.clearCurrentForceAnim();
                    }
                } else {
                    MorphAnimationController.playAnimation(
                            payload.getPlayerName(),
                            payload.getAnimationName(),
                            payload.isLoop()
                    );

                    if (morphData != null) {
                        String originalAnimName = payload.getAnimationName();
                        String cleanName = originalAnimName;
                        // Keeps only the text after the last dot, e.g. "animation.model.walk" is
                        // recorded as "walk"; a name without dots is kept unchanged.
                        if (originalAnimName.contains(".")) {
                            String[] parts = originalAnimName.split("\\.");
                            cleanName = parts[parts.length - 1];
                        }

                        morphData.setCurrentForceAnim(cleanName);

                    }
                }
            });
        });

        // Handle config sync packets from server
        ClientPlayNetworking.registerGlobalReceiver(ConfigSyncPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Only the first-person hand setting is synced, and each sync overwrites the local
                // config value.
                ModConfig.getInstance().setFirstPersonHandEnabled(payload.enableFirstPersonHand());
                caMorpher.LOGGER.info("Config synced from server: enableFirstPersonHand = " + payload.enableFirstPersonHand());
            });
        });
    }
    
    /**
     * The task reads pendingReloadModel when it runs, so if a second request arrives before then,
     * e.g. "fox" then "wolf", only "wolf" is reloaded.
     */
    private static void scheduleCacheReset(String modelName) {
        pendingReloadModel = modelName;
        // Only the caller that flips the flag from false to true queues a task; other callers just
        // update the model name.
        if (pendingCacheReset.compareAndSet(false, true)) {
            class_310 mc = class_310.method_1551();
            if (mc != null) {
                mc.execute(() -> {
                    try {
                        String model = pendingReloadModel;
                        DefaultAnimationManager.clearCache();
                        if (model != null && !model.isEmpty()) {
                            DefaultAnimationManager.reloadModel(model);
                        }
                    } finally {
                        // Done in finally so the flag is released even when clearing or reloading
                        // throws; otherwise every later reset request would be ignored.
                        pendingCacheReset.set(false);
                        pendingReloadModel = null;
                    }
                });
            } else {
                // No client instance; just reset the flag
                pendingCacheReset.set(false);
            }
        }
    }
    /**
     * Builds camorpher:animations/entity/<name>.animation.json, e.g. "dance" becomes
     * animations/entity/dance.animation.json, and treats the file as valid only when the lookup
     * returns a present result.
     */
    private static boolean isAnimationFileValid(String animationFile) {
        try {
            class_2960 animationLocation = class_2960.method_60655("camorpher",
                "animations/entity/" + animationFile + ".animation.json");

            // Check if the animation file exists using the resource manager
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1478() == null) {
                return false;
            }

            return mc.method_1478().method_14486(animationLocation).isPresent();
        } catch (Exception e) {
            // Any exception during lookup counts as invalid, so a bad name cannot escape into the
            // morph packet receiver.
            return false;
        }
    }
}
