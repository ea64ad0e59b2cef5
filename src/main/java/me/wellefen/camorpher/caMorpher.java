package me.wellefen.camorpher;

import me.wellefen.camorpher.command.MorphCommand;
import me.wellefen.camorpher.license.LicenseManager;
import me.wellefen.camorpher.loader.LayerLoader;
import me.wellefen.camorpher.loader.MorphLoader;
import me.wellefen.camorpher.network.ConfigSyncPacket;
import me.wellefen.camorpher.network.NetworkRegistry;
import me.wellefen.camorpher.network.ServerMorphHandler;
import me.wellefen.camorpher.registry.ModItems;
import me.wellefen.camorpher.util.ModConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod class for caMorpher
 * This is the entry point that initializes the mod
 * 
 * caMorpher allows players to transform into custom models with animations
 * and texture layers.
 */
public class caMorpher implements ModInitializer {
	public static final String MOD_ID = "camorpher";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static boolean licenseValid = false;

	/**
	 * Main initialization method called when the mod loads
	 * Registers items, commands, network packets, and loads resources
	 */
	@Override
	public void onInitialize() {
		LOGGER.info("Initializing caMorpher mod...");

		ModItems.registerModItems();

		// The config must be loaded before the join handler below reads isFirstPersonHandEnabled.
		ModConfig.load();

		// Load all available morphs and layers
		MorphLoader.INSTANCE.loadMorphs();
		// Both loaders run during startup, before commands or API calls read their detected lists.
		LayerLoader.INSTANCE.loadLayers();

		// Log detected content
		int morphCount = MorphLoader.INSTANCE.getDetectedMorphs().size();
		int layerCount = LayerLoader.INSTANCE.getDetectedLayers().size();
		LOGGER.info("Detected morphs: " + morphCount);
		LOGGER.info("Detected layers: " + layerCount);

		LicenseManager licenseManager = LicenseManager.getInstance();
		// The result is computed once here; isLicenseValid only returns this cached value.
		licenseValid = licenseManager.validateAndInitialize();

		if (!licenseValid) {
			LOGGER.warn("========================================");
			LOGGER.warn("caMorpher: Invalid or missing license!");
			LOGGER.warn("Morpher will be disabled.");
			LOGGER.warn("========================================");
		}

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// The flag is read when the callback fires; without a valid license no commands are
			// registered, though the network handlers below still are.
			if (licenseValid) {
				MorphCommand.register(dispatcher);
			} else {
				LOGGER.warn("Commands not registered: Invalid license");
			}
		});

		// Register network packets for client-server communication
		NetworkRegistry.registerServerPayloads();
		ServerMorphHandler.register();
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Each joining player is sent the first-person hand setting from the config.
			ServerPlayNetworking.send(handler.field_14140, new ConfigSyncPacket(ModConfig.getInstance().isFirstPersonHandEnabled()));
		});
	}

	/**
	 * Checks if the mod has a valid license
	 * @return true if valid, false otherwise
	 */
	public static boolean isLicenseValid() {
		return licenseValid;
	}

}
