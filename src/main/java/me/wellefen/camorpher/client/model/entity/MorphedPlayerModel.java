package me.wellefen.camorpher.client.model.entity;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.wellefen.camorpher.entity.MorphedPlayer;
import me.wellefen.camorpher.loader.MorphLoader;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_1839;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class MorphedPlayerModel extends GeoModel<MorphedPlayer> {
    // Armazenar transformações de braço por jogador+modelo
    private static final Map<UUID, ArmTransform> savedArmTransforms = new Object2ObjectOpenHashMap<>();

    // Caches estáticos para recursos compartilhados
    private static final Map<String, class_2960> modelResourceCache = new Object2ObjectOpenHashMap<>();
    private static final Map<String, class_2960> textureResourceCache = new Object2ObjectOpenHashMap<>();
    private static final Map<String, class_2960> animationResourceCache = new Object2ObjectOpenHashMap<>();
    /**
     * This list is loaded once from MorphLoader and never refreshed here; morphs detected later
     * are treated as missing until it is cleared.
     */
    private static List<String> cachedDetectedMorphs = null;

    // Armazenar qual modelo cada instância específica está usando
    private final Map<Long, String> perInstanceModelName = new Object2ObjectOpenHashMap<>();

    // Armazenar qual animação cada instância específica está usando
    private final Map<Long, String> perInstanceAnimationPath = new Object2ObjectOpenHashMap<>();

    // Armazenar requisições pendentes de mudança de animação
    private final Map<Long, String> perInstancePendingAnimationPath = new Object2ObjectOpenHashMap<>();


    // Otimização: Cache compartilhado de TODOS os bones por instância (limitado a 100 entradas)
    private static final Map<Long, Map<String, BoneState>> perInstanceBoneCache = new LinkedHashMap<>(100, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Map<String, BoneState>> eldest) {
            // This runs after each insert; with access order set to true, the eldest entry is the
            // least recently read or written instance.
            return size() > 100; // Manter apenas os 100 entity IDs mais recentes
        }
    };
    /**
     * This field holds the last instance id that went through handleAnimations; -1 makes the first
     * call always count as a change.
     */
    private static long lastInstanceId = -1;
    
    // Classe auxiliar para armazenar estado de um bone
    private static class BoneState {
        float rotX, rotY, rotZ;
        float posX, posY, posZ;
        float scaleX, scaleY, scaleZ;
    }
    
    // Classe para armazenar transformações de braço
    private static class ArmTransform {
        float rightRotX, rightRotY, rightRotZ;
        float leftRotX, leftRotY, leftRotZ;
        String modelName;
    }

    /**
     * Atualiza o modelo resource path específico desta instância
     */
    public void updateModelResource(String newModelName, MorphedPlayer animatable) {
        // Obter o entity ID deste animatable
        long instanceId = animatable.currentEntity != null ? animatable.currentEntity.method_5628() : 0L;

        // Mudar o modelo para ESTA instância específica
        String currentModel = perInstanceModelName.getOrDefault(instanceId, "player_slim");
        if (currentModel.equals(newModelName)) {
            return; // Já está usando este modelo
        }

        perInstanceModelName.put(instanceId, newModelName);

        // Obter o BakedModel do novo modelo
        class_2960 modelResource = this.getModelResource(animatable);
        if (modelResource != null) {
            this.getBakedModel(modelResource);
        }
    }

    /**
     * Obtém o caminho do modelo atual desta instância específica
     */
    public String getModelName(MorphedPlayer animatable) {
        long instanceId = animatable.currentEntity != null ? animatable.currentEntity.method_5628() : 0L;
        return perInstanceModelName.getOrDefault(instanceId, "player_slim");
    }

    /**
     * Atualiza o caminho da animação para esta instância específica e reseta controllers se necessário
     */
    public void updateAnimationResource(String newAnimationFile, MorphedPlayer animatable) {
        long instanceId = animatable.currentEntity != null ? animatable.currentEntity.method_5628() : 0L;
        // The default is an empty path. An empty request on a fresh instance matches it and only
        // clears the pending entry.
        String currentAnim = perInstanceAnimationPath.getOrDefault(instanceId, "");

        if (currentAnim.equals(newAnimationFile)) {
            // Já está usando esta animação, mas precisa aplicar (limpar pending)
            perInstancePendingAnimationPath.remove(instanceId);
            return;
        }

        // Validar se o arquivo de animação existe no ResourceManager
        if (!newAnimationFile.isEmpty() && !isAnimationFileValid(newAnimationFile, animatable)) {
            // Arquivo não existe, não aplicar a mudança
            perInstancePendingAnimationPath.remove(instanceId);
            return;
        }

        // Salvar a mudança de caminho imediatamente
        perInstanceAnimationPath.put(instanceId, newAnimationFile);

        // Registrar como mudança pendente - será aplicada em applyPendingAnimationChange()
        perInstancePendingAnimationPath.put(instanceId, newAnimationFile);
    }

    /**
     * Verifica se um arquivo de animação existe no ResourceManager
     */
    private boolean isAnimationFileValid(String animationFile, MorphedPlayer animatable) {
        try {
            class_2960 animationLocation = class_2960.method_60655(
                "camorpher",
                "animations/entity/" + animationFile + ".animation.json"
            );
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1478() != null) {
                // The file counts as valid only if the resource manager resolves
                // camorpher:animations/entity/<name>.animation.json, for example "walk" becomes
                // animations/entity/walk.animation.json.
                return mc.method_1478().method_14486(animationLocation).isPresent();
            }
        } catch (Exception e) {
            return false;
        }
        // If the client or its resource manager is not available yet, the file counts as invalid,
        // so the change is dropped and not retried.
        return false;
    }

    /**
     * Aplica a mudança de animação pendente desta instância, resetando os controllers
     */
    public void applyPendingAnimationChange(MorphedPlayer animatable) {
        long instanceId = animatable.currentEntity != null ? animatable.currentEntity.method_5628() : 0L;

        // Controllers are reset at most once per request, because the pending entry is removed
        // right after the reset.
        if (perInstancePendingAnimationPath.containsKey(instanceId)) {
            // Resetar TODOS os controllers para que o GeckoLib reprocesse do zero
            resetAllAnimationControllers(animatable);

            // Limpar a mudança pendente
            perInstancePendingAnimationPath.remove(instanceId);
        }
    }

    /**
     * Reseta todos os controllers de animação para forçar reprocessamento completo.
     */
    private void resetAllAnimationControllers(MorphedPlayer animatable) {
        // Resetar todos os controllers para que o GeckoLib carregue do zero
        AnimationController<?>[] controllers = {
            animatable.locomotionHandler,
            animatable.overrideHandler,
            animatable.combatHandler,
            animatable.equipmentHandler
        };

        for (AnimationController<?> controller : controllers) {
            if (controller != null) {
                // Handlers that were never created are skipped, so a partly set up MorphedPlayer
                // can still be reset.
                controller.forceAnimationReset();
            }
        }
    }

    @Override
    public class_2960 getModelResource(MorphedPlayer animatable) {
        // Sempre usar o modelo armazenado para esta instância específica via getModelName()
        String modelName = getModelName(animatable);

        // Se não tem modelo armazenado ainda, usar o fallback do MorphedPlayer
        if (modelName == null || modelName.isEmpty()) {
            modelName = animatable.getMorphModel();
            if (modelName == null || modelName.isEmpty()) {
                return null;
            }
        }

        // Verificar cache de recurso de modelo
        class_2960 cached = modelResourceCache.get(modelName);
        // A cached location is returned only if the morph is still in the detected list, or if
        // that list has not been loaded yet.
        if (cached != null && (cachedDetectedMorphs == null || cachedDetectedMorphs.contains(modelName))) {
            return cached;
        }

        // Carregar lista de morphs (com cache)
        if (cachedDetectedMorphs == null) {
            cachedDetectedMorphs = MorphLoader.INSTANCE.getDetectedMorphs();
        }

        // Se o modelo não existe, não renderizar
        if (!cachedDetectedMorphs.contains(modelName)) {
            // A null model location tells the renderer that nothing should be drawn for this
            // morph.
            return null;
        }

        // Construir e cachear recurso
        class_2960 location = class_2960.method_60655("camorpher", "geo/entity/" + modelName + ".geo.json");
        modelResourceCache.put(modelName, location);
        return location;
    }

    @Override
    public class_2960 getTextureResource(MorphedPlayer animatable) {
        // Sempre usar o modelo armazenado para esta instância específica via getModelName()
        String modelName = getModelName(animatable);
        if (modelName == null || modelName.isEmpty()) {
            modelName = animatable.getMorphModel();
        }

        // Se for um modelo de jogador, usar a skin do jogador
        if (modelName != null && (modelName.equals("player_slim") || modelName.equals("player_wide"))) {
            // Primeiro, tentar obter textura de skin customizada
            class_2960 playerTexture = animatable.getPlayerTexture();
            if (playerTexture != null) {
                return playerTexture;
            }

            // Fallback: tentar a skin do Minecraft
            if (animatable.getCurrentEntity() != null) {
                class_1657 playerEntity = animatable.getCurrentEntity();
                if (playerEntity instanceof class_742) {
                    class_742 clientPlayer = (class_742) playerEntity;
                    try {
                        class_8685 skin = clientPlayer.method_52814();
                        // Any failure while reading the skin falls through to the Steve texture
                        // instead of breaking the render.
                        return skin.comp_1626();
                    } catch (Exception e) {
                        // Fallback para textura steve
                    }
                }
            }

            // Fallback final: usar a textura padrão do Steve (cached)
            class_2960 cached = textureResourceCache.get("steve");
            if (cached != null) {
                return cached;
            }
            class_2960 location = class_2960.method_60654("minecraft:textures/entity/steve.png");
            textureResourceCache.put("steve", location);
            return location;
        }

        // Para modelos não-jogador, procurar na pasta de texturas customizadas (cached)
        if (modelName != null) {
            class_2960 cached = textureResourceCache.get(modelName);
            if (cached != null) {
                return cached;
            }
            // Non-player textures are never checked for existence; the path is built and cached
            // even if the png is missing.
            class_2960 location = class_2960.method_60655("camorpher", "textures/entity/" + modelName + ".png");
            textureResourceCache.put(modelName, location);
            return location;
        }

        // Fallback padrão (cached)
        class_2960 cached = textureResourceCache.get("steve");
        if (cached != null) {
            return cached;
        }
        class_2960 location = class_2960.method_60654("minecraft:textures/entity/steve.png");
        textureResourceCache.put("steve", location);
        return location;
    }

    @Override
    public class_2960 getAnimationResource(MorphedPlayer animatable) {
        // Obter o entity ID deste animatable para acessar animação específica da instância
        long instanceId = animatable.currentEntity != null
                ? animatable.currentEntity.method_5628()
                : 0L;

        // Verificar se é uma animação específica de instância
        String animPath = perInstanceAnimationPath.getOrDefault(instanceId, "");
        // A per-instance override wins only if its file resolves. Otherwise control falls through
        // to the model's default animation file.
        if (!animPath.isEmpty()) {
            // Verificar se o arquivo de animação existe (CACHED)
            class_2960 cachedAnimation = animationResourceCache.get(animPath);
            if (cachedAnimation != null) {
                return cachedAnimation;
            }

            class_2960 animationLocation = class_2960.method_60655("camorpher", "animations/entity/" + animPath + ".animation.json");
            try {
                class_310 mc = class_310.method_1551();
                if (mc != null && mc.method_1478() != null) {
                    Optional<net.minecraft.class_3298> resource = mc.method_1478().method_14486(animationLocation);
                    if (resource.isPresent()) {
                        // Cachear recurso de animação
                        animationResourceCache.put(animPath, animationLocation);
                        return animationLocation;
                    }
                }
            } catch (Exception e) {
                // Arquivo não existe, continuar para a lógica padrão
            }
        }

        // Sempre usar o modelo armazenado para esta instância específica via getModelName()
        String modelName = getModelName(animatable);
        if (modelName == null || modelName.isEmpty()) {
            modelName = animatable.getMorphModel();
            if (modelName == null || modelName.isEmpty()) {
                return null;
            }
        }

        // Carregar lista de morphs (com cache)
        if (cachedDetectedMorphs == null) {
            cachedDetectedMorphs = MorphLoader.INSTANCE.getDetectedMorphs();
        }

        // Se o modelo não existe, não há animação
        if (!cachedDetectedMorphs.contains(modelName)) {
            return null;
        }

        // Mapear player_wide e player_slim para player_animations
        String animationFileName = modelName;
        // Both player models share one file, player_animations.animation.json.
        if (modelName.equals("player_wide") || modelName.equals("player_slim")) {
            animationFileName = "player_animations";
        }

        // Cache para recursos de animação padrão
        class_2960 cached = animationResourceCache.get(animationFileName);
        if (cached != null) {
            return cached;
        }

        // Construir caminho para o arquivo de animação.
        // Null nunca é cacheado; apenas quando o arquivo for encontrado ele é guardado no cache.
        class_2960 animationLocation = class_2960.method_60655("camorpher", "animations/entity/" + animationFileName + ".animation.json");

        // Verificar se o arquivo de animação existe, fazendo uma chamada ao ResourceManager
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1478() != null) {
                Optional<net.minecraft.class_3298> resource = mc.method_1478().method_14486(animationLocation);
                if (resource.isPresent()) {
                    // Arquivo encontrado! Cachear e retornar
                    animationResourceCache.put(animationFileName, animationLocation);
                    return animationLocation;
                }
            }
        } catch (Exception e) {
            // ResourceManager não disponível ainda, continuar
        }

        // Arquivo não encontrado neste frame. Retornar null SEM cachear, para tentar de novo no próximo frame.
        return null;
    }

    @Override
    public void handleAnimations(MorphedPlayer animatable, long instanceId,
                                 AnimationState<MorphedPlayer> animationState,
                                 float partialTick) {

        // OTIMIZAÇÃO: Restaurar cache de bones apenas se:
        // 1. Cache existe para este instanceId
        // 2. Mudamos para outro jogador
        // 3. Uma tela de inventário está aberta
        if (this.getAnimationProcessor() != null && instanceId != lastInstanceId) {
            // Apenas restaurar cache se estiver na intenção 'inventário'
            // Para outras telas (teclas, etc), deixar os bones normalizarem
            boolean isInventory = false;
            try {
                class_310 mc = class_310.method_1551();
                if (mc.field_1755 != null) { // field_1755 é a currentScreen
                    String screenName = mc.field_1755.getClass().getSimpleName();
                    isInventory = screenName.contains("Inventory") || screenName.contains("Creative");
                }
            } catch (Exception e) {
                // ignorar
            }

            // The bone cache is read only while an inventory or creative screen is open; elsewhere
            // the bones keep whatever the previous instance left, so they settle back through
            // normal animation.
            Map<String, BoneState> cache = isInventory ? perInstanceBoneCache.get(instanceId) : null;
            if (cache != null && isInventory) {
                for (GeoBone bone : this.getAnimationProcessor().getRegisteredBones()) {
                    BoneState state = cache.get(bone.getName());
                    if (state != null) {
                        // Restaurar o estado completo do bone da instância quando em inventário
                        // Isso evita que as rotações deste jogador vazem para outro no inventário
                        bone.setRotX(state.rotX);
                        bone.setRotY(state.rotY);
                        bone.setRotZ(state.rotZ);
                        bone.setPosX(state.posX);
                        bone.setPosY(state.posY);
                        bone.setPosZ(state.posZ);
                        bone.setScaleX(state.scaleX);
                        bone.setScaleY(state.scaleY);
                        bone.setScaleZ(state.scaleZ);
                    }
                }
            }
            // Atualizar o ID de referência para não restaurar novamente no mesmo frame
            lastInstanceId = instanceId;
        }

        // The superclass must run after the restore and before the snapshot below, so the snapshot
        // records the bones as animated for this instance in this frame.
        super.handleAnimations(animatable, instanceId, animationState, partialTick);

        // Otimização: Atualizar cache de bones ao final para passar para a próxima renderização
        if (this.getAnimationProcessor() != null) {
            // This snapshot is taken every frame for every instance, even when no screen is open.
            // The restore above depends on it, so removing it leaves nothing to restore. The map
            // keeps at most 100 instance ids, and the least recently accessed one is dropped
            // first.
            Map<String, BoneState> cache = perInstanceBoneCache.computeIfAbsent(instanceId, k -> new Object2ObjectOpenHashMap<>());
            for (GeoBone bone : this.getAnimationProcessor().getRegisteredBones()) {
                BoneState state = cache.computeIfAbsent(bone.getName(), k -> new BoneState());
                state.rotX = bone.getRotX();
                state.rotY = bone.getRotY();
                state.rotZ = bone.getRotZ();
                state.posX = bone.getPosX();
                state.posY = bone.getPosY();
                state.posZ = bone.getPosZ();
                state.scaleX = bone.getScaleX();
                state.scaleY = bone.getScaleY();
                state.scaleZ = bone.getScaleZ();
            }
        }
    }

    @Override
    public void setCustomAnimations(MorphedPlayer animatable, long instanceId, AnimationState<MorphedPlayer> animationState) {
        // Atualizar currentEntity dinamicamente baseado no instanceId
        class_1657 correctPlayer = MorphedPlayer.getPlayerByInstanceId(instanceId);
        if (correctPlayer != null) {
            // Setar o currentEntity correto para renderização
            animatable.currentEntity = correctPlayer;
            // Sincronizar renderer
            if (animatable.renderer != null) {
                animatable.renderer.setPlayerEntity(correctPlayer);
            }
        }

        super.setCustomAnimations(animatable, instanceId, animationState);

        // Usar o jogador dinâmico para garantir que a cabeça olhe para o alvo correto
        class_1657 currentPlayer = animatable.getCurrentEntity();

        // Posicionar manualmente o bone 'head' baseado nos ângulos do modelo
        GeoBone head = this.getAnimationProcessor().getBone("head");
        if (head != null) {
            if (currentPlayer != null) {
                // Obter os ângulos de rotação do modelo de dados
                EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
                if (entityData != null) {
                    // Converter de graus para radianos
                    float headPitch = entityData.headPitch() * (float)(Math.PI / 180D);
                    float netHeadYaw = entityData.netHeadYaw() * (float)(Math.PI / 180D);

                    // Aplicar rotação ao bone
                    head.setRotX(headPitch);
                    head.setRotY(netHeadYaw);
                    head.setRotZ(0f);
                }
            }
        }

        // Posicionar manualmente o bone 'item_right' baseado na mão direita do jogador
        GeoBone itemRight = this.getAnimationProcessor().getBone("item_right");
        if (itemRight != null && currentPlayer != null) {
            // Verificar se o jogador está segurando algo na mão direita
            class_1799 mainHandItem = currentPlayer.method_6047();

            // The item bone is reset to identity rotation and unit scale whenever something is
            // held, which overrides any animation keyframes on it.
            if (!mainHandItem.method_7960()) {
                // O jogador está segurando um item, manter o bone visível
                itemRight.setHidden(false);

                // Resetar rotações e escala ao valor padrão
                itemRight.setRotX(0f);
                itemRight.setRotY(0f);
                itemRight.setRotZ(0f);
                itemRight.setScaleX(1f);
                itemRight.setScaleY(1f);
                itemRight.setScaleZ(1f);
            } else {
                // O jogador não está segurando nada, esconder o bone
                itemRight.setHidden(true);
            }
        }

        // Modificar os bones dos braços para usar a base do player correto
        if (currentPlayer != null) {
            UUID playerUUID = currentPlayer.method_5667();
            
            // Verificar qual modelo o jogador está usando
            PlayerMorphData playerMorphData = PlayerMorphData.getByName(currentPlayer.method_5477().getString());
            // A model set in PlayerMorphData by player name takes priority over the path stored
            // for this instance.
            String playerModel = (playerMorphData != null && playerMorphData.getMorphModel() != null && !playerMorphData.getMorphModel().isEmpty()) 
                ? playerMorphData.getMorphModel() 
                : this.getModelName(animatable);
            
            // Verificar se o jogador está usando um item
            boolean isUsingItem = currentPlayer.method_6115();
            // A squared horizontal speed above 0.01 counts as walking, which is a speed of about
            // 0.1 blocks per tick.
            boolean isWalking = currentPlayer.method_18798().method_37268() > 0.01f;

            GeoBone rightArm = this.getAnimationProcessor().getBone("right_arm");
            GeoBone leftArm = this.getAnimationProcessor().getBone("left_arm");

            if (isUsingItem) {
                // Verificar qual item o jogador está usando
                class_1799 usingItem = currentPlayer.method_6030();
                
                // Verificar se é um item que deve excluir os bones de braço
                // Usando instanceof para verificar classes específicas em vez de equality checks
                boolean shouldExcludeArms = usingItem.method_7909() instanceof class_1819 || // Shield (escudo)
                                           usingItem.method_7909() instanceof class_1835 || // Trident (tridente)
                                           usingItem.method_7909() instanceof class_1753 || // Bow (arco)
                                           usingItem.method_7909() instanceof class_1764 || // Crossbow (besta)
                                           usingItem.method_7976() == class_1839.field_8950 ||
                                           usingItem.method_7976() == class_1839.field_8946;

                if (shouldExcludeArms) {
                    if (isWalking) {
                        // Jogador está caminhando enquanto usa arco/crossbow: restaurar animação usando transformações salvas
                        ArmTransform savedTransform = savedArmTransforms.get(playerUUID);

                        if (savedTransform != null && playerModel.equals(savedTransform.modelName)) {
                            // Restaurar transformações salvas quando o modelo corresponde
                            if (rightArm != null) {
                                rightArm.setRotX(savedTransform.rightRotX);
                                rightArm.setRotY(savedTransform.rightRotY);
                                rightArm.setRotZ(savedTransform.rightRotZ);
                            }
                            if (leftArm != null) {
                                leftArm.setRotX(savedTransform.leftRotX);
                                // Restores only when the saved pose was captured under the same
                                // model; a pose saved under another model would not fit these
                                // bones, so the arms keep this frame's animation instead.
                                leftArm.setRotY(savedTransform.leftRotY);
                                leftArm.setRotZ(savedTransform.leftRotZ);
                            }
                        }
                    } else {
                        // Jogador está parado enquanto usa o item: SALVAR transformações atuais
                        ArmTransform savedTransform = new ArmTransform();
                        savedTransform.modelName = playerModel;
                        
                        if (rightArm != null) {
                            savedTransform.rightRotX = rightArm.getRotX();
                            savedTransform.rightRotY = rightArm.getRotY();
                            savedTransform.rightRotZ = rightArm.getRotZ();
                        }
                        if (leftArm != null) {
                            savedTransform.leftRotX = leftArm.getRotX();
                            savedTransform.leftRotY = leftArm.getRotY();
                            savedTransform.leftRotZ = leftArm.getRotZ();
                        }
                        
                        savedArmTransforms.put(playerUUID, savedTransform);
                    }
                } else {
                    // Para os demais itens, limpar transformações salvas
                    savedArmTransforms.remove(playerUUID);
                }
            } else {
                // Jogador não está usando um item, limpar transformações salvas
                savedArmTransforms.remove(playerUUID);
            }
        }
    }
}
