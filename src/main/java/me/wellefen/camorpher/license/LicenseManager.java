package me.wellefen.camorpher.license;

import me.wellefen.camorpher.caMorpher;

/**
 * License manager that validates keys through the license API
 */
public class LicenseManager {
    private static LicenseManager instance;
    private final DatabaseManager databaseManager;
    /**
     * Stays false until validateAndInitialize succeeds.
     */
    private boolean licenseValid = false;

    private LicenseManager() {
        this.databaseManager = new DatabaseManager();
    }

    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Validates the configured license key through the license API
     * @return true if the license is valid and active, false otherwise
     */
    public boolean validateAndInitialize() {
        // Load configuration
        LicenseConfig config = LicenseConfig.load();
        // Gson can leave this null if the file holds "license": null, hence the null check below.
        String licenseKey = config.getLicense();

        // Validate that a key exists
        if (licenseKey == null || licenseKey.isEmpty()) {
            caMorpher.LOGGER.warn("caMorpher: No license found in config file.");
            caMorpher.LOGGER.warn("Morpher will be disabled.");
            this.licenseValid = false;
            return false;
        }

        // Validate the license for the caMorpher product
        caMorpher.LOGGER.info("Validating license...");
        // A blocking HTTP call of up to about 20 seconds; network errors also come back as false.
        boolean isValid = databaseManager.validateLicense(licenseKey);

        if (isValid) {
            caMorpher.LOGGER.info("License validated successfully!");
            this.licenseValid = true;
            return true;
        } else {
            caMorpher.LOGGER.warn("caMorpher: Invalid or inactive license.");
            caMorpher.LOGGER.warn("Morpher will be disabled.");
            this.licenseValid = false;
            return false;
        }
    }

    /**
     * Checks if the license is valid
     * @return true if the license is valid, false otherwise
     */
    public boolean isLicenseValid() {
        return this.licenseValid;
    }
}
