/*
 * Drives GeckoLib animations for one morphed entity through four controllers: locomotion,
 * override, combat and equipment. Each controller callback first resolves the entity through
 * getPlayerFromState. A handler then reads that entity's movement, hand and item state and picks
 * an animation name. getSafeAnimationForPlayer resolves that name against DefaultAnimationManager,
 * using the model and custom file that getTick refreshes through updateMorphData, and memoises the
 * result in a static map. Per-name maps carry state between calls: handleOverride records emotes
 * that make handleEquipment stop, and lastEquipmentAnims decides when equipment transitions snap.
 */
package me.wellefen.camorpher.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.lang.reflect.Method;
import java.util.Map;

import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.client.renderer.entity.MorphedPlayerRenderer;
import me.wellefen.camorpher.util.DefaultAnimationManager;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_2960;
import net.minecraft.class_4050;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Representa un jugador morfeado en GeckoLib.
 */
public class MorphedPlayer implements GeoAnimatable {
    /**
     * GeckoLib instance cache created for this object; getAnimatableInstanceCache hands it back so
     * the controllers registered below are kept per instance.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Model used whenever PlayerMorphData has no entry for the current name; the no-arg
     * constructor sets it to "steve".
     */
    private String morphModel;
    /**
     * Public and reassigned from many places: every controller callback, getTick and the setters.
     * All four handlers return STOP while it is null.
     */
    public class_1657 currentEntity;
    public MorphedPlayerRenderer renderer;
    /**
     * Static, so it is shared by every instance. Keys join model, custom file, animation name and
     * optional fallback. A stored empty string means "no animation". The whole map is dropped once
     * it grows past 1000 entries.
     */
    private static final Map<String, String> animationCache = new Object2ObjectOpenHashMap<>();

    /**
     * Static id-to-entity table keyed by the int id from method_5628, widened to long.
     * getPlayerFromState adds entries; they leave only through clearInstanceIdMapping.
     */
    public static final Long2ObjectMap<class_1657> instanceIdToPlayer = new Long2ObjectOpenHashMap<>();
    private class_2960 playerTexture;
    /**
     * Fraction of a tick for the current frame; getTick adds it to the whole tick count, so it
     * must be set before GeckoLib asks for the tick.
     */
    private float tickDelta;
    /**
     * Filled by updateMorphData. While either field is null, getSafeAnimationForPlayer falls back
     * to morphModel or to an empty custom file.
     */
    private String cachedMorphModel;
    private String cachedCustomFile;
    /**
     * Name used only for the PlayerMorphData lookup; kept in step with currentEntity by the
     * setters and by getTick.
     */
    private String cachedPlayerName;

    // TACZ Reflection
    private static Class<?> taczGunOperatorClass;
    /**
     * Reflection handles shared by all instances. They stay null when the classes can't be loaded,
     * and every check that uses them then answers false.
     */
    private static Class<?> taczGunItemClass;
    private static Method taczGetSynIsAimingMethod;
    /**
     * Set after the first lookup attempt, successful or not, so Class.forName runs at most once
     * per class load.
     */
    private static boolean taczReflectionInitialized = false;
    /**
     * The four controller fields are assigned in registerControllers and stay null before it runs.
     */
    public AnimationController<?> locomotionHandler;
    public AnimationController<?> combatHandler;
    public AnimationController<?> equipmentHandler;
    public AnimationController<?> overrideHandler;
    /**
     * Name to override currently playing, with "empty" as the no-override marker. handleOverride
     * writes it and handleEquipment reads it to give way to emotes.
     */
    private final Map<String, String> activeOverrides = new Object2ObjectOpenHashMap<>();
    /**
     * Riding state from the previous locomotion pass per name, so handleLocomotion can spot the
     * first pass after mounting.
     */
    private final Map<String, Boolean> wasRidingVehicle = new Object2ObjectOpenHashMap<>();
    /**
     * Last equipment animation per name, or "empty" after a stop. It lets a transition snap when
     * either the old or the new animation is in the snap list.
     */
    private final Map<String, String> lastEquipmentAnims = new Object2ObjectOpenHashMap<>();

    // Método para verificar si una animación debe usar transición instantánea
    private boolean shouldSnap(String animName) {
        // Exact, case-sensitive match against three names; null gives false. A true result makes
        // callers set a zero-length transition.
        return animName != null && (
            animName.equals("bow_rightArm") ||
            animName.equals("emote_weapon_shoot") ||
            animName.equals("emote_gun_reload")
        );
    }

    // Helper para reproducir animaciones de equipment con gestión de transiciones
    private PlayState playEquipmentAnimation(AnimationState<?> state, String animName, boolean loop) {
        // No null check here: both callers run only after handleEquipment has already returned
        // STOP for a null currentEntity.
        String playerName = currentEntity.method_5477().getString();
        String lastAnim = lastEquipmentAnims.getOrDefault(playerName, "empty");

        // Fast-track si la transición involucra bow/ranged OR reloading
        boolean snap = shouldSnap(animName) || shouldSnap(lastAnim);
        state.getController().transitionLength(snap ? 0 : 3);
        // Resets speed to 1.0 so no earlier speed carries into equipment animations.
        state.getController().setAnimationSpeed(1.0);

        // Recorded before the animation is set, so the next call compares against this name even
        // if this one ends early.
        lastEquipmentAnims.put(playerName, animName);

        // Looping suits held poses; trident and bow callers pass false so those play once.
        if (loop) {
            return state.setAndContinue(RawAnimation.begin().thenLoop(animName));
        } else {
            return state.setAndContinue(RawAnimation.begin().thenPlay(animName));
        }
    }

    // Helper para detener animaciones de equipment con gestión de transiciones
    private PlayState stopEquipmentAnimation(AnimationState<?> state) {
        if (currentEntity == null) return PlayState.STOP;
        String playerName = currentEntity.method_5477().getString();
        String lastAnim = lastEquipmentAnims.getOrDefault(playerName, "empty");

        // Si la última animación era de bow, usamos salto instantáneo al volver a 'empty'
        boolean snap = shouldSnap(lastAnim);
        state.getController().transitionLength(snap ? 0 : 3);

        // IMPORTANTE: Marcar como 'empty' aquí. 
        // Si se vuelve a tirar algo sin soltar el click, playEquipmentAnimation usará esto como 'lastAnim'.
        lastEquipmentAnims.put(playerName, "empty");
        // STOP hands the pose back to the other controllers.
        return PlayState.STOP;
    }

    // Getter para el ID de entidad del jugador
    public int getId() {
        // Returns 0 when no entity is attached.
        return currentEntity != null ? currentEntity.method_5628() : 0;
    }

    // Setter para el tickDelta del frame actual
    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    // Getter del tick para GeckoLib, usa el tick real del frame
    public double getTick(Object entity) {
        // Any object that is not a class_1657 gives tick 0.0. A new entity instance refreshes the
        // cached name. updateMorphData then runs on every call, so PlayerMorphData changes show up
        // on the next frame. Example: field_6012 of 120 with tickDelta 0.25 returns 120.25.
        if (entity instanceof class_1657 player) {
            // Optimización: evitar update de cache si el jugador no cambió
            if (currentEntity != player) {
                currentEntity = player;
                cachedPlayerName = player.method_5477().getString();
            }
            
            updateMorphData();
            
            return player.field_6012 + tickDelta;
        }
        return 0.0;
    }

    // Actualiza el modelo y el archivo de animación cacheados a partir de PlayerMorphData
    private void updateMorphData() {
        // Without an entity there is no name to look up, so the cached values stay as they are.
        if (currentEntity == null) return;
        
        if (cachedPlayerName == null) {
            cachedPlayerName = currentEntity.method_5477().getString();
        }
        
        // No entry for the name clears the custom file and uses this instance's morphModel.
        PlayerMorphData morphData = PlayerMorphData.getByName(cachedPlayerName);
        if (morphData != null) {
            cachedMorphModel = morphData.getMorphModel();
            cachedCustomFile = morphData.getCustomAnimationFile();
        } else {
            cachedMorphModel = morphModel;
            cachedCustomFile = null;
        }
    }

    // Obtiene el jugador basado en instance ID
    public static class_1657 getPlayerByInstanceId(long instanceId) {
        // Returns null for an id that was never registered or has been cleared.
        return instanceIdToPlayer.get(instanceId);
    }

    // Limpia el mapeo de instancia cuando se destruye un jugador
    public static void clearInstanceIdMapping(long instanceId) {
        instanceIdToPlayer.remove(instanceId);
    }

    /**
     * player may be null; cachedPlayerName then stays null until updateMorphData or a setter fills
     * it.
     */
    public MorphedPlayer(class_1657 player, String morphModel, MorphedPlayerRenderer renderer) {
        this.morphModel = morphModel;
        this.currentEntity = player;
        if (player != null) {
            this.cachedPlayerName = player.method_5477().getString();
        }
        this.renderer = renderer;
    }
    /**
     * No entity and no renderer are attached. Until one is set, getPlayerFromState returns null
     * and every handler stops.
     */
    public MorphedPlayer() {
        this.morphModel = "steve"; // valor por defecto
    }

    /**
     * Updates the entity and the cached name together, so the next PlayerMorphData lookup uses the
     * new name.
     */
    public void setCurrentEntity(class_1657 player) {
        this.currentEntity = player;
        this.cachedPlayerName = player != null ? player.method_5477().getString() : null;
    }

    public class_1657 getCurrentEntity() {
        return currentEntity;
    }

    public String getMorphModel() {
        return morphModel;
    }

    public void setMorphModel(String morphModel) {
        this.morphModel = morphModel;
    }

    /**
     * Also replaces the entity, so the renderer fallback in getPlayerFromState and currentEntity
     * stay in step.
     */
    public void setRenderer(MorphedPlayerRenderer renderer, class_1657 player) {
        this.renderer = renderer;
        this.currentEntity = player;
        this.cachedPlayerName = player != null ? player.method_5477().getString() : null;
    }

    public class_2960 getPlayerTexture() {
        return playerTexture;
    }

    public void setPlayerTexture(class_2960 texture) {
        this.playerTexture = texture;
    }

    /**
     * Registra controladores de animación para este modelo.
     * @param controllers registrador de controles
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Locomoción
        locomotionHandler = 
            new AnimationController<>(this, "locomotion", 4, state -> {
                // A null result leaves currentEntity untouched; the handler then sees the same
                // null and returns STOP.
                class_1657 player = getPlayerFromState(state);
                if (player != null) {
                    currentEntity = player;
                }
                return handleLocomotion(state);
            });
        // Registered first, with a 4-tick default transition; handleLocomotion changes that length
        // itself while riding.
        controllers.add(locomotionHandler);

        // Override (emotes)
        overrideHandler = 
            new AnimationController<>(this, "override", 3, state -> {
                class_1657 player = getPlayerFromState(state);
                if (player != null) {
                    currentEntity = player;
                }
                // The override handler owns activeOverrides. While it holds a name,
                // handleEquipment returns STOP.
                return handleOverride(state);
            });
        controllers.add(overrideHandler);

        // Combate
        combatHandler = 
            new AnimationController<>(this, "combat", 3, state -> {
                class_1657 player = getPlayerFromState(state);
                if (player != null) {
                    currentEntity = player;
                }
                // The combat handler clears the entity's field_6252 flag once its swing controller
                // has stopped.
                return handleCombat(state);
            });
        controllers.add(combatHandler);

        // Equipment
        equipmentHandler = 
            new AnimationController<>(this, "equipment", 3, state -> {
                class_1657 player = getPlayerFromState(state);
                if (player != null) {
                    currentEntity = player;
                }
                // The equipment handler goes through a fixed priority chain and ends in hold poses
                // or STOP.
                return handleEquipment(state);
            });
        controllers.add(equipmentHandler);
    }

    

    /**
     * Obtiene el jugador para este estado de animación.
     * Cada MorphedPlayer representa exactamente una persona.
     */
    private class_1657 getPlayerFromState(AnimationState<?> state) {
        // En la versión por-jugador, la entidad ya fue asignada en el renderer
        if (currentEntity != null) {
            // Registers the id only when it is absent; an existing entry for the same id is left
            // as it is.
            long instanceId = currentEntity.method_5628();
            if (!instanceIdToPlayer.containsKey(instanceId)) {
                instanceIdToPlayer.put(instanceId, currentEntity);
            }
            return currentEntity;
        }
        
        // Si por alguna razón currentEntity es null, intentar recuperarlo del renderer
        if (renderer != null) {
            // Used only when currentEntity is null. A non-null result is stored and registered
            // exactly like the first branch.
            class_1657 player = renderer.getCurrentEntity();
            if (player != null) {
                this.currentEntity = player;
                long instanceId = player.method_5628();
                if (!instanceIdToPlayer.containsKey(instanceId)) {
                    instanceIdToPlayer.put(instanceId, player);
                }
                return player;
            }
        }
        
        // Reached when neither this object nor its renderer has an entity.
        return null;
    }

    /**
     * Retorna true si la animación es válida.
     */
    private boolean isValidAnimation(String animation) {
        // Null, empty and "misc.idle" are all treated as missing, so lookups move on to the next
        // candidate.
        return animation != null && !animation.isEmpty() && !animation.equals("misc.idle");
    }



    /**
     * Obtiene el jugador asociado a la instancia actual.
     */
    private class_1657 getCurrentPlayerForAnimation() {
        return currentEntity;
    }

    /**
     * Resolves against this instance's cached model and custom file; the player argument does not
     * enter the lookup.
     */
    private String getSafeAnimation(String animName, String fallback) {
        return getSafeAnimationForPlayer(getCurrentPlayerForAnimation(), animName, fallback);
    }

    /**
     * Si la animación no existe en el modelo, intenta usar el fallback, luego "idle" del modelo,
     * y si tampoco existe, retorna "idle".
     */
    private String getSafeAnimationForPlayer(class_1657 player, String animName, String fallback) {
        // Usar variables locales de la instancia para evitar buscar en PlayerMorphData cada tick
        String playerModel = (cachedMorphModel != null) ? cachedMorphModel : morphModel;
        // A null custom file becomes "", both for the key and for the DefaultAnimationManager
        // call.
        String currentCustomFile = (cachedCustomFile != null) ? cachedCustomFile : "";

        // Example: model "steve", no custom file, "walk" with fallback "idle" gives key
        // "steve||walk|idle"; "elytras" with no fallback gives "steve||elytras".
        String cacheKey = playerModel + "|" + currentCustomFile + "|" + animName +
                         (fallback != null ? "|" + fallback : "");

        // Verificar cache
        String cached = animationCache.get(cacheKey);
        if (cached != null) {
            // An empty cached string is read back as null; it is stored for a missing animation
            // asked for without a fallback.
            return cached.isEmpty() ? null : cached;
        }

        // Clears the whole map rather than evicting single entries; later lookups simply refill
        // it.
        if (animationCache.size() > 1000) {
            animationCache.clear();
        }

        // Candidates are tried in order: the requested name, then the fallback, then the model's
        // "idle", then the literal "idle". The first valid one is cached under the key.
        String anim = DefaultAnimationManager.getDefaultAnimation(playerModel, animName, currentCustomFile);
        if (isValidAnimation(anim)) {
            animationCache.put(cacheKey, anim);
            return anim;
        }

        if (fallback != null) {
            // The fallback result is cached under the original key, so later calls skip both
            // lookups.
            String fallbackAnim = DefaultAnimationManager.getDefaultAnimation(playerModel, fallback, currentCustomFile);
            if (isValidAnimation(fallbackAnim)) {
                animationCache.put(cacheKey, fallbackAnim);
                return fallbackAnim;
            }
        }

        // Without a fallback the caller goes on to its next branch, so a missing animation gives
        // null; only "idle" itself goes on to the idle lookups below.
        if (fallback == null && !animName.equals("idle")) {
            // Example: getSafeAnimation("elytras", null) on a model without that animation caches
            // "" and returns null; later calls return null from the cache at once.
            animationCache.put(cacheKey, "");
            return null;
        }

        // Reached when a fallback was given and both lookups failed, or when "idle" itself was
        // asked for.
        String idleAnim = DefaultAnimationManager.getDefaultAnimation(playerModel, "idle", currentCustomFile);
        if (isValidAnimation(idleAnim)) {
            animationCache.put(cacheKey, idleAnim);
            return idleAnim;
        }

        // The literal is returned even if the model has no such animation, so callers with a
        // fallback always get a non-null name.
        String result = "idle";
        animationCache.put(cacheKey, result);
        return result;
    }

    /**
     * The requested override comes from MorphAnimationController by name; activeOverrides holds
     * what this controller last started.
     */
    private PlayState handleOverride(AnimationState<?> state) {
        if (currentEntity == null) return PlayState.STOP;

        String playerName = currentEntity.method_5477().getString();
        String overrideName = MorphAnimationController.getCurrentAnimation(playerName);
        String currentOverride = activeOverrides.getOrDefault(playerName, "empty");

        // Ajustar tiempo de transición usando el helper
        // Fast-track si la transición involucra bow/ranged OR reloading
        boolean snap = shouldSnap(overrideName) || shouldSnap(currentOverride);
        // Snap is decided before the null check, so stopping a snapping emote also cuts with no
        // blend.
        state.getController().transitionLength(snap ? 0 : 3);

        // Si hay override activo, forzar su ejecución
        if (overrideName != null && !overrideName.isEmpty()) {
            boolean shouldLoop = MorphAnimationController.isLoopAnimation(playerName);
            AnimationController<?> animController = state.getController();

            // Detectar cambio de animación (incluso de loop a loop)
            boolean animationChanged = !currentOverride.equals(overrideName);

            if (animationChanged) {
                // The reset comes before the new name is recorded; otherwise the old animation
                // could keep playing under the new marker.
                animController.forceAnimationReset();
                activeOverrides.put(playerName, overrideName);
                currentOverride = overrideName;
            }

            // Si la animación es "empty", detener y no reproducir nada
            if (currentOverride.equals("empty")) {
                return PlayState.STOP;
            }

            // Verificar si necesitamos iniciar/reiniciar la animación
            boolean needsInit = animController.getCurrentAnimation() == null || 
                               animController.getAnimationState() == AnimationController.State.STOPPED ||
                               animationChanged;

            if (needsInit) {
                RawAnimation animation = shouldLoop
                        ? RawAnimation.begin().thenLoop(currentOverride)
                        : RawAnimation.begin().thenPlay(currentOverride);
                animController.setAnimation(animation);
            }

            // Verificar si termina
            if (!shouldLoop) {
                // For one-shot emotes, the finished flag from MorphAnimationController clears both
                // sides. Because the marker goes back to "empty", a later request for the same
                // name counts as a change and replays it.
                boolean isFinished = MorphAnimationController.isAnimationFinished(playerName);
                if (isFinished) {
                    activeOverrides.put(playerName, "empty");
                    MorphAnimationController.stopAnimation(playerName);
                    animController.forceAnimationReset();
                    return PlayState.STOP;
                }
            }

            return PlayState.CONTINUE;
        } else {
            // No override requested: the marker returns to "empty" so handleEquipment and the snap
            // checks see no emote.
            if (!currentOverride.equals("empty")) {
                activeOverrides.put(playerName, "empty");
            }
            // STOP permite que otros controllers tomen control
            return PlayState.STOP;
        }
    }

    /**
     * Verifica si un ItemStack es un arma TACZ
     */
    private boolean isTACZGun(class_1799 stack) {
        // An empty stack answers false before any reflection is attempted.
        if (stack.method_7960()) return false;
        if (!taczReflectionInitialized) initializeTACZReflection();
        return taczGunItemClass != null && taczGunItemClass.isInstance(stack.method_7909());
    }
    
    /**
     * Inicializa las clases y métodos de reflexión para TACZ
     */
    private void initializeTACZReflection() {
        // The flag is set even after a failed lookup, so classes that appear later are never
        // looked up again.
        if (taczReflectionInitialized) return;
        
        try {
            taczGunOperatorClass = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            taczGunItemClass = Class.forName("com.tacz.guns.api.item.IGun");
            // A failure part-way leaves the earlier fields set; for example the operator class
            // found but the gun class missing leaves taczGunItemClass and the method null.
            taczGetSynIsAimingMethod = taczGunOperatorClass.getMethod("getSynIsAiming");
        } catch (Exception e) {
            // TACZ no está instalado
        }
        taczReflectionInitialized = true;
    }
    
    /**
     * Verifica si la entidad está apuntando con un arma TACZ (vía reflexión)
     */
    private boolean isTACZAiming(class_1309 entity) {
        if (!taczReflectionInitialized) initializeTACZReflection();
        
        // Usar reflection para obtener el estado sincronizado
        if (taczGetSynIsAimingMethod != null && taczGunOperatorClass.isInstance(entity)) {
            try {
                // The result is unboxed to boolean; any reflection or invocation failure reads as
                // not aiming.
                return (boolean) taczGetSynIsAimingMethod.invoke(entity);
            } catch (Exception e) {
                return false;
            }
        }
        
        return false;
    }

    private PlayState handleEquipment(AnimationState<?> state) {
        if (currentEntity == null) return PlayState.STOP;

        String playerName = currentEntity.method_5477().getString();
        // An active emote takes priority over every equipment pose below.
        String currentOverride = activeOverrides.getOrDefault(playerName, "empty");
        
        // NO JUGAR ANIMACIONES SI HAY UN OVERRIDE ACTIVO (como emotes)
        if (!currentOverride.equals("empty")) {
            return stopEquipmentAnimation(state);
        }

        var entity = currentEntity;
        var primaryHand = entity.method_6047();       // Mano principal
        var secondaryHand = entity.method_5998(class_1268.field_5810); // Mano secundaria
        var activeItem = entity.method_6030();          // Ítem activo usándose
        boolean itemInUse = entity.method_6115();         // Está usándose el ítem?

        // Elytra
        String animation;
        // The assignment sits inside the condition, so elytra flight with no "elytras" animation
        // in the model falls through to the next checks.
        if (entity.method_6128() && (animation = getSafeAnimation("elytras", null)) != null) {
            return playEquipmentAnimation(state, animation, true);
        }

        // Escudo 
        boolean blockingWithShield = itemInUse && activeItem.method_7976() == class_1839.field_8949;
        if (blockingWithShield) {
            // A reference comparison: the shield counts as primary only when the active stack is
            // the same object as the main-hand stack.
            boolean shieldInPrimary = primaryHand == activeItem;
            class_1306 dominantArm = currentEntity.method_6068();
            String selectedAnim = determineShieldAnimation(dominantArm, shieldInPrimary);
            String shieldAnimation = getSafeAnimation(selectedAnim, null);
            if (shieldAnimation != null) {
                return playEquipmentAnimation(state, shieldAnimation, true);
            }
        }

        // Tridente
        boolean tridentActive = itemInUse && activeItem.method_7976() == class_1839.field_8951;
        int remainingTicks = entity.method_6014();
        // The trident pose plays only while the value from method_6014 is above 10; at 10 or less
        // this branch is skipped.
        boolean tridentCharging = tridentActive && remainingTicks > 10;
        if (tridentCharging) {
            class_1268 handUsed = entity.method_6058();
            class_1306 dominantArm = currentEntity.method_6068();
            String selectedAnim = determineTridentAnimation(dominantArm, handUsed);
            String tridentAnimation = getSafeAnimation(selectedAnim, null);
            if (tridentAnimation != null) {
                return playEquipmentAnimation(state, tridentAnimation, false);
            }
        }

        // Huuuummm, ¿qué animación usar...? (Comprobación de armas vanilla o TACZ)
        boolean isTACZGunMain = isTACZGun(primaryHand);
        boolean isTACZGunOff = isTACZGun(secondaryHand);
        
        // Solo detectamos aiming si tenemos un arma TACZ y está marcado como "aiming"
        boolean isTACZAiming = (isTACZGunMain || isTACZGunOff) && isTACZAiming(entity);
        
        // Ranged detection accepts either hand and either test: the item class, or the item's use
        // action.
        boolean hasBow = primaryHand.method_7909() instanceof class_1753 || secondaryHand.method_7909() instanceof class_1753;
        boolean hasCrossbow = primaryHand.method_7909() instanceof class_1764 || secondaryHand.method_7909() instanceof class_1764;
        boolean hasBowUseAnim = primaryHand.method_7976() == class_1839.field_8953 || secondaryHand.method_7976() == class_1839.field_8953;
        boolean hasCrossbowUseAnim = primaryHand.method_7976() == class_1839.field_8947 || secondaryHand.method_7976() == class_1839.field_8947;
        
        boolean hasRangedWeapon = hasBow || hasCrossbow || hasBowUseAnim || hasCrossbowUseAnim;

        // Comida / Botella (Start/Continue)
        if (itemInUse) {
            class_1839 actionType = activeItem.method_7976();
            // Both use actions share the eat animations; the hand comes from method_6058.
            boolean isEatOrDrink = actionType == class_1839.field_8950 || actionType == class_1839.field_8946;
            if (isEatOrDrink) {
                class_1268 handUsed = entity.method_6058();
                class_1306 dominantArm = currentEntity.method_6068();
                String selectedAnim = determineEatAnimation(dominantArm, handUsed);
                String eatAnimation = getSafeAnimation(selectedAnim, null);
                if (eatAnimation != null) {
                    return playEquipmentAnimation(state, eatAnimation, true);
                }
            }

            // Arcos en manos
        if (hasRangedWeapon) {
            class_1268 handUsed = entity.method_6058();
            class_1306 dominantArm = currentEntity.method_6068();
            String selectedAnim = determineBowAnimation(dominantArm, handUsed);
            String bowAnimation = getSafeAnimation(selectedAnim, null);
            if (bowAnimation != null) {
                return playEquipmentAnimation(state, bowAnimation, false);
            }
        }
        }

        // Balaste... digo ballestas.
        boolean crossbowReadyMain = primaryHand.method_7909() instanceof class_1764;
        boolean crossbowReadyOff = secondaryHand.method_7909() instanceof class_1764;
        if (crossbowReadyMain || crossbowReadyOff) {
            boolean isRightArm = currentEntity.method_6068() == class_1306.field_6183;
            String selectedAnim = determineCrossbowAnimation(isRightArm, crossbowReadyMain);
            String bowAnimation = getSafeAnimation(selectedAnim, null);
            if (bowAnimation != null) {
                return playEquipmentAnimation(state, bowAnimation, true);
            }
        }

        // bueno creo que era más fácil hacerlo con una máquina de estados pero... lol...
        float swingAmount = state.getLimbSwingAmount();
        // Motion counts as walking when the limb swing is beyond 0.15 either way; a swing of 0.1
        // reads as still.
        boolean walking   = swingAmount < -0.15F || swingAmount > 0.15F;
        boolean runningFast = currentEntity.method_5624();
        boolean inWater = currentEntity.method_5681()
                || currentEntity.method_18376() == class_4050.field_18079;
        boolean isMoving = walking || runningFast || inWater;
        // Hold poses need the entity still, not in an attack (field_6252) and with method_6113
        // false.
        boolean canHold = !isMoving && currentEntity != null && !currentEntity.field_6252 && !currentEntity.method_6113();

        if (canHold) {
            return processHoldAnimations(state, primaryHand, secondaryHand);
        }

        // Moving, attacking or with method_6113 true, the equipment layer clears itself so the
        // other layers show through.
        return stopEquipmentAnimation(state);
    }

    private PlayState handleCombat(AnimationState<?> state) {
        if (currentEntity == null) return PlayState.STOP;

        AnimationController<?> combatController = state.getController();
        // field_6252 is the attack flag; this handler clears it once the swing controller has
        // stopped.
        boolean isAttacking = currentEntity.field_6252;
        boolean isResting   = currentEntity.method_6113();

        if (isAttacking && !isResting) {
            // The reset comes before the state check. A new swing is set only when the controller
            // then reads STOPPED, and CONTINUE is returned either way while the attack lasts.
            combatController.forceAnimationReset();
            boolean canStart = combatController.getAnimationState() == AnimationController.State.STOPPED;
            if (canStart) {
                class_1268 swingingHand = currentEntity.field_6266;
                class_1306 mainArm = currentEntity.method_6068();
                // Example: main arm field_6182 swinging the off hand gives the right arm; main arm
                // field_6183 swinging the main hand also gives the right arm.
                boolean isRightArmSwinging = swingingHand == class_1268.field_5808
                        ? mainArm == class_1306.field_6183
                        : mainArm == class_1306.field_6182;

                String selectedAnim = isRightArmSwinging ? "swing_rightArm" : "swing_leftArm";
                String combatAnimation = getSafeAnimation(selectedAnim, null);
                if (combatAnimation != null) {
                    state.getController().setAnimationSpeed(1.0); 
                    state.setAnimation(RawAnimation.begin().thenPlay(combatAnimation));
                }
            }
            return PlayState.CONTINUE;
        } else {
            if (combatController.getAnimationState() == AnimationController.State.STOPPED) {
                // Writes back to the entity, so the attack branch ends on the next pass once the
                // swing animation has finished.
                currentEntity.field_6252 = false;
            }
            return PlayState.STOP;
        }
    }


    private PlayState handleLocomotion(AnimationState<?> state) {
        if (currentEntity == null) return PlayState.STOP;
        // With method_6113 true, plain idle is used and every movement check is skipped.
        if (currentEntity.method_6113()) {
            String animation = getSafeAnimation("idle", null);
            if (animation != null) {
                return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
            }
            return PlayState.STOP;
        }

        // Estado de movimiento
        boolean runningFast = currentEntity.method_5624();
        boolean crouched    = currentEntity.method_18276();
        boolean inWater     = currentEntity.method_5681() ||
                              currentEntity.method_18376() == class_4050.field_18079;
        float swingAmount = state.getLimbSwingAmount();
        boolean walking = swingAmount < -0.15F || swingAmount > 0.15F;

        // Comprobación rápida de estado de combate (para ajustar velocidades)
        var primaryHand   = currentEntity.method_6047();
        var secondaryHand = currentEntity.method_5998(class_1268.field_5810);
        var activeItem    = currentEntity.method_6030();
        boolean usingItem = currentEntity.method_6115();
        boolean blocking  = usingItem && activeItem.method_7976() == class_1839.field_8949;
        
        // Detección de armas a distancia (por ítem y por acción de uso)
        boolean hasBow = primaryHand.method_7909() instanceof class_1753   
                      || secondaryHand.method_7909() instanceof class_1753;
        boolean hasCrossbow = primaryHand.method_7909() instanceof class_1764
                           || secondaryHand.method_7909() instanceof class_1764;
        
        boolean hasBowAnim = primaryHand.method_7976() == class_1839.field_8953 || 
                            secondaryHand.method_7976() == class_1839.field_8953;
        boolean hasCrossbowAnim = primaryHand.method_7976() == class_1839.field_8947 || 
                                secondaryHand.method_7976() == class_1839.field_8947;
        
        boolean hasRanged = hasBow || hasCrossbow || hasBowAnim || hasCrossbowAnim;
        
        boolean tridentActive = usingItem && activeItem.method_7976() == class_1839.field_8951;
        // Any active weapon slows run, walk and swim animations (run 0.5, walk 0.25, swim 0.5) but
        // leaves sneak and idle at 1.0.
        boolean hasWeaponActive = blocking || tridentActive || (usingItem && hasRanged);

        // Detectar transición a viajar en vehículo
        boolean isRiding = currentEntity.method_5854() != null;
        String playerName = currentEntity.method_5477().getString();
        boolean wasRiding = wasRidingVehicle.getOrDefault(playerName, false);
        // True only on the first pass where riding follows not riding; the map is updated right
        // after, so the next pass sees wasRiding as true.
        boolean justMounted = isRiding && !wasRiding; // Solo resetear al cambiar de estado
        wasRidingVehicle.put(playerName, isRiding);

        if (justMounted) {
            // A zero-length transition plus a reset makes the sit pose start at once. While riding
            // goes on, the transition length is left as it was; off a vehicle it returns to 4.
            state.getController().transitionLength(0);
            state.getController().forceAnimationReset();
        } else if (!isRiding) {
            state.getController().transitionLength(4);
        }

        // Correr
        if (runningFast && !crouched && !inWater) {
            double runSpeed = hasWeaponActive ? 0.5 : 1.0;
            state.getController().setAnimationSpeed(runSpeed);

            // Because a fallback is passed, getSafeAnimationForPlayer always yields a name here,
            // in the worst case the literal "idle".
            String animation = getSafeAnimation("run", "idle");
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
        }

        // Caminar
        if (walking && !crouched && !inWater) {
            double walkSpeed = hasWeaponActive ? 0.25 : 1.0;
            state.getController().setAnimationSpeed(walkSpeed);

            String animation = getSafeAnimation("walk", "idle");
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
        }

        // Agazapado caminando
        if (walking && crouched && !inWater) {
            state.getController().setAnimationSpeed(1.0);
            String animation = getSafeAnimation("sneaking_walk", "idle");
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
        }

        // Nadar en movimiento
        if (walking && inWater) {
            double swimMoveSpeed = hasWeaponActive ? 0.5 : 1.0;
            state.getController().setAnimationSpeed(swimMoveSpeed);

            String animation = getSafeAnimation("swimming_walk", "idle");
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
        }

        // Entonces, owo estamos quietecitos...
        if (!walking) {
            if (crouched) {
                state.getController().setAnimationSpeed(1.0);
                String animation = getSafeAnimation("sneaking_idle", "idle");
                return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
            }
            if (inWater) {
                state.getController().setAnimationSpeed(1.0);
                String animation = getSafeAnimation("swimming_idle", "idle");
                return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
            }
            // Sentado o montado en entidad
            if (currentEntity.method_5854() != null) {
                state.getController().setAnimationSpeed(1.0);
                String animation = getSafeAnimation("sit", "idle");
                return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
            }
            // Idle general (ya estamos descansando chicos)
            state.getController().setAnimationSpeed(1.0);
            String animation = getSafeAnimation("idle", null);
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation != null ? animation : "idle"));
        }

        return PlayState.STOP;
    }

    private String determineShieldAnimation(class_1306 dominantArm, boolean shieldInPrimary) {
        // A right main arm keeps the hand's side; a left main arm mirrors it. Example: left main
        // arm with the shield in the off hand gives "shield_rightArm".
        return (dominantArm == class_1306.field_6183)
                ? (shieldInPrimary ? "shield_rightArm" : "shield_leftArm")
                : (shieldInPrimary ? "shield_leftArm" : "shield_rightArm");
    }

    private String determineTridentAnimation(class_1306 dominantArm, class_1268 handUsed) {
        // Same mirroring as the shield case, but the hand comes from the hand in use rather than
        // from comparing stacks.
        boolean isMainHand = handUsed == class_1268.field_5808;
        return (dominantArm == class_1306.field_6183)
                ? (isMainHand ? "trident_rightArm" : "trident_leftArm")
                : (isMainHand ? "trident_leftArm" : "trident_rightArm");
    }

    private String determineEatAnimation(class_1306 dominantArm, class_1268 handUsed) {
        // Example: right main arm eating from the off hand gives "eat_leftArm".
        boolean isMainHand = handUsed == class_1268.field_5808;
        return (dominantArm == class_1306.field_6183)
                ? (isMainHand ? "eat_rightArm" : "eat_leftArm")
                : (isMainHand ? "eat_leftArm" : "eat_rightArm");
    }

    private String determineBowAnimation(class_1306 dominantArm, class_1268 handUsed) {
        // Names match the snap list, so bow starts and ends cut with no blend.
        boolean isMainHand = handUsed == class_1268.field_5808;
        return (dominantArm == class_1306.field_6183)
                ? (isMainHand ? "bow_rightArm" : "bow_leftArm")
                : (isMainHand ? "bow_leftArm" : "bow_rightArm");
    }

    private String determineCrossbowAnimation(boolean isRightArm, boolean crossbowInMainHand) {
        // Right only when arm and hand line up: right arm with the crossbow in the main hand, or
        // left arm with it in the off hand. Every other case gives left.
        return (isRightArm && crossbowInMainHand || !isRightArm && !crossbowInMainHand)
                ? "bow_rightArm"
                : "bow_leftArm";
    }

    private PlayState processHoldAnimations(AnimationState<?> state, class_1799 primaryHand, class_1799 secondaryHand) {
        boolean primaryHasItem = !primaryHand.method_7960();
        boolean secondaryHasItem = !secondaryHand.method_7960();

        String animation;
        // Ambas manos con ítem
        if (primaryHasItem && secondaryHasItem && (animation = getSafeAnimation("hold_all_arms", null)) != null) {
            return playEquipmentAnimation(state, animation, true);
        }

        // Mano principal, motocicleta... digo mano principal
        if (primaryHasItem && (animation = getSafeAnimation(
                currentEntity.method_6068() == class_1306.field_6183 ? "hold_rightArm" : "hold_leftArm",
                null)) != null) {
            return playEquipmentAnimation(state, animation, true);
        }

        // Mano secundaria
        if (secondaryHasItem && (animation = getSafeAnimation(
                currentEntity.method_6068() == class_1306.field_6182 ? "hold_rightArm" : "hold_leftArm",
                null)) != null) {
            // Offhand usa hold_left o hold_right según la posición del brazo principal
            return playEquipmentAnimation(state, animation, true);
        }

        // Ninguna mano tiene ítem, quitamos la animación si veníamos de una
        return stopEquipmentAnimation(state);
    }



    /**
     * GeckoLib reads controller and animation state for this object from the cache created at
     * construction.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
