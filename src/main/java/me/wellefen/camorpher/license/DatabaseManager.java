/*
 * Sends a license key and a fixed product name as a JSON POST to a license endpoint and reduces
 * the reply to a boolean. One HttpClient, built in the constructor, is reused by every call, while
 * each call builds its own request. A blank key, a non-200 status, a reply without "valid", a
 * network failure or a parse failure all log and return false, so no exception from these cases
 * reaches the caller.
 */
package me.wellefen.camorpher.license;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import me.wellefen.camorpher.caMorpher;

/**
 * HTTP client for validating licenses through the license API
 */
public class DatabaseManager {
    private static final String API_URL = "https://licensing.example/api/license/validate";
    private static final String PRODUCT = "camorpher";

    private final HttpClient client;

    public DatabaseManager() {
        // The 10-second connect timeout is set on the client; the request below adds its own
        // 10-second limit on the whole exchange.
        this.client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    }

    /**
     * Validates a license for the caMorpher product via the license API
     * @param licenseKey The license key to validate
     * @return true if the license is valid and active, false otherwise
     */
    public boolean validateLicense(String licenseKey) {
        // Null or whitespace-only keys return before any request is made.
        if (licenseKey == null || licenseKey.isBlank()) {
            return false;
        }

        try {
            JsonObject requestBody = new JsonObject();
            // Surrounding whitespace is stripped, so " ABC \n" is sent as "ABC"; the blank check
            // above guarantees the result is not empty.
            requestBody.addProperty("license", licenseKey.trim());
            requestBody.addProperty("product", PRODUCT);

            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(API_URL))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(10))
                .POST(HttpRequest.BodyPublishers.ofString(requestBody.toString()))
                .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            // Only exactly 200 counts as a usable reply; 201 or any other status is logged
            // together with its body and treated as a failed validation.
            if (response.statusCode() != 200) {
                caMorpher.LOGGER.error("Error validating license: HTTP " + response.statusCode());
                caMorpher.LOGGER.error("Response: " + response.body());
                return false;
            }

            JsonObject jsonResponse = JsonParser.parseString(response.body()).getAsJsonObject();
            if (!jsonResponse.has("valid")) {
                caMorpher.LOGGER.error("Invalid license API response: " + response.body());
                return false;
            }

            // A "valid" value that is not a boolean makes getAsBoolean throw, which ends in the
            // generic catch and returns false.
            boolean valid = jsonResponse.get("valid").getAsBoolean();
            if (!valid && jsonResponse.has("reason")) {
                caMorpher.LOGGER.warn("License rejected: " + jsonResponse.get("reason").getAsString());
            }

            return valid;
        } catch (IOException | InterruptedException e) {
            caMorpher.LOGGER.error("Error connecting to license API: ", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the same thread.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return false;
        } catch (Exception e) {
            caMorpher.LOGGER.error("Unexpected error validating license: ", e);
            return false;
        }
    }

    /**
     * No persistent HTTP resources are kept open beyond the client lifecycle.
     */
    public void close() {
        // HttpClient does not require explicit shutdown.
    }
}
