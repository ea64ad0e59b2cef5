package me.wellefen.camorpher.license;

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
 * Manager for the license configuration file
 */
public class LicenseConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_DIR = "caMorpher";
    private static final String CONFIG_FILE = "license.json";

    /**
     * The field name is the JSON key in license.json; the default empty string means the key is
     * not configured.
     */
    private String license = "";

    /**
     * Gets the configured license
     * @return The license key, or empty string if not configured
     */
    public String getLicense() {
        return this.license;
    }

    /**
     * Sets the license
     * @param license The new license
     */
    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Loads the configuration from file
     * If the file doesn't exist, creates a default one
     * @return The loaded configuration
     */
    public static LicenseConfig load() {
        // The path is resolved on every call, so load and save always use the current Fabric
        // config directory.
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR);
        File configDir = configPath.toFile();

        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = configPath.resolve(CONFIG_FILE).toFile();

        // A missing file is written out with an empty license so there is a template to fill in.
        if (!configFile.exists()) {
            LicenseConfig defaultConfig = new LicenseConfig();
            defaultConfig.save();
            return defaultConfig;
        }

        try (FileReader reader = new FileReader(configFile)) {
            LicenseConfig config = GSON.fromJson(reader, LicenseConfig.class);
            // Gson returns null for an empty file, so a blank config is used instead.
            return config != null ? config : new LicenseConfig();
        } catch (IOException e) {
            caMorpher.LOGGER.error("Error loading license config: ", e);
            // A read failure yields an empty license, so the caller reports it as a missing key.
            return new LicenseConfig();
        }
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

        // The whole file is rewritten on each save; a write failure is only logged.
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            caMorpher.LOGGER.error("Error saving license config: ", e);
        }
    }
}
