/*
 * Keeps one world-level flag, autoMorphEnabled, as saved data under DATA_NAME; load reads it and
 * method_75 writes it under the same key.
 */
package me.wellefen.camorpher.world;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public class MorphWorldData extends class_18 {
    
    private static final String DATA_NAME = "camorpher_world_data";
    
    private boolean autoMorphEnabled = false;

    /**
     * Returns the level's instance for DATA_NAME, made empty or built through load.
     */
    public static MorphWorldData get(class_3218 level) {
        return (MorphWorldData) level.method_17983().method_17924(
            new class_18.class_8645(
                MorphWorldData::new,
                MorphWorldData::load,
                class_4284.field_19212
            ),
            DATA_NAME
        );
    }

    public static MorphWorldData load(class_2487 tag, class_7225.class_7874 provider) {
        MorphWorldData data = new MorphWorldData();
        data.autoMorphEnabled = tag.method_10577("autoMorphEnabled");
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10556("autoMorphEnabled", autoMorphEnabled);
        return tag;
    }

    public boolean isAutoMorphEnabled() {
        return autoMorphEnabled;
    }

    /**
     * Each change calls the inherited method_80, the same call MorphPlayerSavedData makes in
     * markModified.
     */
    public void setAutoMorphEnabled(boolean autoMorphEnabled) {
        this.autoMorphEnabled = autoMorphEnabled;
        this.method_80();
    }
}
