/*
 * Saves a player's morph state into its save tag and restores it on load. Saving writes a nested
 * compound under MORPH_DATA_KEY holding the morphed flag, the model name, a list of layer names
 * and the animation file. Loading keeps the morph only if its model is still among MorphLoader's
 * detected morphs, and otherwise resets it. It then stores the result and, on the server, sends it
 * to all clients.
 */
package me.wellefen.camorpher.mixin;

import java.util.List;

import me.wellefen.camorpher.loader.MorphLoader;
import me.wellefen.camorpher.network.MorphPacket;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public class PlayerMixin {
    private static final String MORPH_DATA_KEY = "mrph_morph_data";

    /**
     * Runs at the tail of method_5652, after the vanilla fields are written, and adds one compound
     * entry.
     */
    @Inject(method = "method_5652", at = @At("TAIL"))
    private void saveMorphData(class_2487 tag, CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        PlayerMorphData morphData = PlayerMorphData.get(player);

        class_2487 morphTag = new class_2487();
        morphTag.method_10556("isMorphed", morphData.isMorphed());
        morphTag.method_10582("morphModel", morphData.getMorphModel());

        class_2499 layerList = new class_2499();
        for (String layerName : morphData.getLayerNames()) {
            layerList.add(class_2519.method_23256(layerName));
        }
        morphTag.method_10566("layerNames", layerList);

        morphTag.method_10582("customAnimationFile", morphData.getCustomAnimationFile());

        tag.method_10566(MORPH_DATA_KEY, morphTag);
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void loadMorphData(class_2487 tag, CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;

        // Without the key, the morph data the player already has is left as it is.
        if (!tag.method_10545(MORPH_DATA_KEY)) {
            return;
        }

        class_2487 morphTag = tag.method_10562(MORPH_DATA_KEY);
        PlayerMorphData morphData = PlayerMorphData.get(player);

        // Missing entries read back as an empty string and false, which leads to the reset branch.
        String loadedModel = morphTag.method_10558("morphModel");
        boolean wasMorphed = morphTag.method_10577("isMorphed");

        if (wasMorphed && !loadedModel.isEmpty()) {
            List<String> detectedMorphs = MorphLoader.INSTANCE.getDetectedMorphs();
            // A model that is no longer detected is dropped, so a removed morph is not restored.
            if (!detectedMorphs.contains(loadedModel)) {
                morphData.setMorphed(false);
                morphData.setMorphModel("");
                morphData.clearLayerNames();
            } else {
                morphData.setMorphed(true);
                morphData.setMorphModel(loadedModel);
                // Clearing first makes the loaded list replace the current layers rather than add
                // to them.
                morphData.clearLayerNames();
                // In NBT numbering, 9 is a list tag and 8 a string tag; the single "layerName"
                // string is read only when no list is present.
                if (morphTag.method_10573("layerNames", 9)) {
                    class_2499 layerList = morphTag.method_10554("layerNames", 8);
                    for (int i = 0; i < layerList.size(); i++) {
                        morphData.addLayerName(layerList.method_10608(i));
                    }
                } else if (morphTag.method_10573("layerName", 8)) {
                    String oldLayerName = morphTag.method_10558("layerName");
                    if (!oldLayerName.isEmpty()) {
                        morphData.addLayerName(oldLayerName);
                    }
                }
                // Without the key, the current animation file is kept; the reset branches do not
                // clear it either.
                if (morphTag.method_10573("customAnimationFile", 8)) {
                    morphData.setCustomAnimationFile(morphTag.method_10558("customAnimationFile"));
                }
            }
        } else {
            morphData.setMorphed(false);
            morphData.setMorphModel("");
            morphData.clearLayerNames();
        }

        PlayerMorphData.set(player, morphData);

        // Only a server player sends the packet; on the client the load stops here.
        if (player instanceof class_3222 serverPlayer) {
            MorphPacket packet = new MorphPacket(
                    player.method_5477().getString(),
                    morphData.isMorphed(),
                    morphData.getMorphModel(),
                    morphData.getLayerName(),
                    morphData.getLayerNames(),
                    morphData.getLayerTextures(),
                    morphData.getCustomAnimationFile()
            );
            MorphPacket.sendToAllClients(serverPlayer, packet);
        }
    }
}
