package me.wellefen.camorpher;

import me.wellefen.camorpher.network.ClientMorphHandler;
import me.wellefen.camorpher.network.ConnectionHandler;
import me.wellefen.camorpher.network.NetworkRegistry;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client-side initialization class for caMorpher
 * Registers client-side packet handlers and event listeners
 */
public class caMorpherClient implements ClientModInitializer {

	/**
	 * Client initialization called when the client loads the mod
	 * Sets up packet receivers and connection event listeners
	 */
	@Override
	public void onInitializeClient() {
		// Register client-side packet receivers
		NetworkRegistry.registerClientPayloads();
		// Payload types are registered before the receivers that handle them.
		ClientMorphHandler.register();

		// Register connection event handlers
		ConnectionHandler.register();
	}
}
