/*
 * Replaces the normal rendering of morphed players: at the head of method_4054 it looks up the
 * player's PlayerMorphData, and when a model name is set it hands the frame to a
 * MorphedPlayerRenderer from SharedRendererManager and cancels the original call. Non-players,
 * unmorphed players, players for which method_7325 is true, re-render passes and morphs without a
 * model name all fall through to the original rendering.
 */
package me.wellefen.camorpher.mixin;

import me.wellefen.camorpher.client.renderer.SharedRendererManager;
import me.wellefen.camorpher.client.renderer.entity.MorphedPlayerRenderer;
import me.wellefen.camorpher.entity.MorphedPlayer;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public class LivingEntityRendererMixin<T extends class_1309> {

	/**
	 * Built once on first use and then shared by every instance of the mixed-in class, so all
	 * renderers from SharedRendererManager get the same context.
	 */
	private static class_5617.class_5618 cachedRenderContext = null;


	private static class_5617.class_5618 getRenderContext() {
		if (cachedRenderContext == null) {
			class_310 mc = class_310.method_1551();
			cachedRenderContext = new class_5617.class_5618(
				mc.method_1561(),                    // EntityRenderDispatcher
				mc.method_1480(),                    // ItemRenderer  
				null,                                  // BlockRenderManager
				null,                                  // HeldItemRenderer
				mc.method_1478(),     // ResourceManager
				null,                                 // EntityModelLoader
				mc.field_1772                  // TextRenderer
			);
		}
		return cachedRenderContext;
	}

	@Inject(method = "method_4054", at = @At("HEAD"), cancellable = true)
	public void interceptPlayerRendering(T entity, float entityYaw, float partialTicks, class_4587 poseStack, class_4597 buffer, int packedLight, CallbackInfo ci) {

		if (!(entity instanceof class_1657 player)) {
			return;
		}

		PlayerMorphData morphData = retrieveMorphData(player);

		if (!shouldRenderCustomModel(morphData, player)) {
			return;
		}
		if (morphData.isReRenderer()) {
			return;
		}

		String modelName = morphData.getMorphModel();
		boolean hasValidModel = modelName != null && !modelName.isEmpty();

		if (hasValidModel) {
			MorphedPlayerRenderer renderer = getSharedRenderer(player);
			if (renderer == null) {
				return;
			}

			configureRenderer(renderer, player, modelName);
			
			renderer.method_3936(
				player,
				entityYaw, 
				partialTicks, 
				poseStack, 
				buffer, 
				packedLight
			);
			
			// Cancelling only here means the original rendering is skipped just when method_3936
			// has been called; a null renderer or missing model name returns earlier and keeps the
			// normal render.
			ci.cancel();
		}
	}


	private PlayerMorphData retrieveMorphData(class_1657 player) {
		String playerName = player.method_5477().getString();
		
		// A morphed entry found by name wins and is also stored on the player with set, so later
		// get(player) calls see it; otherwise the data attached to the player is used.
		PlayerMorphData byNameData = PlayerMorphData.getByName(playerName);
		if (byNameData != null && byNameData.isMorphed()) {
			PlayerMorphData.set(player, byNameData);
			return byNameData;
		}

		return PlayerMorphData.get(player);
	}

	private boolean shouldRenderCustomModel(PlayerMorphData morphData, class_1657 player) {
		return morphData.isMorphed() && !player.method_7325();
	}


	private MorphedPlayerRenderer getSharedRenderer(class_1657 player) {
		return SharedRendererManager.getOrCreateRenderer(player, getRenderContext());
	}


	private void configureRenderer(MorphedPlayerRenderer renderer, class_1657 player, String modelName) {
		// The renderer comes from a shared manager and may be reused, so the player references and
		// the animatable's renderer are set again on every call before drawing.
		renderer.setPlayerEntity(player);
		renderer.setRenderingPlayer(player);
		
		MorphedPlayer morphedPlayer = renderer.getAnimatable();
		morphedPlayer.setRenderer(renderer, player);

		if (player instanceof class_742) {
			// The skin texture is only set for class_742 players; if reading it throws, the
			// animatable keeps whatever texture it had.
			try {
				class_742 clientPlayer = (class_742) player;
				class_8685 skin = clientPlayer.method_52814();
				morphedPlayer.setPlayerTexture(skin.comp_1626());
			} catch (Exception e) {

			}
		}
	}
}
