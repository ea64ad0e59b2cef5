package me.wellefen.camorpher.client.animation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;

import me.wellefen.camorpher.util.AnimationReader;
import me.wellefen.camorpher.util.PlayerMorphData;

/**
 * Client-side animation controller for custom player morphs
 * Manages animation state, timing, and playback for morphed players
 */
public class MorphAnimationController {
    // Track current animation for each player
    private static final Map<String, String> currentAnimations = new Object2ObjectOpenHashMap<>();
    // Track animation start times for duration calculation
    private static final Map<String, Long> animationStartTimes = new Object2ObjectOpenHashMap<>();
    // Track animation durations in seconds
    private static final Map<String, Double> animationDurations = new Object2ObjectOpenHashMap<>();
    // Track loop state for each animation
    private static final Map<String, Boolean> animationLoopStates = new Object2ObjectOpenHashMap<>();
    // Track how many times each animation has been played
    private static final Map<String, Long> animationPlayCount = new Object2ObjectOpenHashMap<>();

    /**
     * Plays an animation for a morphed player with default settings (not looping)
     * @param playerName the name of the player animating
     * @param animationName the name of the animation to play
     */
    public static void playAnimation(String playerName, String animationName) {
        // Delegates with looping turned off.
        playAnimation(playerName, animationName, false);
    }

    /**
     * Plays an animation for a morphed player with optional looping
     * If the animation is already playing, it will be restarted
     * @param playerName the name of the player animating
     * @param animationName the name of the animation to play
     * @param isLoop true to loop the animation continuously
     */
    public static void playAnimation(String playerName, String animationName, boolean isLoop) {
        // Stop current animation if one is playing
        stopAnimation(playerName);

        // Get the player's morph data to find the model
        PlayerMorphData morphData = PlayerMorphData.getByName(playerName);
        // Without morph data the model is null and the two-second default below is kept.
        String modelName = (morphData != null) ? morphData.getMorphModel() : null;

        // Calculate animation duration from the model
        double duration = 2.0; // Default duration (2 seconds)
        if (modelName != null) {
            // The reader's value, in seconds, replaces the default entirely.
            duration = AnimationReader.getAnimationLength(modelName, animationName);
        }

        // Track play count for this animation
        long playCount = animationPlayCount.getOrDefault(playerName, 0L) + 1;
        // The count survives stopAnimation and is only reset by clearPlayCount, so it counts every
        // start, including restarts.
        animationPlayCount.put(playerName, playCount);

        // Store animation data for the player
        currentAnimations.put(playerName, animationName);
        // Wall-clock milliseconds; durations are stored in seconds and multiplied by 1000 when
        // compared.
        animationStartTimes.put(playerName, System.currentTimeMillis());
        animationDurations.put(playerName, duration);
        animationLoopStates.put(playerName, isLoop);
    }

    /**
     * Gets the currently playing animation for a player
     * @param playerName the name of the player
     * @return the animation name, or null if no animation is playing
     */
    public static String getCurrentAnimation(String playerName) {
        return currentAnimations.get(playerName);
    }

    /**
     * Checks if a player has an active animation
     * @param playerName the name of the player
     * @return true if an animation is currently playing
     */
    public static boolean hasActiveAnimation(String playerName) {
        return currentAnimations.containsKey(playerName);
    }

    /**
     * Stops the currently playing animation for a player
     * Does not clear play count - use clearPlayCount() separately
     * @param playerName the name of the player
     */
    public static void stopAnimation(String playerName) {
        // Remove all animation tracking for this player
        currentAnimations.remove(playerName);
        animationStartTimes.remove(playerName);
        animationDurations.remove(playerName);
        animationLoopStates.remove(playerName);
    }

    /**
     * Resets the animation play count for a player
     * @param playerName the name of the player
     */
    public static void clearPlayCount(String playerName) {
        animationPlayCount.remove(playerName);
    }

    /**
     * Gets how many times an animation has been played
     * @param playerName the name of the player
     * @return play count (0 if never played)
     */
    public static long getAnimationPlayCount(String playerName) {
        return animationPlayCount.getOrDefault(playerName, 0L);
    }

    /**
     * Gets the elapsed time since an animation started
     * @param playerName the name of the player
     * @return elapsed time in milliseconds, or 0 if no animation
     */
    public static long getAnimationElapsedTime(String playerName) {
        Long startTime = animationStartTimes.get(playerName);
        if (startTime != null) {
            return System.currentTimeMillis() - startTime;
        }
        return 0;
    }

    /**
     * Cleans up finished non-looping animations
     */
    public static void cleanupExpiredAnimations() {
        long currentTime = System.currentTimeMillis();

        // Returning true removes the currentAnimations entry through the entry-set iterator; the
        // other maps have to be cleaned by hand inside the lambda.
        currentAnimations.entrySet().removeIf(entry -> {
            var playerName = entry.getKey();
            Long startTime = animationStartTimes.get(playerName);
            Double duration = animationDurations.get(playerName);
            Boolean isLoop = animationLoopStates.get(playerName);

            // Looping animations never expire here; only stopAnimation or clearAllAnimations
            // remove them.
            if (isLoop != null && isLoop) {
                return false;
            }

            // Entries missing a start time or a duration are kept.
            if (startTime != null && duration != null) {
                long elapsedTime = currentTime - startTime;
                // For example, 1.25 s gives 1250 ms; fractions of a millisecond are truncated.
                long durationMs = (long)(duration * 1000);

                // Remove animation if elapsed time exceeds duration
                if (elapsedTime >= durationMs) {
                    animationStartTimes.remove(playerName);
                    animationDurations.remove(playerName);
                    animationLoopStates.remove(playerName);
                    return true;
                }
            }

            return false;
        });
    }

    /**
     * Clears all animation data
     */
    public static void clearAllAnimations() {
        // Play counts are left untouched.
        currentAnimations.clear();
        animationStartTimes.clear();
        animationDurations.clear();
        animationLoopStates.clear();
    }

    /**
     * Checks if an animation has finished playing
     * @param playerName the name of the player
     * @return true if animation is finished (looping animations never finish)
     */
    public static boolean isAnimationFinished(String playerName) {
        // Looping animations never report finished, whatever their elapsed time.
        Boolean isLoop = animationLoopStates.get(playerName);
        if (isLoop != null && isLoop) {
            return false;
        }

        Long startTime = animationStartTimes.get(playerName);
        Double duration = animationDurations.get(playerName);

        if (startTime != null && duration != null) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            long durationMs = (long)(duration * 1000);
            return elapsedTime >= durationMs;
        }

        // With nothing tracked for the player this returns false, not true.
        return false;
    }

    /**
     * Checks if the current animation is set to loop
     * @param playerName the name of the player
     * @return true if animation is set to loop
     */
    public static boolean isLoopAnimation(String playerName) {
        Boolean isLoop = animationLoopStates.get(playerName);
        return isLoop != null && isLoop;
    }
}
