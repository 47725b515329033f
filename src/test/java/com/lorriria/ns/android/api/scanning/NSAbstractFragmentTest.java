/*
 * Runs the SDK's scanning fragment end to end under Robolectric. Each test builds or loads a
 * symbol image and gives it to ShadowImageFileCamera as the camera picture. scan then adds a
 * RecordingFragment to a fresh activity and drives the main looper frame by frame until the decode
 * callback or the unknown-code callback fires, and the test asserts on what was recorded. setUp
 * starts a LocalBackendServer and prepares the prerequisites provider that every fragment needs.
 * tearDown puts back the static settings and camera image that tests change.
 */
package com.lorriria.ns.android.api.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorriria.backend.LocalBackendServer;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerCameraException;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.parameters.InternalCustomization.SmicCustomization;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.symbology.SymbolImages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import robolectric.standins.ShadowImageFileCamera;

/**
 * Scans through the SDK's fragment in an activity, with the legacy camera showing an image file, against the
 * stand-in server's project.
 */
@RunWith(RobolectricTestRunner.class)
public class NSAbstractFragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Started anew in setUp and stopped in tearDown, so each test talks to its own server.
	 */
	private LocalBackendServer server;
	private NsPrerequisitesProvider provider;

	/**
	 * Keeps only the two outcomes that scan waits for; the other callbacks are left empty, so the
	 * scanning-start, processing, camera-error and CPU callbacks have no effect on the tests.
	 */
	public static class RecordingFragment extends NSAbstractFragment {
		/**
		 * Both fields are volatile so that a write from whatever thread runs the callbacks is seen
		 * by the polling loop in scan; null means the event has not happened yet.
		 */
		volatile NSScanningReport decoded;
		volatile String unknownCode;

		@Override
		protected void onUnknownCodeFound(String detectedCodeText) {
			unknownCode = detectedCodeText;
		}

		@Override
		protected void onDecoded(NSScanningReport nsScanningReport) {
			decoded = nsScanningReport;
		}

		@Override
		protected void onRequestDecodingAfterScanning(NSScanningReport report) {
		}

		@Override
		protected void onProcessingAfterScanning() {
		}

		@Override
		protected void onCodeFoundAndStillScanning(NSScanningReport nsScanningReport) {
		}

		@Override
		protected void onScanningStarted() {
		}

		@Override
		protected void onScannerCameraException(NSScannerCameraException e) {
		}

		@Override
		protected void onCPUCapacityDetectedTooLow() {
		}
	}

	@Before
	public void setUp() throws Exception {
		server = LocalBackendServer.start(0);
		provider = NsPrerequisitesDefaultProviderTest.ensureReady(context, NsPrerequisitesDefaultProviderTest.access(context, server));
		// Turning off Camera2 keeps the fragment on the legacy camera, the one that shows the
		// image file.
		InternalCustomization.setAllowCamera2(false);
	}

	@After
	public void tearDown() {
		// InternalCustomization and the camera image are static, so the values that tests change
		// are put back here before the next test runs.
		InternalCustomization.setSMICCustomization(SmicCustomization.NONE);
		InternalCustomization.setStopScannerWhenUnknownCode(false);
		ShadowImageFileCamera.setImage(null);
		server.stop();
	}

	/** Shows the image to the camera of a scanning fragment for the symbol, until it reports a code (at most 60 s). */
	private RecordingFragment scan(DetectableSymbol symbol, File image) throws Exception {
		// Set before the activity and fragment exist, so the image is in place before the camera
		// can deliver a frame.
		ShadowImageFileCamera.setImage(image);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecordingFragment fragment = new RecordingFragment();
		// Prerequisites and the symbol are set before commitNow, which runs the fragment's
		// lifecycle at once and so may start scanning with whatever configuration the fragment has
		// at that moment.
		fragment.setPrerequisites(context, provider);
		fragment.getLiveConfig().setDetectableSymbol(symbol);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The deadline is wall-clock time. On timeout the fragment is returned with both fields
		// null, and the test's own assertions report the failure.
		long end = System.currentTimeMillis() + 60_000;
		while (fragment.decoded == null && fragment.unknownCode == null && System.currentTimeMillis() < end) {
			// Each pass advances the main looper's clock by one camera frame period so that frame
			// delivery and posted callbacks run, then sleeps 20 ms of real time for work on other
			// threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowImageFileCamera.FRAME_PERIOD_MS));
			Thread.sleep(20);
		}
		return fragment;
	}

	/** The modules as a print seen by a camera (SymbolImages), at the given module size, centred on a 640 x 480 image. */
	public static File image(TemporaryFolder folder, BitMatrix modules, int modulePixels) throws Exception {
		MonochromePixelsSource code = SymbolImages.render(modules, modulePixels);
		// Each pixel gets one level on all three channels, so the picture is grey, and pixels
		// outside the symbol get level 220. For a symbol 300 pixels wide, left is (640 - 300) / 2
		// = 170.
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		int left = (640 - code.getWidth()) / 2;
		int top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				boolean inCode = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight();
				int level = inCode ? code.getValue(x - left, y - top) : 220;
				image.setRGB(x, y, level << 16 | level << 8 | level);
			}
		}
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	public static File qrImage(TemporaryFolder folder, String text) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.MARGIN, 0);
		// Width and height 0 make the writer return one matrix cell per module. Margin 0 drops the
		// quiet zone, so the surrounding level-220 area from image borders the symbol, and each
		// module is drawn 14 pixels wide.
		return image(folder, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints), 14);
	}

	public static File dmImage(TemporaryFolder folder, String text, int modulePixels) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
		return image(folder, new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints), modulePixels);
	}

	private File resource(String name) throws Exception {
		// The name resolves relative to this class's package on the classpath; toURI and File need
		// the resource to be a plain file on disk, not an entry in an archive.
		return new File(getClass().getResource(name).toURI());
	}

	@Test
	public void aDataMatrixIsDecoded() throws Exception {
		InternalCustomization.setSMICCustomization(SmicCustomization.DECODE_ONLY);

		RecordingFragment fragment = scan(DetectableSymbol.DM, dmImage(folder, "PV/PR20000002", 12));

		assertNotNull("no report", fragment.decoded);
		assertEquals("PV/PR20000002", fragment.decoded.getCodeText());
	}

	@Test
	public void aQrCodeIsDecoded() throws Exception {
		// This scan runs without DECODE_ONLY and is expected to yield fingerprint bytes as well as
		// the text.
		RecordingFragment fragment = scan(DetectableSymbol.QR, qrImage(folder, "HTTPS://PV.EXAMPLE/PR10000001"));

		assertNotNull("no report", fragment.decoded);
		assertEquals("HTTPS://PV.EXAMPLE/PR10000001", fragment.decoded.getCodeText());
		assertTrue(fragment.decoded.getFingerprintBytes().length > 0);
	}

	@Test
	public void aPrintedCodeIsRead() throws Exception {
		RecordingFragment fragment = scan(DetectableSymbol.HRC, resource("hrc-7K3M9Q2R5T.png"));

		assertNotNull("no report", fragment.decoded);
		assertTrue(fragment.decoded.hasHrcResult());
		assertEquals("7K3M9Q2R5T", fragment.decoded.getHrc().trim());
	}

	@Test
	public void aFingerprintScanGivesTheCodesFingerprint() throws Exception {
		RecordingFragment fragment = scan(DetectableSymbol.DM, dmImage(folder, "PV/PR20000002", 14));

		assertNotNull("no report", fragment.decoded);
		assertEquals("PV/PR20000002", fragment.decoded.getCodeText());
		assertTrue(fragment.decoded.getFingerprintBytes().length > 0);
	}

	@Test
	public void aCodeOfNoStampOfTheProjectIsUnknown() throws Exception {
		InternalCustomization.setSMICCustomization(SmicCustomization.DECODE_ONLY);
		// With stopping on unknown codes turned on, the fragment is expected to report the text
		// through onUnknownCodeFound and to give no decode report.
		InternalCustomization.setStopScannerWhenUnknownCode(true);

		RecordingFragment fragment = scan(DetectableSymbol.QR, qrImage(folder, "HTTPS://ELSEWHERE.EXAMPLE/42"));

		assertEquals("HTTPS://ELSEWHERE.EXAMPLE/42", fragment.unknownCode);
		assertNull(fragment.decoded);
	}

	@Test
	public void theTorchFollowsTheForcedModeAndInAutoTheLightSensorWhileScanning() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// The light sensor is added before scanning starts so that AUTO torch mode has a sensor to
		// listen to.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		InternalCustomization.setSMICCustomization(SmicCustomization.DECODE_ONLY);
		RecordingFragment fragment = scan(DetectableSymbol.QR, qrImage(folder, "HTTPS://PV.EXAMPLE/PR10000001"));
		assertTrue(fragment.doesAllowForceTorch());

		assertTrue(fragment.setTorchModeIfAllowed(TorchMode.FORCE_ON));
		assertTrue(fragment.getTorchStatusHandle().getTorchStatus());
		assertTrue(fragment.setTorchModeIfAllowed(TorchMode.FORCE_OFF));
		assertFalse(fragment.getTorchStatusHandle().getTorchStatus());

		assertTrue(fragment.setTorchModeIfAllowed(TorchMode.AUTO));
		// AUTO registers one listener on the light sensor. Pausing removes it and resuming
		// registers it again, so the sensor is listened to only while scanning.
		assertEquals(1, sensors.getListeners().size());
		fragment.pauseScanning();
		assertTrue(sensors.getListeners().isEmpty());
		fragment.resumeScanning();
		assertEquals(1, sensors.getListeners().size());
	}
}
