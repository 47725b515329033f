/*
 * Drives the local backend server over real HTTP, with one server shared by the class, started
 * before the first test and stopped after the last. Each test calls endpoints through the helpers
 * at the end and checks status codes and JSON fields. Image URLs are fetched and checked for the
 * PNG signature. Ids returned by one call, such as a verification id, feed later calls in the same
 * test. Calls send KEY in the x-api-key header, and a wrong or missing key must get 401.
 */
package com.lorriria.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.stamp.serialization.NSProjectSerializationTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocalBackendServerTest {

    /**
     * Sent as x-api-key on every call expected to succeed.
     */
    private static final String KEY = "local-dev-key";
    private static LocalBackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 is passed and every request URL is built from server.getUrl(), so no test depends
        // on a fixed port.
        server = LocalBackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void versionCheckComparesTheAppsVersionWithTheLatestAndMinimum() throws IOException {
        // Version codes 180, 170 and 120 must map to LATEST, OPTIONAL and MANDATORY, and the
        // mandatory answer also carries promotionId promo-1. Without versionCode the call must
        // fail with 400.
        assertEquals("LATEST", call("GET", "/app/version?platform=android&versionCode=180", KEY, null).get("status").getAsString());
        assertEquals("OPTIONAL", call("GET", "/app/version?platform=android&versionCode=170", KEY, null).get("status").getAsString());
        JsonObject mandatory = call("GET", "/app/version?platform=android&versionCode=120", KEY, null);
        assertEquals("MANDATORY", mandatory.get("status").getAsString());
        assertEquals("promo-1", mandatory.get("promotionId").getAsString());
        assertEquals(400, status("GET", "/app/version?platform=android", KEY, null));
    }

    @Test
    public void promotionAndColourShiftFramesPointAtImagesTheServerServes() throws IOException {
        JsonObject promotion = call("GET", "/app/promotion", KEY, null);
        assertTrue(promotion.get("isPromotionAvailable").getAsBoolean());
        assertPng(promotion.getAsJsonArray("images").get(0).getAsString());

        // Uses the first brand of the stamp configuration; its regex must match PR10000001, and
        // its id picks the colorshift set.
        JsonObject brand = call("GET", "/stamp/configuration", KEY, null).getAsJsonArray("brands").get(0).getAsJsonObject();
        assertTrue("PR10000001".matches(brand.get("regex").getAsString()));
        JsonObject colorshift = call("GET", "/stamp/" + brand.get("id").getAsInt() + "/colorshift", KEY, null);
        // The colorshift answer must list as many images as the brand announces and carry the same
        // version; get(3) below also needs at least four images.
        assertEquals(brand.get("numberOfImages").getAsInt(), colorshift.getAsJsonArray("images").size());
        assertEquals(brand.get("colorshiftVersion"), colorshift.get("version"));
        assertPng(colorshift.getAsJsonArray("images").get(3).getAsJsonObject().get("url").getAsString());
        // Stamp id 99 has no colorshift set and must give 404.
        assertEquals(404, status("GET", "/stamp/99/colorshift", KEY, null));
    }

    @Test
    public void supportedPhonesAreTheDevicesWithTheFingerprintCapability() throws IOException {
        JsonObject phones = call("GET", "/devices/supported", KEY, null);
        // The android list is checked as JSON text, so the name only has to appear somewhere in
        // it.
        assertTrue(phones.getAsJsonArray("android").toString().contains("Pixel 6"));
        assertFalse(phones.getAsJsonArray("android").toString().contains("moto e6"));
        assertEquals(1, phones.getAsJsonArray("ios").size());
    }

    @Test
    public void sdkCallsAnswerCapabilitiesAndTheProjectConfiguration() throws IOException {
        // Device robolectric, asked with REPLY_VERSION=V2, must be known and have FINGERPRINT
        // among its capabilities.
        JsonObject known = call("GET", "/api/v2.1/smic/capabilities/device/robolectric?DEVICE_NAME=robolectric&REPLY_VERSION=V2", KEY, null);
        assertTrue(known.get("knownDevice").getAsBoolean());
        assertTrue(known.getAsJsonArray("deviceCapabilities").toString().contains("FINGERPRINT"));
        JsonObject unknown = call("GET", "/api/v2.1/smic/capabilities/device/nophone", KEY, null);
        assertFalse(unknown.get("knownDevice").getAsBoolean());
        // An unknown device still gets an answer, with DECODING as its only capability.
        assertEquals("[\"DECODING\"]", unknown.getAsJsonArray("deviceCapabilities").toString());

        // The raw usecase for android must name the raw variant and its YAML file, and the config
        // text must begin with the serialization header line.
        JsonObject project = call("GET", "/api/v2.1/configuration/nsproject/product-verify?platform=android&usecase=raw", KEY, null);
        assertEquals("raw", project.get("variant").getAsString());
        assertEquals("product-verify-raw.yaml", project.get("filename").getAsString());
        assertTrue(project.get("config").getAsString().startsWith("# NSProjectSerialization_V1"));
        assertEquals(404, status("GET", "/api/v2.1/configuration/nsproject/other", KEY, null));
    }

    @Test
    public void theServedProjectLoadsInTheCoreWithAStampForEveryCodeOfTheProductData() throws IOException {
        // Asks for the project without platform or usecase, then parses the returned text as the
        // core would.
        String config = call("GET", "/api/v2.1/configuration/nsproject/product-verify", KEY, null).get("config").getAsString();
        NSProject project = NSProjectSerializationTools.INSTANCE.read(new StringReader(config));
        assertTrue(project.isCoreCompliant());
        // The stamp provider must pick a stamp by code form: the HTTPS URL gives a QR stamp, the
        // PV/ form a DMX one.
        assertEquals(SymbolType.QR, project.getStampProvider().getStamp("HTTPS://PV.EXAMPLE/PR10000001").getSymbolType());
        assertEquals(SymbolType.DMX, project.getStampProvider().getStamp("PV/PR20000002").getSymbolType());
        // ---HRC_ONLY--- is looked up like a code; its OCR text validator must allow 10 characters
        // per line.
        Stamp hrcOnly = project.getStampProvider().getStamp("---HRC_ONLY---");
        assertEquals(10, hrcOnly.getValidatorConfiguration().getOcrConfigForStamp().getTextValidator().getMaxCharsPerLine());
        assertEquals(24, project.getDecodingConfig().getQuark().getQuarkDefinition().getMatrixWidth());
        assertTrue(project.getAcquisitionConfig().isAllowForceTorch(false));
    }

    @Test
    public void everyCallButImagesNeedsTheApiKey() throws IOException {
        // A wrong key here and no key below (null leaves the header out) both give 401, while
        // assertPng fetches images with no key and still expects 200.
        assertEquals(401, status("GET", "/stamp/configuration", "wrong", null));
        assertEquals(401, status("POST", "/verification", null, "{\"code\":\"PV/PR20000002\"}"));
    }

    @Test
    public void verificationJudgesTheCodeFromTheProductData() throws IOException {
        // A code with matching hrc, a colorShift result of true and no manual entry must be
        // GENUINE, with status 3 on its first product field.
        JsonObject genuine = verify("{\"code\":\"PV/PR20000002\",\"hrc\":\"PR20000002\",\"colorShift\":[\"true\"],\"manualEntry\":\"false\"}");
        assertEquals("GENUINE", genuine.get("iconType").getAsString());
        assertEquals(3, genuine.getAsJsonArray("productFields").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals("UNKNOWN", verify("{\"code\":\"PV/PR29999999\",\"hrc\":\"PR29999999\"}").get("iconType").getAsString());
        // The next cases check one value each: a manually entered bare code scores 3, a failed
        // colorShift -2, a barcode sent with the URL code -1, and PR10000009 in the URL form is
        // FAKE.
        assertEquals(3, verify("{\"code\":\"PR30000003\",\"manualEntry\":\"true\"}").get("finalScore").getAsInt());
        assertEquals(-2, verify("{\"code\":\"HTTPS://PV.EXAMPLE/PR10000001\",\"colorShift\":[\"false\"]}").get("finalScore").getAsInt());
        assertEquals(-1, verify("{\"code\":\"HTTPS://PV.EXAMPLE/PR10000001\",\"barcode\":\"4000000000006\"}").get("finalScore").getAsInt());
        assertEquals("FAKE", verify("{\"code\":\"HTTPS://PV.EXAMPLE/PR10000009\"}").get("iconType").getAsString());
        // An empty code is rejected with 400.
        assertEquals(400, status("POST", "/verification", KEY, "{\"code\":\"\"}"));
    }

    @Test
    public void fieldValidationMarksAFieldOfAKeptVerification() throws IOException {
        // The id from a fresh verification is reused in path and body, so the server must keep the
        // verification between calls.
        String id = verify("{\"code\":\"PV/PR20000002\"}").get("verificationId").getAsString();
        JsonObject validation = call("POST", "/verification/" + id + "/field/validate", KEY,
                "{\"verificationId\":\"" + id + "\",\"schema\":\"sconnect.v4.field.origin\"}");
        assertEquals("VERIFIED", validation.getAsJsonObject("validationResponse").get("status").getAsString());
        // An id the server never issued gives 404 even with a valid schema.
        assertEquals(404, status("POST", "/verification/V-999999/field/validate", KEY, "{\"schema\":\"sconnect.v4.field.origin\"}"));
    }

    @Test
    public void reportIsCheckedAgainstItsSchemaAndItsUploadedImages() throws IOException {
        JsonObject schema = call("GET", "/report/schema/sconnect.v4.report?locale=en_US", KEY, null);
        assertEquals("sconnect.v4.report", schema.get("fullyQualifiedName").getAsString());
        // These extensions lack description and are reused with it added below; the email text is
        // not an address, yet the final report carrying it is accepted.
        String extensions = "\"reason\":\"damagedStamp\",\"consent\":\"true\",\"anonymous\":\"true\",\"email\":\"not an address\"";
        // The missing description gives 400, and the message is read from the error body.
        JsonObject missing = call("POST", "/report", KEY, report("sconnect.v4.report", "", extensions), 400);
        assertEquals("Please describe the problem", missing.get("message").getAsString());
        // A productPicture reference that no upload returned gives 400 even with a description.
        assertEquals(400, status("POST", "/report", KEY, report("sconnect.v4.report", "", extensions
                + ",\"description\":\"torn\",\"productPicture\":\"IMG-999999\"")));

        // The upload returns the reference that the accepted report then uses for productPicture.
        String image = call("POST", "/report/image", KEY, "{\"fieldName\":\"productPicture\",\"b64Image\":\"iVBORw0KGgo=\"}")
                .get("uploadReference").getAsString();
        JsonObject saved = call("POST", "/report", KEY, report("sconnect.v4.report", "", extensions
                + ",\"description\":\"torn\",\"productPicture\":\"" + image + "\"")).getAsJsonObject("reportingResponse");
        // With an empty verification id the saved report gets an INC- incident number and no
        // updatedValue.
        assertTrue(saved.get("incidentNumber").getAsString().startsWith("INC-"));
        assertFalse(saved.has("updatedValue"));
    }

    @Test
    public void fieldReportMarksTheFieldReportedAndAnswersTheUpdatedVerdict() throws IOException {
        String id = verify("{\"code\":\"HTTPS://PV.EXAMPLE/PR10000001\"}").get("verificationId").getAsString();
        JsonObject schema = call("GET", "/report/schema/sconnect.v4.field.productName?verificationId=" + id, KEY, null);
        assertEquals("What is wrong with Product?", schema.getAsJsonArray("sections").get(0).getAsJsonObject().get("title").getAsString());
        // Reporting a correct value for a field of a kept verification must return that
        // verification's new verdict in updatedValue, here finalScore -7.
        JsonObject response = call("POST", "/report", KEY, report("sconnect.v4.field.productName", id,
                "\"correctValue\":\"Eau de parfum\"")).getAsJsonObject("reportingResponse");
        assertEquals(-7, response.getAsJsonObject("updatedValue").get("finalScore").getAsInt());
        assertEquals(404, status("GET", "/report/schema/sconnect.v4.field.none", KEY, null));
    }

    /**
     * Builds the body by string concatenation with no escaping, so arguments must hold no quotes
     * or backslashes; an empty verificationId marks a report not tied to a scan.
     */
    private static String report(String schema, String verificationId, String extensions) {
        return "{\"reportingRequest\":{\"context\":\"sc.report.genuine\",\"localeId\":\"en_US\",\"verificationId\":\""
                + verificationId + "\",\"schemaFullyQualifiedName\":\"" + schema + "\",\"sections\":[],\"extensions\":{"
                + extensions + "}}}";
    }

    /**
     * Posts a verification, expects 200 and returns the productVerificationResult object inside
     * the answer.
     */
    private static JsonObject verify(String request) throws IOException {
        return call("POST", "/verification", KEY, request).getAsJsonObject("productVerificationResult");
    }

    /**
     * Sends no API key and compares the first four bytes with the start of the PNG signature, 0x89
     * followed by PNG.
     */
    private static void assertPng(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, in.readNBytes(4));
        }
    }

    private static JsonObject call(String method, String path, String key, String body) throws IOException {
        return call(method, path, key, body, 200);
    }

    /**
     * Asserts the status first, then parses the body as one JSON object; HttpURLConnection throws
     * from getInputStream on 4xx and 5xx answers, so those bodies come from the error stream.
     */
    private static JsonObject call(String method, String path, String key, String body, int expectedStatus) throws IOException {
        HttpURLConnection connection = open(method, path, key, body);
        assertEquals(expectedStatus, connection.getResponseCode());
        try (InputStream in = expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Returns only the status code and never reads the body.
     */
    private static int status(String method, String path, String key, String body) throws IOException {
        return open(method, path, key, body).getResponseCode();
    }

    private static HttpURLConnection open(String method, String path, String key, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (key != null) {
            connection.setRequestProperty("x-api-key", key);
        }
        if (body != null) {
            // Output must be enabled before getOutputStream, and the body is written and closed
            // before any caller asks for the status.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
