/*
 * Renders a player entity through a GeckoLib replaced-entity renderer, swapping in a morph model
 * and animation file chosen per player, then drawing layer overlays, armor and held items on top.
 * method_3936 is the entry point. It stores the entity in a thread-local and in currentEntity,
 * resolves PlayerMorphData, points the shared MorphedPlayerModel at the chosen model and
 * animation, then hands off to the superclass, which calls preRender and actuallyRender.
 * actuallyRender draws the base model, then each named layer and each armor piece, copying bone
 * transforms from the base model's animation processor onto each extra model so that it follows
 * the same pose. Render errors whose message contains "Unable to find model" mark the morph data
 * unavailable, and later calls for that data skip drawing.
 */
package me.wellefen.camorpher.client.renderer.entity;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.wellefen.camorpher.client.model.entity.ArmorModel;
import me.wellefen.camorpher.client.model.entity.BattleArmorModel;
import me.wellefen.camorpher.client.model.entity.LayerModel;
import me.wellefen.camorpher.client.model.entity.MorphedPlayerModel;
import me.wellefen.camorpher.entity.MorphedPlayer;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1743;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1829;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_8685;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * The instance holds a single MorphedPlayer animatable and a single base model. Per-player values
 * are therefore reset from the entity being drawn at each render call, and are also recorded in
 * MorphedPlayer.instanceIdToPlayer.
 */
public class MorphedPlayerRenderer extends GeoReplacedEntityRenderer<class_1657, MorphedPlayer> {
    /**
     * Entity being drawn on this thread. It is set at the start of method_3936 and removed in its
     * finally block, and getCurrentEntity, getInstanceId and preRender read it before any other
     * source.
     */
    private static final ThreadLocal<class_1657> RENDERING_PLAYER = new ThreadLocal<>();
    /**
     * Upper bound on layerModels. When an insertion makes the size 501, the least recently
     * accessed entry is dropped.
     */
    private static final int MAX_LAYER_CACHE_SIZE = 500;
    /**
     * Layer models keyed by layer name. The LinkedHashMap is built in access order (the true
     * flag), so lookups and computeIfAbsent refresh an entry and eviction removes the least
     * recently used layer. The synchronized wrapper serializes each map call.
     */
    private final Map<String, LayerModel> layerModels = Collections.synchronizedMap(new LinkedHashMap<String, LayerModel>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, LayerModel> eldest) {
            // Runs after each insertion. Returning true removes the eldest entry, so the map never
            // holds more than 500 entries after a put.
            return size() > MAX_LAYER_CACHE_SIZE;
        }
    });
    
    /**
     * Shared by all instances. It maps an animation file name to whether its resource was found,
     * so each name hits the resource manager once. Negative results are cached too.
     */
    private static final Map<String, Boolean> animationFileCache = new Object2ObjectOpenHashMap<>();
    
    /**
     * The same object handed to the superclass, kept with its concrete type so its
     * resource-switching methods can be called.
     */
    private final MorphedPlayerModel baseModel;

    /**
     * One ArmorModel per equipment slot. processEquippedArmor indexes them 0 to 3 in the same slot
     * order as its armorSlots array, so the two orders must stay aligned.
     */
    private final ArmorModel headArmorModel = new ArmorModel(class_1304.field_6169);
    private final ArmorModel chestArmorModel = new ArmorModel(class_1304.field_6174);
    private final ArmorModel legsArmorModel = new ArmorModel(class_1304.field_6172);
    private final ArmorModel feetArmorModel = new ArmorModel(class_1304.field_6166);
    
    // Modelos y texturas del sistema de armaduras personalizadas
    private final BattleArmorModel civilHelmetModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/civil_helmet.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/civil_armor.png"));
    private final BattleArmorModel civilChestplateModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/civil_chestplate.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/civil_armor.png"));
    private final BattleArmorModel civilPantsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/civil_pants.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/civil_armor.png"));
    private final BattleArmorModel civilBootsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/civil_boots.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/civil_armor.png"));
    
    /**
     * Each set pairs four piece geometries with one shared texture. processEquippedArmor picks a
     * model by exact item identity, not by slot.
     */
    private final BattleArmorModel homemadeHelmetModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/homemade_helmet.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/homemade_armor.png"));
    private final BattleArmorModel homemadeChestplateModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/homemade_chestplate.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/homemade_armor.png"));
    private final BattleArmorModel homemadePantsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/homemade_pants.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/homemade_armor.png"));
    private final BattleArmorModel homemadeBootsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/homemade_boots.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/homemade_armor.png"));
    
    private final BattleArmorModel policeHelmetModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/police_helmet.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/police_armor.png"));
    private final BattleArmorModel policeChestplateModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/police_chestplate.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/police_armor.png"));
    private final BattleArmorModel policePantsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/police_pants.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/police_armor.png"));
    private final BattleArmorModel policeBootsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/police_boots.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/police_armor.png"));
    
    private final BattleArmorModel swatHelmetModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/swat_helmet.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/swat_armor.png"));
    private final BattleArmorModel swatChestplateModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/swat_chestplate.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/swat_armor.png"));
    private final BattleArmorModel swatPantsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/swat_pants.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/swat_armor.png"));
    private final BattleArmorModel swatBootsModel = new BattleArmorModel(class_2960.method_60655("camorpher", "geo/armor/battle_armors/swat_boots.geo.json"), class_2960.method_60655("camorpher", "textures/battle_armors/swat_armor.png"));

    /**
     * Last morph data returned by getCachedMorphData and the entity it was returned for. Both are
     * replaced whenever either differs from the new lookup.
     */
    private PlayerMorphData cachedMorphData = null;
    private class_1657 cachedMorphDataPlayer = null;

    /**
     * Memo for the skin-based fallback in determineModelName. Only the last entity is remembered,
     * so alternating entities recompute it each time.
     */
    private String cachedModelName = null;
    private class_1657 cachedModelNamePlayer = null;
    /**
     * Read by the item layer: while true, hand bones use class_811.field_4322 instead of
     * field_4320.
     */
    private boolean renderingHand = false;

    /**
     * Establece si se está renderizando la mano en primera persona.
     * Se usa para cambiar el `ItemDisplayContext` de los ítems.
     */
    public void setRenderingHand(boolean renderingHand) {
        this.renderingHand = renderingHand;
    }

    /**
     * Establece la entidad del jugador actual en este render.
     * Esto es útil para que el renderizador sepa qué jugador está modelando.
     */
    public void setPlayerEntity(class_1657 player) {
        // Only sets the shared field. getCurrentEntity still returns the thread-local value first
        // when one is set.
        this.currentEntity = player;
    }

    /**
     * Creates one MorphedPlayerModel and one MorphedPlayer for this renderer. The animatable is
     * bound here and rebound to the real entity on every render call.
     */
    public MorphedPlayerRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new MorphedPlayerModel(), new MorphedPlayer());
        // getGeoModel returns the MorphedPlayerModel passed to super just above, so the cast
        // holds.
        this.baseModel = (MorphedPlayerModel) getGeoModel();
        this.getAnimatable().setRenderer(this, this.getCurrentEntity());

        // Item layer for the bones named item_right and item_left. Any other bone gets an empty
        // stack, which the render override below skips.
        addRenderLayer(new BlockAndItemGeoLayer<MorphedPlayer>(this) {
            @Override
            protected class_1799 getStackForBone(GeoBone bone, MorphedPlayer animatable) {
                // Goes through getCurrentEntity so the thread-local from method_3936 wins over the
                // shared field.
                class_1657 player = MorphedPlayerRenderer.this.getCurrentEntity();
                if (player == null)
                    return class_1799.field_8037;
                if (bone.getName().equals("item_right")) {
                    // The right bone shows method_6047 when method_6068 equals
                    // class_1306.field_6183, and method_6079 otherwise. item_left takes the
                    // opposite pair, so the two stacks swap sides when method_6068 differs.
                    class_1799 item = player.method_6068() == class_1306.field_6183 ? player.method_6047() : player.method_6079();
                    return item;
                } else if (bone.getName().equals("item_left")) {
                    class_1799 item = player.method_6068() == class_1306.field_6183 ? player.method_6079() : player.method_6047();
                    return item;
                }
                return class_1799.field_8037;
            }
            @Override
            protected class_811 getTransformTypeForStack(GeoBone bone, class_1799 stack, MorphedPlayer animatable) {
                String boneName = bone.getName();
                if (boneName.equals("item_right") || boneName.equals("item_left")) {
                    // Hand bones use field_4322 while renderingHand is true and field_4320
                    // otherwise. All other bones use field_4315.
                    return MorphedPlayerRenderer.this.renderingHand ? class_811.field_4322 : class_811.field_4320;
                }
                return class_811.field_4315;
            }
            @Override
            protected void renderStackForBone(class_4587 poseStack, GeoBone bone, class_1799 stack, MorphedPlayer animatable, class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay) {
                class_1657 player = MorphedPlayerRenderer.this.getCurrentEntity();
                // Returns before any pose change when there is no entity or the stack is empty, so
                // nothing is transformed or drawn.
                if (player == null || stack.method_7960())
                    return;
                String boneName = bone.getName();
                boolean isRightHand = boneName.equals("item_right");
                boolean isLeftHand = boneName.equals("item_left");
                
                if (isRightHand || isLeftHand) {
                    // Every held item first turns -85 degrees about class_7833.field_40714. The
                    // per-type offsets below are applied after it, in the rotated frame.
                    poseStack.method_22907(class_7833.field_40714.rotationDegrees(-85.0f));
                
                    // For class_1819 the left hand moves z from -0.05 to 0.45 and then turns 180
                    // degrees about field_40716. The right hand gets only the shift.
                    if (stack.method_7909() instanceof class_1819) {
                        if (isRightHand) {
                            poseStack.method_22904(0.0, 0.125, -0.05);
                        } else {
                            poseStack.method_22904(0.0, 0.125, -0.05 + 0.5);
                            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
                        }
                    } else if (stack.method_7909() instanceof class_1753) {
                        poseStack.method_22904(isRightHand ? 0.0 : 0.15, 0.1, 0.0);
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(isRightHand ? 5.0f : -5.0f));
                    } else if (stack.method_7909() instanceof class_1764) {
                        poseStack.method_22904(0.0, 0.1, 0.0);
                        poseStack.method_22907(class_7833.field_40716.rotationDegrees(isRightHand ? 10.0f : -10.0f));
                    } else if (stack.method_7909() instanceof class_1829) {
                        poseStack.method_22904(0.0, 0.1, 0.0);
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(isRightHand ? 10.0f : -10.0f));
                    } else if (stack.method_7909() instanceof class_1743) {
                        poseStack.method_22904(0.0, 0.1, 0.0);
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(isRightHand ? 15.0f : -15.0f));
                    }
                }
                // Draws with the adjusted pose. Other item types and non-hand bones reach here
                // with no extra transform.
                super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
            }
        });
    }

    /**
     * GeckoLib keys per-instance animation state by this id. Using the entity's method_5628 value
     * gives each entity its own state although all of them share one MorphedPlayer. Sources are
     * tried in order: the thread-local, then currentEntity, then the animatable's own
     * currentEntity. The first one found is recorded in instanceIdToPlayer and copied onto the
     * animatable. With none, the id is animatable.getId(), or 0 when animatable is null.
     */
    @Override
    public long getInstanceId(MorphedPlayer animatable) {
        class_1657 threadPlayer = RENDERING_PLAYER.get();
        if (threadPlayer != null) {
            long instanceId = threadPlayer.method_5628();
            MorphedPlayer.instanceIdToPlayer.put(instanceId, threadPlayer);
            if (animatable != null) {
                animatable.currentEntity = threadPlayer;
            }
            return instanceId;
        }
        if (this.currentEntity != null) {
            long instanceId = this.currentEntity.method_5628();
            MorphedPlayer.instanceIdToPlayer.put(instanceId, this.currentEntity);
            if (animatable != null) {
                animatable.currentEntity = this.currentEntity;
            }
            return instanceId;
        }
        if (animatable != null && animatable.currentEntity != null) {
            long instanceId = animatable.currentEntity.method_5628();
            MorphedPlayer.instanceIdToPlayer.put(instanceId, animatable.currentEntity);
            return instanceId;
        }
        return animatable != null ? animatable.getId() : 0L;
    }

    /**
     * Returns null only when both the thread-local and currentEntity are unset.
     */
    @Override
    public class_1657 getCurrentEntity() {
        // Primero verificar el ThreadLocal, que se establece durante el renderizado
        class_1657 threadPlayer = RENDERING_PLAYER.get();
        if (threadPlayer != null) {
            return threadPlayer;
        }
        
        // Si no hay valor en el ThreadLocal, usar currentEntity
        return this.currentEntity;
    }

    /**
     * Getter para acceder al jugador actualmente en renderizado.
     */
    public class_1657 getRenderingPlayer() {
        return RENDERING_PLAYER.get();
    }
    
    /**
     * Setter para establecer el jugador en renderizado.
     */
    public void setRenderingPlayer(class_1657 player) {
        // Writes the thread-local directly. method_3936 overwrites it at its start and removes it
        // at its end, so a value set outside that call stays until it is removed.
        RENDERING_PLAYER.set(player);
    }

    /**
     * Rebinds the shared animatable, the base model and currentEntity to the entity being drawn
     * before the superclass prepares the frame. For a morphed entity it switches the model and
     * animation resources, ensures layer models exist, calls super.preRender, then applies any
     * pending animation change on a first pass only. Entities that are missing or not morphed go
     * straight to super.preRender.
     */
    @Override
    public void preRender(class_4587 poseStack, MorphedPlayer animatable, BakedGeoModel model, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
        // If the thread-local is empty, getCurrentEntity falls back to currentEntity.
        class_1657 player = RENDERING_PLAYER.get();
        if (player == null) {
            player = getCurrentEntity();
        }
        
        if (player != null && animatable != null) {
            long instanceId = player.method_5628();
            MorphedPlayer.instanceIdToPlayer.put(instanceId, player);
            animatable.currentEntity = player;
            animatable.setRenderer(this, player);
            this.currentEntity = player;
            
            PlayerMorphData morphData = getCachedMorphData(player);
            if (morphData != null && morphData.isMorphed()) {
                String targetModel = determineModelName(player, morphData);
                String targetAnimation = determineAnimationFile(morphData, targetModel);
                
                // Solo llamar setMorphModel si realmente cambió el modelo para este jugador
                String currentModel = animatable.getMorphModel();
                if (currentModel == null || !currentModel.equals(targetModel)) {
                    animatable.setMorphModel(targetModel);
                }
                
                // Both resource updates run before super.preRender and before the pending
                // animation change is applied.
                this.baseModel.updateModelResource(targetModel, animatable);
                this.baseModel.updateAnimationResource(targetAnimation, animatable);
                
                initializeLayerModels(morphData);

                super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, color);
                
                // On a re-render pass the pending change is left for the next first pass.
                if (!isReRender) {
                    this.baseModel.applyPendingAnimationChange(animatable);
                }
                // Returns here so that super.preRender runs exactly once on the morphed path.
                return;
            }
        }

        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, color);
    }

    /**
     * An explicit morph model name wins. Otherwise, for a class_742 entity, the skin's comp_1629
     * value decides: a value equal to class_8685.class_7920.field_41122 gives player_slim. Any
     * other value, a failure while reading the skin, or an entity that is not class_742 gives
     * player_wide.
     */
    private String determineModelName(class_1657 player, PlayerMorphData morphData) {
        String modelName = morphData.getMorphModel();
        if (modelName != null && !modelName.isEmpty()) {
            return modelName;
        }
        // Reached only when the morph model name is null or empty. The memoized result is reused
        // only for the same entity object.
        if (player == this.cachedModelNamePlayer && this.cachedModelName != null) {
            return this.cachedModelName;
        }
        
        boolean isSlim = false;
        if (player instanceof class_742 clientPlayer) {
            // Any exception while reading the skin is treated as not slim, and that result is
            // memoized.
            try {
                class_8685 skin = clientPlayer.method_52814();
                isSlim = skin.comp_1629() == class_8685.class_7920.field_41122;
            } catch (Exception e) {
                isSlim = false;
            }
        }

        this.cachedModelName = isSlim ? "player_slim" : "player_wide";
        this.cachedModelNamePlayer = player;
        return this.cachedModelName;
    }

    /**
     * Looks up data by the name string from method_5477 first. A morphed record found this way
     * wins and is also stored against the entity with PlayerMorphData.set. Otherwise
     * PlayerMorphData.get(player) is returned as is. The lookup runs on every call.
     */
    private PlayerMorphData getCachedMorphData(class_1657 player) {
        String playerName = player.method_5477().getString();
        PlayerMorphData byNameData = PlayerMorphData.getByName(playerName);
        // A by-name record that is not morphed is ignored, so the entity-keyed record is used
        // instead.
        if (byNameData != null && byNameData.isMorphed()) {
            PlayerMorphData.set(player, byNameData);
            
            if (player != this.cachedMorphDataPlayer || this.cachedMorphData != byNameData) {
                this.cachedMorphData = byNameData;
                this.cachedMorphDataPlayer = player;
            }
            return byNameData;
        }
        
        PlayerMorphData data = PlayerMorphData.get(player);
        
        if (player != this.cachedMorphDataPlayer || this.cachedMorphData != data) {
            this.cachedMorphData = data;
            this.cachedMorphDataPlayer = player;
        }
        
        return data;
    }

    /**
     * Determines the animation file to use for a player.
     * Priority: valid custom animation file > default animation based on model type
     */
    private String determineAnimationFile(PlayerMorphData morphData, String modelName) {
        // A custom name counts only if its resource exists. For example, custom "dance" with no
        // dance.animation.json falls through to the model-based choice.
        String customFile = morphData.getCustomAnimationFile();
        if (customFile != null && !customFile.isEmpty() && isAnimationFileValid(customFile)) {
            return customFile;
        }
        // Both default player models share one animation file. Any other model name doubles as its
        // animation file name, so model fox gives animation fox.
        if ("player_wide".equals(modelName) || "player_slim".equals(modelName)) {
            return "player_animations";
        }
        return modelName;
    }

    /**
     * Builds the id animations/entity/<name>.animation.json in the mod namespace and asks the
     * resource manager from class_310.method_1551() whether it is present. Any exception counts as
     * missing. The result, true or false, goes into animationFileCache, and this class never
     * removes it.
     */
    private boolean isAnimationFileValid(String animationFile) {
        if (animationFile == null || animationFile.isEmpty()) {
            return false;
        }
        
        Boolean cached = animationFileCache.get(animationFile);
        if (cached != null) {
            return cached;
        }
        
        boolean valid = false;
        try {
            class_2960 animationLocation = class_2960.method_60654("camorpher:animations/entity/" + animationFile + ".animation.json");
            class_310 mc = class_310.method_1551();
            // If no client or resource manager is available yet, the name is cached as invalid and
            // stays invalid on later calls.
            if (mc != null && mc.method_1478() != null) {
                valid = mc.method_1478().method_14486(animationLocation).isPresent();
            }
        } catch (Exception e) {
            valid = false;
        }
        
        animationFileCache.put(animationFile, valid);
        return valid;
    }

    /**
     * Creates a LayerModel for each listed layer name not yet in layerModels and ties it to the
     * base model. It sets the layer's texture when morphData gives a non-empty one. A missing or
     * empty texture leaves the previously set texture in place.
     */
    private void initializeLayerModels(PlayerMorphData morphData) {
        List<String> layerNames = morphData.getLayerNames();
        Map<String, String> layerTextures = morphData.getLayerTextures();
        for (String layerName : layerNames) {
            LayerModel layerModel = layerModels.computeIfAbsent(layerName, name -> {
                LayerModel newLayerModel = new LayerModel();
                newLayerModel.setLayerName(name);
                newLayerModel.setBaseModel(this.baseModel);
                return newLayerModel;
            });

            String textureName = layerTextures.get(layerName);
            if (textureName != null && !textureName.isEmpty()) {
                layerModel.setTextureName(textureName);
            }
        }
    }

    /**
     * Entry point for drawing one entity. The entity sits in the thread-local for the whole call
     * and is removed in finally, even on early return or exception. Morph data, model and
     * animation are resolved before super.method_3936 so the superclass draws the chosen
     * resources. Data already flagged unavailable makes the call return without drawing.
     */
    @Override
    public void method_3936(class_1657 entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        RENDERING_PLAYER.set(entity);
        try {
            // Also written to the shared field because actuallyRender reads currentEntity before
            // the animatable's own entity and does not read the thread-local.
            this.currentEntity = entity;
            long instanceId = entity.method_5628();
            MorphedPlayer.instanceIdToPlayer.put(instanceId, entity);
            
            MorphedPlayer animatable = this.getAnimatable();
            PlayerMorphData morphData = null;
            try {
            if (animatable != null) {
                animatable.setTickDelta(partialTick);
                animatable.currentEntity = entity;
                animatable.setRenderer(this, entity);
                
                morphData = getCachedMorphData(entity);
                
                // Set by an earlier failed render. Once true, this entity's data is skipped until
                // something clears the flag.
                if (morphData != null && morphData.isModelUnavailable()) {
                    return;
                }
                
                // Unlike preRender, resources are set here whether or not the data is morphed.
                String targetModel = determineModelName(entity, morphData);
                String targetAnimation = determineAnimationFile(morphData, targetModel);
                
                this.baseModel.updateModelResource(targetModel, animatable);
                this.baseModel.updateAnimationResource(targetAnimation, animatable);

                if (morphData != null && morphData.isMorphed()) {
                    String currentModel = morphData.getMorphModel();
                    // Only a non-empty name that differs from the animatable's current one is
                    // pushed to it.
                    if (currentModel != null && !currentModel.isEmpty() && !currentModel.equals(animatable.getMorphModel())) {
                        animatable.setMorphModel(currentModel);
                    }
                }
            }
            
                super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message != null && message.contains("Unable to find model")) {
                    if (morphData != null) {
                        morphData.setModelUnavailable(true);
                    }
                } else if (e.getCause() != null) {
                    String causeMessage = e.getCause().getMessage();
                    if (causeMessage != null && causeMessage.contains("Unable to find model")) {
                        if (morphData != null) {
                            morphData.setModelUnavailable(true);
                        }
                    }
                }
            }
        } finally {
            // Limpiar el ThreadLocal al finalizar
            RENDERING_PLAYER.remove();
        }
    }

    /**
     * Draws the base model through the superclass, then each layer overlay whose baked model
     * resolves, then the equipped armor. The entity is currentEntity if set, else the animatable's
     * currentEntity. The thread-local is not consulted here.
     */
    @Override
    public void actuallyRender(class_4587 poseStack, MorphedPlayer animatable, BakedGeoModel model, class_1921 renderType, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
        class_1657 player = this.currentEntity != null ? this.currentEntity : (animatable != null ? animatable.currentEntity : null);
        
        if (player != null && animatable != null) {
            long instanceId = player.method_5628();
            MorphedPlayer.instanceIdToPlayer.put(instanceId, player);
            animatable.currentEntity = player;
            animatable.setRenderer(this, player);
            this.currentEntity = player;
            
            PlayerMorphData morphData = getCachedMorphData(player);
            // Returns without drawing anything when an earlier failure marked this data
            // unavailable.
            if (morphData != null && morphData.isModelUnavailable()) {
                return;
            }
        }
        
        try {
            super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, color);
        } catch (Exception e) {
            // A model-not-found error, directly or as the cause, flags the data and ends the call
            // with no layers or armor. Any other exception is rethrown.
            String message = e.getMessage();
            if (message != null && message.contains("Unable to find model")) {
                if (player != null) {
                    PlayerMorphData morphData = getCachedMorphData(player);
                    morphData.setModelUnavailable(true);
                }
                return;
            }
            if (e.getCause() != null) {
                String causeMessage = e.getCause().getMessage();
                if (causeMessage != null && causeMessage.contains("Unable to find model")) {
                    if (player != null) {
                        PlayerMorphData morphData = getCachedMorphData(player);
                        morphData.setModelUnavailable(true);
                    }
                    return;
                }
            }
            throw e;
        }
        
        // Layer and armor passes run only after the base model drew without an exception.
        if (player != null && animatable != null) {
            PlayerMorphData morphData = getCachedMorphData(player);
            List<String> layerNames = morphData.getLayerNames();
            Map<String, String> layerTextures = morphData.getLayerTextures();

            for (String layerName : layerNames) {
                // Null or empty names are skipped. The LayerModel is created and its texture
                // refreshed the same way as in initializeLayerModels.
                if (layerName != null && !layerName.isEmpty()) {
                    LayerModel layerModel = layerModels.computeIfAbsent(layerName, name -> {
                        LayerModel newLayerModel = new LayerModel();
                        newLayerModel.setLayerName(name);
                        newLayerModel.setBaseModel(this.baseModel);
                        return newLayerModel;
                    });

                    String textureName = layerTextures.get(layerName);
                    if (textureName != null && !textureName.isEmpty()) {
                        layerModel.setTextureName(textureName);
                    }

                    if (layerModel != null) {
                        // A layer is drawn only when its model resource bakes to a non-null model,
                        // so layers without geometry are left out.
                        class_2960 testLocation = layerModel.getModelResource(animatable);
                        BakedGeoModel testModel = layerModel.getBakedModel(testLocation);
                        if (testModel != null) {
                            renderLayerOverlay(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, layerModel);
                        }
                    }
                }
            }
            // Armor is drawn after all layers, with the same pose stack and light values.
            processEquippedArmor(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, player);
        }
    }

    /**
     * Draws one layer through super.actuallyRender, so this class's layer and armor logic does not
     * run again for the overlay. It uses the layer's own baked model, texture and render type.
     * Bone transforms are copied first so the overlay follows the base pose. The push and pop pair
     * keeps pose changes made during the draw out of later draws, and color -1 packs to
     * 0xFFFFFFFF.
     */
    private void renderLayerOverlay(class_4587 poseStack, MorphedPlayer animatable, class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay, LayerModel layerModel) {
        class_2960 modelLocation = layerModel.getModelResource(animatable);
        BakedGeoModel overlayModel = layerModel.getBakedModel(modelLocation);
        
        if (overlayModel == null) {
            return;
        }

        class_2960 textureLocation = layerModel.getTextureResource(animatable);
        class_1921 renderType = layerModel.getRenderType(animatable, textureLocation);
        class_4588 buffer = bufferSource.getBuffer(renderType);

        // Must run before the draw. It overwrites each layer bone's rotation, position, scale and
        // pivot with those of the base bone of the same name.
        syncLayerBoneTransforms(layerModel);

        poseStack.method_22903();
        super.actuallyRender(poseStack, animatable, overlayModel, renderType, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, -1);
        poseStack.method_22909();
    }

    /**
     * Matches bones by name. Layer bones with no base counterpart keep their own values, and a
     * layer without an animation processor is left as is.
     */
    private void syncLayerBoneTransforms(LayerModel layerModel) {
        AnimationProcessor<MorphedPlayer> baseProcessor = this.getGeoModel().getAnimationProcessor();
        AnimationProcessor<MorphedPlayer> layerProcessor = layerModel.getAnimationProcessor();

        if (layerProcessor == null) {
            return;
        }

        for (GeoBone layerBone : layerProcessor.getRegisteredBones()) {
            GeoBone baseBone = baseProcessor.getBone(layerBone.getName());

            if (baseBone == null) {
                continue;
            }

            transferBoneData(baseBone, layerBone);
        }
    }

    /**
     * Copies twelve values: rotation, position, scale and pivot, each on three axes. Other bone
     * state is not touched.
     */
    private void transferBoneData(GeoBone source, GeoBone target) {
        target.setRotX(source.getRotX());
        target.setRotY(source.getRotY());
        target.setRotZ(source.getRotZ());
        target.setPosX(source.getPosX());
        target.setPosY(source.getPosY());
        target.setPosZ(source.getPosZ());
        target.setScaleX(source.getScaleX());
        target.setScaleY(source.getScaleY());
        target.setScaleZ(source.getScaleZ());
        target.setPivotX(source.getPivotX());
        target.setPivotY(source.getPivotY());
        target.setPivotZ(source.getPivotZ());
    }

    /**
     * Reads the four slots in head, chest, legs, feet order, matching armorModels by index. Each
     * stack is first compared by identity against the sixteen custom armor items, which use their
     * own BattleArmorModel whatever slot they are in. Next, any class_1738 item uses the slot's
     * ArmorModel, translucent only at index 1. Last, class_1802.field_8090 in slot 0 also uses the
     * head ArmorModel. Anything else draws nothing.
     */
    private void processEquippedArmor(class_4587 poseStack, MorphedPlayer animatable, class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay, class_1657 player) {
        class_1799[] armorSlots = {
                player.method_6118(class_1304.field_6169), // Head
                player.method_6118(class_1304.field_6174), // Chest
                player.method_6118(class_1304.field_6172), // Legs
                player.method_6118(class_1304.field_6166) // Feet
        };

        // A raw array because Java cannot create an array of GeoModel<MorphedPlayer> directly. Its
        // order must match armorSlots.
        GeoModel<MorphedPlayer>[] armorModels = new GeoModel[] {this.headArmorModel, this.chestArmorModel, this.legsArmorModel, this.feetArmorModel};

        for (int i = 0; i < armorSlots.length; i++) {
            class_1799 armorPiece = armorSlots[i];
            
            // Verificar si es una armadura personalizada
            if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.CIVIL_HELMET) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.civilHelmetModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.CIVIL_CHESTPLATE) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.civilChestplateModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.CIVIL_PANTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.civilPantsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.CIVIL_BOOTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.civilBootsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.HOMEMADE_HELMET) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.homemadeHelmetModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.HOMEMADE_CHESTPLATE) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.homemadeChestplateModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.HOMEMADE_PANTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.homemadePantsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.HOMEMADE_BOOTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.homemadeBootsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.POLICE_HELMET) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.policeHelmetModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.POLICE_CHESTPLATE) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.policeChestplateModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.POLICE_PANTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.policePantsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.POLICE_BOOTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.policeBootsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.SWAT_HELMET) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.swatHelmetModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.SWAT_CHESTPLATE) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.swatChestplateModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.SWAT_PANTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.swatPantsModel, armorPiece);
            } else if (armorPiece.method_7909() == me.wellefen.camorpher.registry.ModItems.SWAT_BOOTS) {
                this.drawCustomArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.swatBootsModel, armorPiece);
            } else if (armorPiece.method_7909() instanceof class_1738) {
                this.drawArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, armorModels[i], armorPiece, i == 1);
            } else if (i == 0 && armorPiece.method_7909() == class_1802.field_8090) {
                this.drawArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, armorModels[i], armorPiece, false);
            }
        }
    }

    /**
     * Draws a custom piece with its own geometry and texture, after copying the base bone pose
     * onto it. It uses class_1921.method_23578 on that texture and color -1. Nothing is drawn when
     * the texture resource is null.
     */
    private void drawCustomArmorItem(class_4587 poseStack, MorphedPlayer animatable, class_4597 bufferSource,
                                     float partialTick, int packedLight, int packedOverlay,
                                     BattleArmorModel armorModel, class_1799 armorStack) {
        class_2960 modelPath = armorModel.getModelResource(animatable);
        BakedGeoModel bakedArmorModel = armorModel.getBakedModel(modelPath);
        class_2960 texturePath = armorModel.getTextureResource(animatable);

        if (texturePath == null)
            return;

        this.syncBoneAnimations(armorModel);

        class_1921 renderMode = class_1921.method_23578(texturePath);
        class_4588 vertexBuffer = bufferSource.getBuffer(renderMode);

        super.actuallyRender(poseStack, animatable, bakedArmorModel, renderMode, bufferSource,
                vertexBuffer, false, partialTick, packedLight, packedOverlay, -1);
    }

    /**
     * Returns the color from the class_9334.field_49644 component with alpha forced to 0xFF, so
     * 0x3366CC becomes 0xFF3366CC. A stack without that component gets the fixed 0xFFA06540.
     */
    private int extractLeatherColor(class_1799 stack) {
        class_9282 dyedColor = stack.method_57824(class_9334.field_49644);
        if (dyedColor != null)
            return 0xFF000000 | dyedColor.comp_2384();
        return 0xFFA06540;
    }

    /**
     * Draws a standard piece with the slot's ArmorModel and skips models that are not ArmorModel.
     * The base pass is tinted by calculateArmorColorPacked. When method_7686 matches
     * class_1740.field_7897, a second untinted pass follows with setOverlay(true), and the texture
     * is read again for it. The flag is reset to false before and after, so each call starts from
     * the base texture.
     */
    private void drawArmorItem(class_4587 poseStack, MorphedPlayer animatable, class_4597 bufferSource,
            float partialTick, int packedLight, int packedOverlay, GeoModel<MorphedPlayer> armorModel,
            class_1799 armorStack, boolean useTranslucent) {
        if (!(armorModel instanceof ArmorModel armorGeoModel))
            return;
        armorGeoModel.setOverlay(false);

        class_2960 modelPath = armorModel.getModelResource(animatable);
        BakedGeoModel bakedArmorModel = armorModel.getBakedModel(modelPath);
        class_2960 texturePath = armorModel.getTextureResource(animatable);

        if (texturePath == null)
            return;

        this.syncBoneAnimations(armorModel);

        int packedColor = this.calculateArmorColorPacked(armorStack);

        class_1921 renderMode = class_1921.method_23578(texturePath);
        // useTranslucent takes the vertex buffer from class_1921.method_23580. Otherwise the
        // buffer for the method_23578 render type is used.
        class_4588 vertexBuffer = bufferSource.getBuffer(useTranslucent ? class_1921.method_23580(texturePath) : renderMode);

        super.actuallyRender(poseStack, animatable, bakedArmorModel, renderMode, bufferSource,
                vertexBuffer, false, partialTick, packedLight, packedOverlay, packedColor);

        if (armorStack.method_7909() instanceof class_1738 armorPiece) {
            if (armorPiece.method_7686().method_55838(class_1740.field_7897)) {
                armorGeoModel.setOverlay(true);
                class_2960 overlayTexturePath = armorModel.getTextureResource(animatable);
                if (overlayTexturePath != null) {
                    class_1921 overlayRenderMode = class_1921.method_23578(overlayTexturePath);
                    class_4588 overlayBuffer = bufferSource.getBuffer(overlayRenderMode);
                    
                    super.actuallyRender(poseStack, animatable, bakedArmorModel, overlayRenderMode, bufferSource,
                            overlayBuffer, false, partialTick, packedLight, packedOverlay, -1);
                }
                armorGeoModel.setOverlay(false);
            }
        }
    }

    /**
     * Copies the base pose onto an armor model by bone name. Armor bones without a same-named base
     * bone keep their values.
     */
    private void syncBoneAnimations(GeoModel<MorphedPlayer> armorModel) {
        AnimationProcessor<MorphedPlayer> mainProcessor = this.getGeoModel().getAnimationProcessor();
        AnimationProcessor<MorphedPlayer> armorProcessor = armorModel.getAnimationProcessor();

        for (GeoBone armorBone : armorProcessor.getRegisteredBones()) {
            GeoBone mainBone = mainProcessor.getBone(armorBone.getName());

            if (mainBone == null)
                continue;

            this.applyBoneTransform(mainBone, armorBone);
        }
    }

    /**
     * Copies rotation, position, scale and pivot on each axis from the base bone onto the armor
     * bone.
     */
    private void applyBoneTransform(GeoBone source, GeoBone destination) {
        destination.setRotX(source.getRotX());
        destination.setRotY(source.getRotY());
        destination.setRotZ(source.getRotZ());
        destination.setPosX(source.getPosX());
        destination.setPosY(source.getPosY());
        destination.setPosZ(source.getPosZ());

        destination.setScaleX(source.getScaleX());
        destination.setScaleY(source.getScaleY());
        destination.setScaleZ(source.getScaleZ());

        destination.setPivotX(source.getPivotX());
        destination.setPivotY(source.getPivotY());
        destination.setPivotZ(source.getPivotZ());
    }

    /**
     * Only items whose method_7686 matches class_1740.field_7897 are tinted. Every other stack
     * returns 0xFFFFFFFF, full white with full alpha.
     */
    private int calculateArmorColorPacked(class_1799 armorStack) {
        class_1792 item = armorStack.method_7909();
        if (item instanceof class_1738 armorPiece) {
            if (armorPiece.method_7686().method_55838(class_1740.field_7897)) {
                return extractLeatherColor(armorStack);
            }
        }
        return 0xFFFFFFFF;
    }

    /**
     * Draws only the chest slot, as translucent, for the entity from getCurrentEntity. It does
     * nothing when no entity is set. processEquippedArmor covers all four slots from
     * actuallyRender.
     */
    @Deprecated
    public void renderArmor(class_4587 poseStack, MorphedPlayer animatable, class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay) {
        class_1657 targetPlayer = getCurrentEntity();
        if (targetPlayer == null) {
            return;
        }
        class_1799 chestArmor = targetPlayer.method_6118(class_1304.field_6174);
        this.drawArmorItem(poseStack, animatable, bufferSource, partialTick, packedLight, packedOverlay, this.chestArmorModel, chestArmor, true);
    }

    /**
     * Hides the name for the entity equal to class_310.method_1551().field_1719. For all others
     * the result of super.method_3921 is used.
     */
    public boolean shouldShowName(class_1657 entity) {
        if (entity == class_310.method_1551().field_1719) {
            return false;
        }
        return super.method_3921(entity);
    }
}
