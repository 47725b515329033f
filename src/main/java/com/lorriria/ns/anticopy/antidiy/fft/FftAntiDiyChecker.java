/*
 * Judges a stamp's print by sampling each configured area, transforming the samples with a shared
 * Fft2D and passing the spectrum to an analyzer chosen by name at construction. check binds the
 * shared grayscaler to the image, runs checkArea for every area in order and returns the best
 * per-area result with all area results and metrics attached. Sampling failures in one area become
 * failure results that carry a reason, so the other areas are still checked.
 */
package com.lorriria.ns.anticopy.antidiy.fft;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.anticopy.antidiy.fft.fftmath.Fft2D;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.sampler.ImageSampler;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;

import java.util.ArrayList;
import java.util.List;

public class FftAntiDiyChecker extends AntiDiyChecker{
	
	private static final String ANTICOPY_NAME_RADIX = "FFT";
	
	private final String anticopyName;
	/**
	 * One transformer instance is reused for every area and every call on this checker.
	 */
	private final Fft2D fft = new Fft2D(128);
	private final FftResultAntiDiyAnalyzer fftResultAntiDiyAnalyzer;
	
	/**
	 * Null selects the neighbour-contrast analyzer and the name FFT, and POLY selects the polygon
	 * analyzer and the name FFT-POLY. Any other value, such as ABC, still gets the
	 * neighbour-contrast analyzer but the name FFT-ABC.
	 */
	public FftAntiDiyChecker(AntiDiyConfig antiDiyConfig, String fftAnalyzer){
		this.antiDiyConfig = antiDiyConfig;
		
		if( fftAnalyzer==null ) {
			anticopyName = makeAnticopyName("");
			fftResultAntiDiyAnalyzer = FftSpotsContrastAntiDiyAnalyzerByNeighboursContrast.INSTANCE;
		} else {
			anticopyName = makeAnticopyName(fftAnalyzer);
			if( fftAnalyzer.equals("POLY") ) {
				fftResultAntiDiyAnalyzer = FftSpotsContrastPolygonAntiDiyAnalyzer.INSTANCE;
			} else {
				// assume default
				fftResultAntiDiyAnalyzer = FftSpotsContrastAntiDiyAnalyzerByNeighboursContrast.INSTANCE;
			}
		}
	}
	

	private static String makeAnticopyName(String fftAnalyzer) {
		return new StringBuilder(ANTICOPY_NAME_RADIX)
			.append( fftAnalyzer.length() > 0 ? "-"+fftAnalyzer : "" )
			.toString();
	}
	
	
	@Override
	public AntiDiyConfig getAntiDiyConfig() {
		return this.antiDiyConfig;
	}


	@Override
	public String getAntiCopyName() {
		return anticopyName;
	}
	
	public FftResultAntiDiyAnalyzer getFftResultAntiDiyAnalyzer(){
		return fftResultAntiDiyAnalyzer;
	}
	
	/**
	 * Any exception other than the two sampling ones propagates to the caller.
	 */
	protected AntiCopyCheckerResult checkArea(AntiDiyArea area, Stamp.Geometry geometry, DecodingReport report, boolean imageIsNotRaw) {
		try {
			MonochromePixelsSource sampledImage = ImageSampler.INSTANCE.getSampleData(report,  antiDiyConfig.getGrayscaler(), geometry.getCodeSizeMillis(), area);

			float[] fftResult = null;
			
			// The full transform is used only when dual peaks are enabled and the polygon analyzer
			// is selected; the neighbour-contrast analyzer always gets the regular one.
			if( antiDiyConfig.isDualPeak() && fftResultAntiDiyAnalyzer instanceof FftSpotsContrastPolygonAntiDiyAnalyzer ) {
				fftResult = fft.doFullFft(sampledImage.getPixels(), sampledImage.getWidth(), imageIsNotRaw);
			} else {
				fftResult = fft.doFft(sampledImage.getPixels(), sampledImage.getWidth(), imageIsNotRaw);
			}
			
			return fftResultAntiDiyAnalyzer.analyzeFftResultForArea(fftResult, area, getAntiCopyName(), antiDiyConfig.getLpiDelta(), antiDiyConfig.getOrientationDelta(), antiDiyConfig.getPolyThreshold(), antiDiyConfig.isDualPeak() );
		} catch (ImageSampler.RoiOutOfImageException e) {
			return new AntiCopyCheckerResult(getAntiCopyName(), Reason.OUT_OF_IMAGE_FFT_AREA, area.getName() );
		} catch (ImageSampler.MissingSamplingCoordinatesException e) {
			return new AntiCopyCheckerResult(getAntiCopyName(), Reason.MISSING_SAMPLING_COORDINATES_REQUIRED_FOR_FFT_AREA, area.getName() );
		}
	}
	
	
	@Override
	public AntiCopyCheckerResult check(RGBImage image, Stamp stamp, DecodingReport decodingReport) {
		long startTime = System.currentTimeMillis();
		if(stamp.getGeometry() == null){
			return new AntiCopyCheckerResult(getAntiCopyName(), Reason.UNDEFINED_GEOMETRY, "");
		}
		
		// Images that are not a RawBasedImage are flagged, and the flag is passed to the
		// transform.
		boolean imageIsNotRaw = !(image instanceof RawBasedImage);
		
		// Puts a grayscaler bound to this image into the shared configuration before any area is
		// sampled, since checkArea reads it from there. The configuration keeps that image-bound
		// grayscaler after the call.
		antiDiyConfig.setGrayscaler(antiDiyConfig.getGrayscaler().withSource(image));
		
		List<AntiCopyCheckerResult> areaResults = new ArrayList<AntiCopyChecker.AntiCopyCheckerResult>();
		for(AntiDiyArea area : antiDiyConfig.getAreas()){
	           AntiCopyCheckerResult areaResult = checkArea(area, stamp.getGeometry(), decodingReport, imageIsNotRaw);
	           areaResults.add(areaResult);
		}
		
		// All area results, the timing and the dual-peak setting are attached to the winning
		// result only.
		AntiCopyCheckerResult bestResult = getBestResult(areaResults);
		if(bestResult != null){
			bestResult.setAllAreasResults(areaResults);
			bestResult.completeMetrics(startTime);
			bestResult.getMetrics().putBoolean(MetricsKey.image_anticopy_config_dualPeak, antiDiyConfig.isDualPeak() );
		}
		
		return bestResult;

	}
	
}
