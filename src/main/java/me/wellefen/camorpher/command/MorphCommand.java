/*
 * Builds the operator-only /morph command tree and carries out each subcommand by calling into
 * MorphAPI, with MorphLoader, LayerLoader and MorphWorldData used for lookups and global settings.
 * Suggestion providers supply tab-completion: morph and layer names come from the loaders,
 * animation and layer names come from the first selected player's current morph, and animation
 * file names come from scanning the mod's resources, either as a folder or inside the jar. Each
 * executor reads its parsed arguments by the names given in register. It validates where it needs
 * to and applies the change to every selected player. It reports per-player messages when exactly
 * one player was selected and a count summary otherwise, and returns how many players were
 * changed. The auto-morph toggle takes no targets and writes one flag kept in the overworld's
 * MorphWorldData.
 */
package me.wellefen.camorpher.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import me.wellefen.camorpher.api.MorphAPI;
import me.wellefen.camorpher.caMorpher;
import me.wellefen.camorpher.loader.LayerLoader;
import me.wellefen.camorpher.loader.MorphLoader;
import me.wellefen.camorpher.util.AnimationReader;
import me.wellefen.camorpher.util.PlayerMorphData;
import me.wellefen.camorpher.world.MorphWorldData;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Holds only static providers and handlers, so all state lives in MorphAPI, the loaders and world
 * data; register is the single entry point that wires the handlers below into a dispatcher.
 */
public class MorphCommand {
    // Sugerencias dinámicas para nombre de morph
    private static final SuggestionProvider<class_2168> MODEL_SUGGESTIONS = (context, builder) -> {
        // The loader is asked again each time completion runs, so suggestions follow whatever it
        // currently reports; executeMorph checks typed names against the same list.
        List<String> availableModels = MorphLoader.INSTANCE.getDetectedMorphs();
        // Hands the candidate names to the builder and returns the completion future that
        // Brigadier expects from a provider.
        return class_2172.method_9265(availableModels, builder);
    };

    // Sugerencias dinámicas para nombre de animación
    private static final SuggestionProvider<class_2168> ANIMATION_SUGGESTIONS = (context, builder) -> {
        // Any exception from reading the targets argument or from the lookups below lands in the
        // catch, which falls through to the generic list at the end.
        try {
            Collection<class_3222> targets = class_2186.method_9312(context, "targets");

            if (!targets.isEmpty()) {
                // Only the first selected player's morph decides the suggestions, so with a
                // selector matching players in different morphs, the others' animations are not
                // offered.
                class_3222 firstPlayer = targets.iterator().next();
                PlayerMorphData morphData = PlayerMorphData.get(firstPlayer);

                // A player with no morph data, or one that is not morphed, skips straight to the
                // four generic names.
                if (morphData != null && morphData.isMorphed()) {
                    String modelName = morphData.getMorphModel();
                    String customAnimationFile = morphData.getCustomAnimationFile();

                    // Handle empty custom animation file
                    if (customAnimationFile != null && customAnimationFile.isEmpty()) {
                        // Normalises "" to null so AnimationReader receives either a real file
                        // name or null, never an empty string.
                        customAnimationFile = null;
                    }

                    // AnimationReader works out the names from the morph model plus the custom
                    // animation file when one is set; these are only hints, since
                    // executeSetForceAnim passes any typed name through.
                    List<String> animations = AnimationReader.getRealAnimations(modelName, customAnimationFile);
                    return class_2172.method_9265(animations, builder);
                }
            }
        } catch (Exception ignored) {
            // If we can't get the player context, fall back to default suggestions
        }

        // Default fallback
        return class_2172.method_9265(List.of("idle", "walk", "run", "attack"), builder);
    };

    // Sugerencias dinámicas para capas
    private static final SuggestionProvider<class_2168> LAYER_SUGGESTIONS = (context, builder) -> {
        // Same pattern as the morph provider, and the same list executeAddLayer later checks typed
        // names against.
        List<String> availableLayers = LayerLoader.INSTANCE.getDetectedLayers();
        return class_2172.method_9265(availableLayers, builder);
    };

    // Sugerencias dinámicas para archivos de animación
    private static final SuggestionProvider<class_2168> ANIMATION_FILE_SUGGESTIONS = (context, builder) -> {
        // Get available animation files from the JAR resources
        List<String> animationFiles = getAvailableAnimationFiles();
        // The resources are rescanned on every completion request because nothing is cached; the
        // result can be empty, which simply offers no suggestions.
        return class_2172.method_9265(animationFiles, builder);
    };

    // Helper method to scan for all available animation files
    private static List<String> getAvailableAnimationFiles() {
        // Filled by whichever branch below matches the resource URL, then returned unsorted, in
        // directory or jar-entry order, and possibly empty.
        ArrayList<String> animationFiles = new ArrayList<>();

        // The whole scan sits in one try, so names collected before a failure are still returned
        // by the final line.
        try {
            // Try to scan the animations/entity directory in the JAR
            URL resourceUrl = caMorpher.class.getClassLoader().getResource("assets/camorpher/animations/entity");
            // A null URL means the folder was not found by caMorpher's class loader, and the list
            // stays empty.
            if (resourceUrl != null) {
                // A "file" URL means the resources are an unpacked folder on disk, so the folder
                // can be listed directly.
                if (resourceUrl.getProtocol().equals("file")) {
                    // Development environment - scan the folder
                    Path entityPath = Paths.get(resourceUrl.toURI());
                    if (Files.exists(entityPath)) {
                        // Files.list is not recursive, so files in subfolders are not included;
                        // try-with-resources closes the directory stream.
                        try (Stream<Path> files = Files.list(entityPath)) {
                            files.filter(path -> path.toString().endsWith(".animation.json"))
                                .forEach(path -> {
                                    String fileName = path.getFileName().toString();
                                    // The suffix ".animation.json" is 15 characters, so
                                    // "fox.animation.json" minus its last 15 characters gives
                                    // "fox".
                                    String entityName = fileName.substring(0, fileName.length() - ".animation.json".length());
                                    animationFiles.add(entityName);
                                });
                        }
                    }
                } else if (resourceUrl.getProtocol().equals("jar")) {
                    // Production environment - scan the JAR
                    String jarPath = resourceUrl.getPath().substring(5, resourceUrl.getPath().indexOf("!"));
                    // The path in the URL is percent-encoded, so a jar in a folder with spaces
                    // ("%20") must be decoded before JarFile can open it; a literal "+" stays a plus.
                    try (JarFile jar = new JarFile(URLDecoder.decode(jarPath.replace("+", "%2B"), "UTF-8"))) {
                        // For a URL path such as
                        // "file:/srv/mods/camorpher.jar!/assets/camorpher/animations/entity",
                        // cutting from index 5 up to "!" gave "/srv/mods/camorpher.jar"; entries()
                        // then walks every entry in the whole jar, so the filter below does the
                        // narrowing.
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            // Directory entries fail the suffix test; unlike the folder branch,
                            // nested files also pass, so
                            // "assets/camorpher/animations/entity/sub/x.animation.json" yields
                            // "sub/x".
                            if (name.startsWith("assets/camorpher/animations/entity/") && name.endsWith(".animation.json")) {
                                // Strips the folder prefix and the ".animation.json" suffix, so
                                // "assets/camorpher/animations/entity/wolf.animation.json" yields
                                // "wolf".
                                String entityName = name.substring("assets/camorpher/animations/entity/".length(),
                                        name.length() - ".animation.json".length());
                                animationFiles.add(entityName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If scanning fails, return empty list - at least user can still type custom names
        }

        // The caller gets an empty list both when nothing matched and when scanning threw.
        return animationFiles;
    }

    /**
     * Declares the full tree under one "morph" literal: model set/remove, forceAnim set/remove,
     * anims set, layer add/remove/texture and auto enable/disable. The argument names used here
     * ("targets", "model", "animation", "loopType", "animationFile", "layer", "texture") must
     * match the names the handlers and providers read back, because Brigadier throws
     * IllegalArgumentException at run time for an unknown argument name.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The permission check is placed on the root, so it guards every subcommand beneath it,
        // including the self-unmorph form and the auto toggle.
        dispatcher.register(class_2170.method_9247("morph")
            .requires(source -> source.method_9259(2)) // Permiso de operador
            .then(class_2170.method_9247("model")
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("model", StringArgumentType.string())
                            .suggests(MODEL_SUGGESTIONS)
                            .executes(MorphCommand::executeMorph)
                        )
                    )
                )
                .then(class_2170.method_9247("remove")
                    .executes(MorphCommand::executeUnmorphSelf)
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(MorphCommand::executeUnmorph)
                    )
                )
            )
            .then(class_2170.method_9247("forceAnim")
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("animation", StringArgumentType.string())
                            .suggests(ANIMATION_SUGGESTIONS)
                            .executes(MorphCommand::executeSetForceAnim)
                            .then(class_2170.method_9244("loopType", StringArgumentType.string())
                                .suggests((context, builder) -> class_2172.method_9265(List.of("once", "loop"), builder))
                                .executes(MorphCommand::executeSetForceAnimWithLoop)
                            )
                        )
                    )
                )
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(MorphCommand::executeRemoveForceAnim)
                    )
                )
            )
            .then(class_2170.method_9247("anims")
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("animationFile", StringArgumentType.string())
                            .suggests(ANIMATION_FILE_SUGGESTIONS)
                            .executes(MorphCommand::executeSetAnims)
                        )
                    )
                )
            )
            .then(class_2170.method_9247("layer")
                .then(class_2170.method_9247("add")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("layer", StringArgumentType.string())
                            .suggests(LAYER_SUGGESTIONS)
                            .executes(MorphCommand::executeAddLayer)
                        )
                    )
                )
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(MorphCommand::executeRemoveAllLayers)
                        .then(class_2170.method_9244("layer", StringArgumentType.string())
                            .suggests((context, builder) -> {
                                // Suggests only the layers the first selected player currently
                                // has, so removal offers names that exist on that player.
                                try {
                                    Collection<class_3222> targets = class_2186.method_9312(context, "targets");

                                    // An empty selection, a player who is not morphed, or an
                                    // exception leaves the builder untouched, which offers nothing
                                    // rather than the generic defaults other providers use.
                                    if (!targets.isEmpty()) {
                                        class_3222 firstPlayer = targets.iterator().next();
                                        PlayerMorphData morphData = PlayerMorphData.get(firstPlayer);

                                        if (morphData != null && morphData.isMorphed()) {
                                            List<String> currentLayers = morphData.getLayerNames();
                                            return class_2172.method_9265(currentLayers, builder);
                                        }
                                    }
                                } catch (Exception ignored) {
                                    // If we can't get the player context, return empty suggestions
                                }
                                // A future built from an untouched builder carries no suggestions.
                                return builder.buildFuture();
                            })
                            .executes(MorphCommand::executeRemoveLayer)
                        )
                    )
                )
                .then(class_2170.method_9247("texture")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("layer", StringArgumentType.string())
                            .suggests((context, builder) -> {
                                // Same lookup as the layer-removal provider: the layer to
                                // retexture is picked from the first selected player's current
                                // layers.
                                try {
                                    Collection<class_3222> targets = class_2186.method_9312(context, "targets");

                                    if (!targets.isEmpty()) {
                                        class_3222 firstPlayer = targets.iterator().next();
                                        PlayerMorphData morphData = PlayerMorphData.get(firstPlayer);

                                        if (morphData != null && morphData.isMorphed()) {
                                            List<String> currentLayers = morphData.getLayerNames();
                                            return class_2172.method_9265(currentLayers, builder);
                                        }
                                    }
                                } catch (Exception ignored) {
                                    // If we can't get the player context, return empty suggestions
                                }
                                return builder.buildFuture();
                            })
                            .then(class_2170.method_9244("texture", StringArgumentType.string())
                                .suggests((context, builder) -> {
                                    try {
                                        // Both earlier arguments must already be parsed; if
                                        // "layer" has not been typed yet, getString throws and the
                                        // catch returns no suggestions.
                                        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
                                        String layerName = StringArgumentType.getString(context, "layer");

                                        // The targets only need to be non-empty; the texture list
                                        // depends on the layer name alone, not on whether the
                                        // first player actually has that layer.
                                        if (!targets.isEmpty() && layerName != null && !layerName.isEmpty()) {
                                            // Get available textures for this layer
                                            List<String> availableTextures = LayerLoader.INSTANCE.getAvailableTextures(layerName);
                                            // This is the same list executeSetLayerTexture later
                                            // validates the typed texture against.
                                            return class_2172.method_9265(availableTextures, builder);
                                        }
                                    } catch (Exception ignored) {
                                        // If we can't get the context, return empty suggestions
                                    }
                                    // Reached on an empty selection, an empty layer name or any
                                    // exception.
                                    return builder.buildFuture();
                                })
                                .executes(MorphCommand::executeSetLayerTexture)
                            )
                        )
                    )
                )
            )
            .then(class_2170.method_9247("auto")
                .then(class_2170.method_9247("enable")
                    .executes(context -> executeSetAutoMorph(context, true))
                )
                .then(class_2170.method_9247("disable")
                    .executes(context -> executeSetAutoMorph(context, false))
                )
            )
        );
    }

    /**
     * Rejects the model name before touching any player, so an invalid name changes nobody and
     * returns 0.
     */
    private static int executeMorph(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        // StringArgumentType.string() accepts a quoted empty string (""), which is how an empty
        // name can reach the check below.
        String modelName = StringArgumentType.getString(context, "model");
        class_2168 source = context.getSource();

        // Validar que el nombre del modelo no esté vacío
        if (modelName == null || modelName.isEmpty()) {
            class_5250 errorMessage = class_2561.method_43470("Morph name cannot be empty.")
                    .method_27692(class_124.field_1061);
            source.method_9213(errorMessage);
            return 0;
        }

        // Verificar que el modelo existe en MorphLoader
        List<String> detectedMorphs = MorphLoader.INSTANCE.getDetectedMorphs();
        // The match is exact and case-sensitive against the loader's current list, the same list
        // MODEL_SUGGESTIONS offers.
        if (!detectedMorphs.contains(modelName)) {
            class_5250 errorMessage = class_2561.method_43470("Morph '" + modelName + "' does not exist. Use /morph model set <player> <morph> with a valid morph.")
                    .method_27692(class_124.field_1061);
            source.method_9213(errorMessage);
            return 0;
        }

        // successCount counts every player morphed; morphedCount and singleTarget are only set
        // when exactly one player was selected.
        int successCount = 0;
        int morphedCount = 0;
        class_3222 singleTarget = null;

        for (class_3222 player : targets) {
            // A player for whom morphPlayer returns false is counted nowhere and gets no message.
            if (MorphAPI.morphPlayer(player, modelName)) {
                successCount++;

                // Solo guardar referencia si hay un solo target
                if (targets.size() == 1) {
                    singleTarget = player;
                    morphedCount++;
                }
            }
        }

        // Solo enviar mensaje positivo si hay exactamente un target y fue exitoso
        if (targets.size() == 1) {
            if (morphedCount > 0) {
                // singleTarget is non-null here because morphedCount only rises in the same step
                // that assigns it.
                class_5250 targetMessage = class_2561.method_43470("You have morphed " + singleTarget.method_5477().getString())
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> targetMessage, false);
            }
        } else if (successCount > 0) {
            // Para múltiples targets, solo enviar un mensaje general
            class_5250 feedback = class_2561.method_43470("Applied model '" + modelName + "' to " + successCount + " player(s)")
                    .method_27692(class_124.field_1060);
            // For several targets only the success count is reported, with no mention of players
            // that failed.
            source.method_9226(() -> feedback, false);
        }

        // The Brigadier result is the number of players morphed; for example, a selector matching
        // 3 players where 2 succeed returns 2.
        return successCount;
    }

    /**
     * Handles the target-less form of "model remove": the only player affected is the one who ran
     * the command, fetched from the source.
     */
    private static int executeUnmorphSelf(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207(); // Get the player who executed the command

        // unmorphPlayer returning false is reported as "not morphed"; the success message uses the
        // same formatting code as the errors but is sent as feedback rather than through
        // method_9213.
        if (MorphAPI.unmorphPlayer(player)) {
            class_5250 feedback = class_2561.method_43470("You have unmorphed yourself")
                    .method_27692(class_124.field_1061);
            source.method_9226(() -> feedback, false);
            // Returns 1 or 0 so the result reflects whether the sender was actually unmorphed.
            return 1;
        } else {
            class_5250 feedback = class_2561.method_43470("You are not morphed")
                    .method_27692(class_124.field_1061);
            source.method_9213(feedback);
            return 0;
        }
    }

    /**
     * Unmorphs each selected player separately, so one failure does not stop the rest.
     */
    private static int executeUnmorph(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        class_2168 source = context.getSource();

        int successCount = 0;
        int failCount = 0;
        // The name lists are only read at index 0 in the single-target case; the multi-target case
        // reports counts only.
        ArrayList<String> successNames = new ArrayList<>();
        ArrayList<String> failNames = new ArrayList<>();

        for (class_3222 player : targets) {
            if (MorphAPI.unmorphPlayer(player)) {
                successCount++;
                successNames.add(player.method_5477().getString());
            } else {
                failCount++;
                failNames.add(player.method_5477().getString());
            }
        }

        // Si hay un solo jugador objetivo, mostrar mensajes específicos
        if (targets.size() == 1) {
            // With exactly one target, exactly one of the two counts is 1, so the list read below
            // always has its one name.
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("You have unmorphed " + successNames.get(0))
                        .method_27692(class_124.field_1061);
                source.method_9226(() -> feedback, false);
            } else {
                class_5250 feedback = class_2561.method_43470(failNames.get(0) + " is not morphed")
                        .method_27692(class_124.field_1061);
                source.method_9213(feedback);
            }
        } else {
            // Para múltiples objetivos
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Unmorphed " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470(failCount + " player(s) were not morphed")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns the number actually unmorphed, 0 if none were.
        return successCount;
    }

    /**
     * Form without a loop type: the animation always plays once. The name is not checked against
     * any list here; MorphAPI.playAnimation alone decides success.
     */
    private static int executeSetForceAnim(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String animationName = StringArgumentType.getString(context, "animation");
        class_2168 source = context.getSource();

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // Usar force animation por defecto
            if (MorphAPI.playAnimation(player, animationName, false)) {
                successCount++;

                // Per-player messages are sent inside the loop only for a single target; several
                // targets are summarised after the loop.
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Force animation '" + animationName + "' set (once) for " + player.method_5477().getString())
                            .method_27692(class_124.field_1060);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Failed to set animation for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para múltiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Force animation '" + animationName + "' set (once) for " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to set animation for " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns the number of players whose animation was set.
        return successCount;
    }

    /**
     * Same as executeSetForceAnim, except the typed loop type picks between looping and playing
     * once.
     */
    private static int executeSetForceAnimWithLoop(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String animationName = StringArgumentType.getString(context, "animation");
        String loopType = StringArgumentType.getString(context, "loopType");
        class_2168 source = context.getSource();

        // Only "loop" in any letter case selects looping: "LOOP" loops, while "once", "loops" or
        // any other text plays once, since nothing else is validated.
        boolean shouldLoop = "loop".equalsIgnoreCase(loopType);
        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // Usar el loop type especificado
            if (MorphAPI.playAnimation(player, animationName, shouldLoop)) {
                successCount++;

                if (targets.size() == 1) {
                    // The label is derived from the parsed flag, not from the raw text, so "Once"
                    // or "xyz" is reported as "once".
                    String loopText = shouldLoop ? "loop" : "once";
                    class_5250 feedback = class_2561.method_43470("Force animation '" + animationName + "' set (" + loopText + ") for " + player.method_5477().getString())
                            .method_27692(class_124.field_1060);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Failed to set animation for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para múltiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                String loopText = shouldLoop ? "loop" : "once";
                class_5250 feedback = class_2561.method_43470("Force animation '" + animationName + "' set (" + loopText + ") for " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to set animation for " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns the number of players whose animation was set.
        return successCount;
    }

    /**
     * stopAnimation's outcome is not checked, so the result always equals the number of selected
     * players and only the success summary can appear.
     */
    private static int executeRemoveForceAnim(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        class_2168 source = context.getSource();

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            MorphAPI.stopAnimation(player);
            successCount++; // se asume que siempre funciona

            if (targets.size() == 1) {
                class_5250 feedback = class_2561.method_43470("Force animation removed for " + player.method_5477().getString())
                        .method_27692(class_124.field_1061);
                source.method_9226(() -> feedback, false);
            }
        }

        // Resumen de resultados para varios targets
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Force animation removed for " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to remove animation for " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        return successCount;
    }

    /**
     * Validates the layer name once, before the loop, so an empty or unknown layer changes nobody
     * and returns 0.
     */
    private static int executeAddLayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String layerName = StringArgumentType.getString(context, "layer");
        class_2168 source = context.getSource();

        // Validar que el nombre de la capa no esté vacío
        if (layerName == null || layerName.isEmpty()) {
            class_5250 errorMessage = class_2561.method_43470("Layer name cannot be empty.")
                    .method_27692(class_124.field_1061);
            source.method_9213(errorMessage);
            return 0;
        }

        // Validar que la capa existe en LayerLoader
        List<String> detectedLayers = LayerLoader.INSTANCE.getDetectedLayers();
        // Exact, case-sensitive match against the loader's current list, the same list
        // LAYER_SUGGESTIONS offers.
        if (!detectedLayers.contains(layerName)) {
            class_5250 errorMessage = class_2561.method_43470("Layer '" + layerName + "' does not exist. Use /morph layer add <player> <layer> with a valid layer.")
                    .method_27692(class_124.field_1061);
            source.method_9213(errorMessage);
            return 0;
        }

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // When addLayer returns false, a single target gets a named failure message and
            // several targets are counted in the summary.
            if (MorphAPI.addLayer(player, layerName)) {
                successCount++;

                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Layer '" + layerName + "' added for " + player.method_5477().getString())
                            .method_27692(class_124.field_1060);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Failed to add layer '" + layerName + "' for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para múltiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Layer '" + layerName + "' added to " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to add layer to " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns how many players received the layer.
        return successCount;
    }

    /**
     * Takes no layer name; each player is handled by MorphAPI.removeAllLayers, and a false result
     * is reported to a single target as "<name> is not morphed".
     */
    private static int executeRemoveAllLayers(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        class_2168 source = context.getSource();

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // Players are handled independently, so players who fail do not prevent others from
            // being cleared.
            if (MorphAPI.removeAllLayers(player)) {
                successCount++;

                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("All layers removed for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470(player.method_5477().getString() + " is not morphed")
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para múltiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("All layers removed for " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to remove layers for " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns how many players had their layers cleared.
        return successCount;
    }

    /**
     * Unlike executeAddLayer, the layer name is not checked against LayerLoader; any text is
     * passed on and a false result is reported as "not found" for that player.
     */
    private static int executeRemoveLayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String layerName = StringArgumentType.getString(context, "layer");
        class_2168 source = context.getSource();

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // The name is passed as typed, so matching depends entirely on what
            // MorphAPI.removeLayer compares it with.
            if (MorphAPI.removeLayer(player, layerName)) {
                successCount++;

                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Layer '" + layerName + "' removed for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Layer '" + layerName + "' not found for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para multiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Layer '" + layerName + "' removed from " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to remove layer from " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns how many players had the layer removed.
        return successCount;
    }

    /**
     * Checks the texture once against the list LayerLoader gives for the typed layer; the layer
     * name itself is only checked indirectly, through that list.
     */
    private static int executeSetLayerTexture(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String layerName = StringArgumentType.getString(context, "layer");
        String textureName = StringArgumentType.getString(context, "texture");
        class_2168 source = context.getSource();

        // Validar que el nombre de la textura no esté vacío
        if (textureName == null || textureName.isEmpty()) {
            class_5250 errorMessage = class_2561.method_43470("Texture name cannot be empty.")
                    .method_27692(class_124.field_1061);
            source.method_9213(errorMessage);
            return 0;
        }

        // Verificar que la textura existe para esta capa
        List<String> availableTextures = LayerLoader.INSTANCE.getAvailableTextures(layerName);
        // Exact match; because validation happens once, a texture valid for the layer is sent to
        // every target, and whether each player has that layer is left to setLayerTexture.
        if (!availableTextures.contains(textureName)) {
            class_5250 errorMessage = class_2561.method_43470("Texture '" + textureName + "' does not exist. Use a valid texture.")
                    .method_27692(class_124.field_1061);
            source.method_9213(errorMessage);
            return 0;
        }

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // A false result counts as a failure for that player only; the loop goes on with the
            // next one.
            if (MorphAPI.setLayerTexture(player, layerName, textureName)) {
                successCount++;

                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Texture '" + textureName + "' set for layer '" + layerName + "' for " + player.method_5477().getString())
                            .method_27692(class_124.field_1060);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Failed to set texture for " + player.method_5477().getString())
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para múltiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Texture '" + textureName + "' set for layer '" + layerName + "' for " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to set texture for " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns how many players had the texture applied.
        return successCount;
    }

    /**
     * Sets one global flag rather than acting on players, so the result does not depend on the
     * sender's world or any selection.
     */
    private static int executeSetAutoMorph(CommandContext<class_2168> context, boolean enabled) {
        // Buscamos el MorphWorldData en el overworld (global a todos los jugadores)
        class_3218 overworld = context.getSource().method_9211().method_30002();
        // The setter is called without comparing against the current value, so enabling twice
        // still succeeds.
        MorphWorldData worldData = MorphWorldData.get(overworld);

        // Establecer el valor en el MorphWorldData (global)
        worldData.setAutoMorphEnabled(enabled);

        // Mensaje de retroalimentación al comando
        String status = enabled ? "enabled" : "disabled";
        // Unlike the other handlers, which pass false, this feedback call passes true as its
        // second argument; the status text is captured for the lazily built message.
        context.getSource().method_9226(() -> class_2561.method_43470("Auto-morph has been " + status + " (saved to world data)")
                .method_27692(class_124.field_1060), true);

        // Always returns 1, since nothing here reports a failure.
        return 1;
    }

    /**
     * The file name is not checked against ANIMATION_FILE_SUGGESTIONS; any string, including one
     * not found by the scan, goes to MorphAPI.setCustomAnimations.
     */
    private static int executeSetAnims(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String animationFile = StringArgumentType.getString(context, "animationFile");
        class_2168 source = context.getSource();

        int successCount = 0;
        int failCount = 0;

        for (class_3222 player : targets) {
            // A false result is reported to a single target as "<name> is not morphed"; several
            // targets only get counts.
            if (MorphAPI.setCustomAnimations(player, animationFile)) {
                successCount++;

                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470("Custom animation file '" + animationFile + "' set for " + player.method_5477().getString())
                            .method_27692(class_124.field_1060);
                    source.method_9226(() -> feedback, false);
                }
            } else {
                failCount++;
                if (targets.size() == 1) {
                    class_5250 feedback = class_2561.method_43470(player.method_5477().getString() + " is not morphed")
                            .method_27692(class_124.field_1061);
                    source.method_9213(feedback);
                }
            }
        }

        // Resumen de resultados para múltiples objetivos
        if (targets.size() > 1) {
            if (successCount > 0) {
                class_5250 feedback = class_2561.method_43470("Custom animation file '" + animationFile + "' set for " + successCount + " player(s)")
                        .method_27692(class_124.field_1060);
                source.method_9226(() -> feedback, false);
            }
            if (failCount > 0) {
                class_5250 feedback = class_2561.method_43470("Failed to set animation file for " + failCount + " player(s)")
                        .method_27692(class_124.field_1054);
                source.method_9213(feedback);
            }
        }

        // Returns how many players had the animation file set.
        return successCount;
    }
}
