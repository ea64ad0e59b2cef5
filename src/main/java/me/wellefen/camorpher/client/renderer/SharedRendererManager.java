package me.wellefen.camorpher.client.renderer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.wellefen.camorpher.client.renderer.entity.MorphedPlayerRenderer;

import net.minecraft.class_1657;
import net.minecraft.class_5617;

/**
 * Manager to create and reuse MorphedPlayerRenderer instances
 * Keeps one renderer per player UUID to avoid creating new instances repeatedly
 */
public class SharedRendererManager {
   // Cache of renderers by player UUID
   private static final Map<UUID, MorphedPlayerRenderer> rendererCache = new ConcurrentHashMap<>();
   /**
    * Kept apart from rendererCache so the hand renderer and the world renderer of one player are
    * separate instances.
    */
   private static final Map<UUID, MorphedPlayerRenderer> handRendererCache = new ConcurrentHashMap<>();
   
   /**
    * Gets or creates a renderer for a specific player
    */
   public static MorphedPlayerRenderer getOrCreateRenderer(class_1657 player, class_5617.class_5618 context) {
      // The UUID is the cache key, so the renderer outlives the entity object until removeRenderer
      // or clearAll is called.
      UUID playerUuid = player.method_5667();
      // computeIfAbsent builds at most one renderer per UUID; the context is only used on that
      // first call, and later contexts are ignored.
      return rendererCache.computeIfAbsent(playerUuid, uuid -> {
         // Create new renderer for this specific player
         return new MorphedPlayerRenderer(context);
      });
   }
   
   /**
    * Removes the player's renderers from both caches
    */
   public static void removeRenderer(class_1657 player) {
      // Both caches are cleared together so a returning player gets fresh world and hand
      // renderers.
      UUID playerUuid = player.method_5667();
      rendererCache.remove(playerUuid);
      handRendererCache.remove(playerUuid);
   }
   
   /**
    * Clears the complete cache
    */
   public static void clearAll() {
      rendererCache.clear();
      handRendererCache.clear();
   }
   
   /**
    * Gets or creates a hand renderer for a specific player
    */
   public static MorphedPlayerRenderer getOrCreateHandRenderer(class_1657 player, class_5617.class_5618 context) {
      UUID playerUuid = player.method_5667();
      // Same rule as getOrCreateRenderer: the first context passed for a UUID is the one the hand
      // renderer keeps.
      return handRendererCache.computeIfAbsent(playerUuid, uuid -> {
         return new MorphedPlayerRenderer(context);
      });
   }
   
   @Deprecated
   public static MorphedPlayerRenderer getSharedRenderer() {
      // Returns null when empty; otherwise an arbitrary entry, since ConcurrentHashMap has no
      // defined iteration order.
      return rendererCache.isEmpty() ? null : rendererCache.values().iterator().next();
   }
   
   /**
    * Kept callable, but the passed renderer is dropped; lookups go through the per-player caches.
    */
   @Deprecated
   public static void setSharedRenderer(MorphedPlayerRenderer renderer) {
      // No-op as we use individual renderers per player
   }
   
   @Deprecated
   public static MorphedPlayerRenderer getSharedHandRenderer() {
      // Null when empty, else any one cached hand renderer, with no defined choice.
      return handRendererCache.isEmpty() ? null : handRendererCache.values().iterator().next();
   }
   
   @Deprecated
   public static void setSharedHandRenderer(MorphedPlayerRenderer renderer) {
      // No-op as we use individual renderers per player
   }
}
