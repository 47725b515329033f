/*
 * The work of the stand-in backend (LocalBackendServer): answers each call from the data files in data/ (versions,
 * promotion, stamps and their colour-shift frames, devices, products and verdicts, report schemas, NSProject YAML)
 * and keeps the verifications, uploaded images and reports it receives, in memory.
 */
package com.lorriria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Backend {

    static final String GENERAL_REPORT = "sconnect.v4.report";
    private static final int FIELD_NONE = 0;
    private static final int FIELD_REPORTED = 1;
    private static final int FIELD_VERIFIED = 2;
    private static final int FIELD_ACTIONABLE = 3;

    private final JsonObject server = data("server.json").getAsJsonObject();
    private final JsonObject stamps = data("stamps.json").getAsJsonObject();
    private final JsonArray devices = data("devices.json").getAsJsonArray();
    private final JsonObject products = data("products.json").getAsJsonObject();
    private final JsonObject schemas = data("schemas.json").getAsJsonObject();

    private final Map<String, JsonObject> verifications = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();

    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    boolean isApiKey(String key) {
        return server.get("apiKey").getAsString().equals(key);
    }

    JsonObject version(String platform, String versionCode) {
        JsonObject versions = server.getAsJsonObject("versions").getAsJsonObject(platform == null ? "android" : platform);
        if (versions == null || versionCode == null || !versionCode.matches("[0-9]+")) {
            throw new Failure(400, "A known platform and a numeric versionCode are needed");
        }
        int code = Integer.parseInt(versionCode);
        String status = code >= versions.get("latestVersionCode").getAsInt() ? "LATEST"
                : code >= versions.get("minimumVersionCode").getAsInt() ? "OPTIONAL" : "MANDATORY";
        JsonObject answer = server.getAsJsonObject("versionMessages").getAsJsonObject(status).deepCopy();
        answer.addProperty("status", status);
        answer.add("promotionId", server.getAsJsonObject("promotion").get("promotionId"));
        answer.add("storeUrl", versions.get("storeUrl"));
        return answer;
    }

    JsonObject promotion(String baseUrl) {
        JsonObject answer = server.getAsJsonObject("promotion").deepCopy();
        JsonArray urls = imageUrls(answer.getAsJsonArray("images"), baseUrl);
        answer.add("images", urls);
        answer.addProperty("isPromotionAvailable", urls.size() > 0);
        return answer;
    }

    JsonObject stampConfiguration() {
        JsonArray brands = new JsonArray();
        for (JsonElement element : stamps.getAsJsonArray("brands")) {
            JsonObject brand = element.getAsJsonObject().deepCopy();
            brand.addProperty("numberOfImages", brand.remove("frames").getAsJsonArray().size());
            brands.add(brand);
        }
        JsonObject answer = new JsonObject();
        answer.add("version", stamps.get("version"));
        answer.add("brands", brands);
        return answer;
    }

    JsonObject colorshift(String stampId, String baseUrl) {
        for (JsonElement element : stamps.getAsJsonArray("brands")) {
            JsonObject brand = element.getAsJsonObject();
            if (brand.get("id").getAsString().equals(stampId)) {
                JsonArray urls = imageUrls(brand.getAsJsonArray("frames"), baseUrl);
                JsonArray frames = new JsonArray();
                for (int i = 0; i < urls.size(); i++) {
                    JsonObject frame = new JsonObject();
                    frame.addProperty("imageId", brand.get("id").getAsInt() * 100 + i + 1);
                    frame.add("url", urls.get(i));
                    frame.addProperty("orderOf", i + 1);
                    frames.add(frame);
                }
                JsonObject answer = new JsonObject();
                answer.add("version", brand.get("colorshiftVersion"));
                answer.add("colorShiftId", brand.get("id"));
                answer.add("images", frames);
                return answer;
            }
        }
        throw new Failure(404, "No stamp " + stampId);
    }

    byte[] image(String name) throws IOException {
        InputStream in = name.matches("[A-Za-z0-9_-]+\\.png") ? Backend.class.getResourceAsStream("data/images/" + name) : null;
        if (in == null) {
            throw new Failure(404, "No image " + name);
        }
        try (InputStream image = in) {
            return image.readAllBytes();
        }
    }

    /** The phones whose capabilities include the fingerprint, by platform. */
    JsonObject supportedPhones() {
        JsonObject answer = new JsonObject();
        answer.add("android", new JsonArray());
        answer.add("ios", new JsonArray());
        for (JsonElement element : devices) {
            JsonObject device = element.getAsJsonObject();
            if (device.getAsJsonArray("capabilities").contains(new JsonPrimitive("FINGERPRINT"))) {
                JsonObject phone = new JsonObject();
                phone.add("brand", device.get("brand"));
                phone.add("model", device.get("model"));
                answer.getAsJsonArray(device.get("platform").getAsString()).add(phone);
            }
        }
        return answer;
    }

    JsonObject deviceCapabilities(String model) {
        JsonObject answer = new JsonObject();
        for (JsonElement element : devices) {
            JsonObject device = element.getAsJsonObject();
            if (device.get("model").getAsString().equalsIgnoreCase(model)) {
                answer.add("deviceCapabilities", device.get("capabilities"));
                answer.addProperty("knownDevice", true);
                return answer;
            }
        }
        JsonArray decodingOnly = new JsonArray();
        decodingOnly.add("DECODING");
        answer.add("deviceCapabilities", decodingOnly);
        answer.addProperty("knownDevice", false);
        return answer;
    }

    JsonObject project(String name, String useCase) {
        InputStream in = name.matches("[A-Za-z0-9_.-]+") ? Backend.class.getResourceAsStream("data/projects/" + name + ".yaml") : null;
        if (in == null) {
            throw new Failure(404, "No project " + name);
        }
        String variant = useCase == null || useCase.isEmpty() ? "default" : useCase;
        JsonObject answer = new JsonObject();
        answer.addProperty("projectName", name);
        answer.addProperty("variant", variant);
        answer.addProperty("filename", name + "-" + variant + ".yaml");
        try (InputStream yaml = in) {
            answer.addProperty("config", new String(yaml.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /**
     * Looks the code, else the HRC, up in the product data, and judges it: blacklisted, a copy, a colour shift
     * answered "false" on a brand that has one, a barcode of another product, a typed code, or genuine.
     */
    synchronized JsonObject verify(JsonElement body, String baseUrl) {
        JsonObject request = object(body, "a VerificationRequest");
        String code = text(request, "code");
        String hrc = text(request, "hrc");
        if (code.isEmpty() && hrc.isEmpty()) {
            throw new Failure(400, "Neither code nor hrc given");
        }
        JsonObject product = null;
        for (JsonElement element : products.getAsJsonArray("products")) {
            JsonObject candidate = element.getAsJsonObject();
            String productHrc = text(candidate, "hrc");
            if (!code.isEmpty() && (code.equals(text(candidate, "code")) || code.equals(productHrc))
                    || !hrc.isEmpty() && hrc.equals(productHrc)) {
                product = candidate;
                break;
            }
        }
        String verdict;
        String barcode = text(request, "barcode");
        if (product == null) {
            verdict = "UNKNOWN";
        } else if (product.has("blacklisted") && product.get("blacklisted").getAsBoolean()) {
            verdict = "BLACKLISTED";
        } else if (text(request, "antiDiyStatus").equals("COPY")) {
            verdict = "COPY";
        } else if (request.has("colorShift") && request.get("colorShift").isJsonArray()
                && request.getAsJsonArray("colorShift").contains(new JsonPrimitive("false"))
                && brandOf(text(product, "hrc")) != null) {
            verdict = "NO_COLOR_SHIFT";
        } else if (!barcode.isEmpty() && !barcode.equals(text(product, "barcode"))) {
            verdict = "BARCODE_MISMATCH";
        } else if (text(request, "manualEntry").equals("true")) {
            verdict = "MANUAL";
        } else {
            verdict = "GENUINE";
        }
        JsonObject result = verdict(verdict);
        String verificationId = String.format("V-%06d", verifications.size() + 1);
        result.addProperty("verificationId", verificationId);
        result.addProperty("hrc", product != null ? text(product, "hrc") : hrc.isEmpty() ? code : hrc);
        result.addProperty("fingerPrintScore", text(request, "b64Fingerprint").isEmpty() ? "NOT_CHECKED" : "MATCH");
        result.add("infoButton", products.get("infoButton"));
        JsonArray fields = new JsonArray();
        if (product != null) {
            for (JsonElement element : product.getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject().deepCopy();
                if (text(field, "type").equals("image")) {
                    field.addProperty("value", baseUrl + "/images/" + text(field, "value"));
                }
                field.addProperty("status", text(field, "schema").isEmpty() ? FIELD_NONE : FIELD_ACTIONABLE);
                fields.add(field);
            }
        }
        result.add("productFields", fields);
        verifications.put(verificationId, result);
        JsonObject answer = new JsonObject();
        answer.add("productVerificationResult", result);
        return answer;
    }

    synchronized JsonObject validateField(String verificationId, JsonElement body) {
        String schema = text(object(body, "a field to validate"), "schema");
        JsonObject field = fieldOf(verificationId, schema);
        field.addProperty("status", FIELD_VERIFIED);
        JsonObject validation = new JsonObject();
        validation.addProperty("status", "VERIFIED");
        validation.addProperty("message", "Thank you for confirming " + text(field, "title") + ".");
        JsonObject answer = new JsonObject();
        answer.add("validationResponse", validation);
        return answer;
    }

    /** The general report's schema, or one made for a product field's schema from the field report template. */
    JsonObject reportSchema(String fullyQualifiedName) {
        if (fullyQualifiedName.equals(GENERAL_REPORT)) {
            return schemas.getAsJsonObject(GENERAL_REPORT);
        }
        for (JsonElement product : products.getAsJsonArray("products")) {
            for (JsonElement element : product.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                if (text(field, "schema").equals(fullyQualifiedName)) {
                    JsonObject schema = schemas.getAsJsonObject("fieldReport").deepCopy();
                    schema.addProperty("fullyQualifiedName", fullyQualifiedName);
                    for (JsonElement section : schema.getAsJsonArray("sections")) {
                        JsonObject titled = section.getAsJsonObject();
                        titled.addProperty("title", String.format(text(titled, "title"), text(field, "title")));
                    }
                    return schema;
                }
            }
        }
        throw new Failure(404, "No schema " + fullyQualifiedName);
    }

    synchronized JsonObject uploadImage(JsonElement body) {
        JsonObject upload = object(body, "an ImageUpload");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(text(upload, "b64Image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            throw new Failure(400, "b64Image is empty or not base64");
        }
        String reference = String.format("IMG-%06d", images.size() + 1);
        images.put(reference, image);
        JsonObject answer = new JsonObject();
        answer.add("fieldName", upload.get("fieldName"));
        answer.addProperty("uploadReference", reference);
        return answer;
    }

    /**
     * Checks the submission against its schema (required fields that a switch does not disable, regexes, image
     * references), keeps it, and for a field report marks the field REPORTED and answers the updated verdict.
     */
    synchronized JsonObject report(JsonElement body) {
        JsonObject request = object(body, "a ReportingRequestSubmission").getAsJsonObject("reportingRequest");
        if (request == null) {
            throw new Failure(400, "No reportingRequest");
        }
        String schemaName = text(request, "schemaFullyQualifiedName");
        JsonObject schema;
        try {
            schema = reportSchema(schemaName);
        } catch (Failure unknown) {
            throw new Failure(400, "Unknown schema " + schemaName);
        }
        JsonObject values = request.has("extensions") && request.get("extensions").isJsonObject()
                ? request.getAsJsonObject("extensions") : new JsonObject();
        for (JsonElement section : schema.getAsJsonArray("sections")) {
            JsonArray fields = section.getAsJsonObject().getAsJsonArray("fields");
            for (JsonElement element : fields == null ? new JsonArray() : fields) {
                check(element.getAsJsonObject(), values);
            }
        }
        String incident = String.format("INC-%06d", reports.size() + 1);
        reports.add(request);
        JsonObject response = new JsonObject();
        response.addProperty("incidentNumber", incident);
        response.addProperty("message", "Thank you. Your report " + incident + " was received.");
        JsonObject verification = verifications.get(text(request, "verificationId"));
        if (!schemaName.equals(GENERAL_REPORT) && verification != null) {
            fieldOf(text(request, "verificationId"), schemaName).addProperty("status", FIELD_REPORTED);
            if (text(verification, "iconType").equals("GENUINE")) {
                JsonObject updated = verdict("REPORTED");
                for (String key : updated.keySet()) {
                    verification.add(key, updated.get(key));
                }
                response.add("updatedValue", updated);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("reportingResponse", response);
        return answer;
    }

    private void check(JsonObject field, JsonObject values) {
        JsonObject display = field.getAsJsonObject("display");
        JsonObject condition = display == null ? null : display.getAsJsonObject("formDisabledCondition");
        if (!text(field, "show").equals("true") || condition != null && text(values, text(condition, "object")).equals("true")) {
            return;
        }
        String type = text(field, "displayType");
        String value = text(values, text(field, "name"));
        for (JsonElement element : field.getAsJsonArray("validators")) {
            JsonObject validator = element.getAsJsonObject();
            boolean required = text(validator, "type").equals("REQUIRED") && text(validator, "value").equals("true");
            boolean missing = type.equals("CHECKBOX") || type.equals("SWITCH") ? !value.equals("true") : value.isEmpty();
            if (required && missing || text(validator, "type").equals("REGEX") && !value.isEmpty()
                    && !value.matches(text(validator, "value"))) {
                throw new Failure(400, text(validator, "message"));
            }
        }
        if (type.equals("PHOTOPICKER") && !value.isEmpty() && !images.containsKey(value)) {
            throw new Failure(400, "Unknown image reference " + value + " for " + text(field, "name"));
        }
    }

    private JsonObject fieldOf(String verificationId, String schema) {
        JsonObject verification = verifications.get(verificationId);
        if (verification != null && !schema.isEmpty()) {
            for (JsonElement element : verification.getAsJsonArray("productFields")) {
                if (text(element.getAsJsonObject(), "schema").equals(schema)) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new Failure(404, "No field " + schema + " in verification " + verificationId);
    }

    private JsonObject brandOf(String hrc) {
        for (JsonElement brand : stamps.getAsJsonArray("brands")) {
            if (hrc.matches(text(brand.getAsJsonObject(), "regex"))) {
                return brand.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject verdict(String name) {
        return products.getAsJsonObject("verdicts").getAsJsonObject(name).deepCopy();
    }

    private static JsonArray imageUrls(JsonArray names, String baseUrl) {
        JsonArray urls = new JsonArray();
        for (JsonElement name : names) {
            urls.add(baseUrl + "/images/" + name.getAsString());
        }
        return urls;
    }

    private static JsonObject object(JsonElement body, String what) {
        if (body == null || !body.isJsonObject()) {
            throw new Failure(400, "The body must be " + what);
        }
        return body.getAsJsonObject();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonElement data(String name) {
        InputStream in = Backend.class.getResourceAsStream("data/" + name);
        if (in == null) {
            throw new IllegalStateException("Missing data file " + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
