/*
 * Holds one shared settings object, currently the first-person-hand flag, and mirrors it to a
 * pretty-printed config.json in a caMorpher folder under the Fabric config directory. load
 * replaces the shared instance from that file. It writes defaults first when the file is absent,
 * and it falls back to defaults when reading fails or yields null. save writes an object's fields
 * back to the file. Until load runs, getInstance returns the defaults.
 */
package me.wellefen.camorpher.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;

import me.wellefen.camorpher.caMorpher;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manager for the mod configuration file
 */
public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_DIR = "caMorpher";
    private static final String CONFIG_FILE = "config.json";

    /**
     * load assigns a new object here instead of changing this one, so a reference taken from
     * getInstance before a load keeps the old values.
     */
    private static ModConfig instance = new ModConfig();

    /**
     * The field name is the JSON key in config.json.
     */
    private boolean enableFirstPersonHand = true;

    public static ModConfig getInstance() {
        return instance;
    }

    public boolean isFirstPersonHandEnabled() {
        return this.enableFirstPersonHand;
    }

    public void setFirstPersonHandEnabled(boolean enableFirstPersonHand) {
        this.enableFirstPersonHand = enableFirstPersonHand;
    }

    /**
     * Loads the configuration from file into the shared instance
     * If the file doesn't exist, creates a default one
     * @return The loaded configuration
     */
    public static ModConfig load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR);
        File configDir = configPath.toFile();

        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = configPath.resolve(CONFIG_FILE).toFile();

        // On first run the defaults are written out, so the file exists to be edited afterwards.
        if (!configFile.exists()) {
            instance = new ModConfig();
            instance.save();
            return instance;
        }

        try (FileReader reader = new FileReader(configFile)) {
            // Gson builds the object through the no-argument constructor, so a key missing from
            // the file keeps its field default; an empty file makes fromJson return null, which
            // the next line turns into defaults.
            ModConfig config = GSON.fromJson(reader, ModConfig.class);
            instance = config != null ? config : new ModConfig();
        } catch (IOException e) {
            caMorpher.LOGGER.error("Error loading config: ", e);
            instance = new ModConfig();
        }
        return instance;
    }

    /**
     * Saves the configuration to file
     */
    public void save() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR);
        File configDir = configPath.toFile();

        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = configPath.resolve(CONFIG_FILE).toFile();

        // FileWriter truncates the file, so each save replaces the whole content; a failed write
        // is only logged and the in-memory values stay as set.
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            caMorpher.LOGGER.error("Error saving config: ", e);
        }
    }
}
