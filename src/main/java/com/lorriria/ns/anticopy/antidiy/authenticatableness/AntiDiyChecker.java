/*
 * Base for checks that judge whether a scanned stamp is an original print or a copy, together with
 * the configuration they read. The nested configuration is read with Jackson, which ignores
 * unknown properties. It holds the areas, grayscaler, tolerances and checker type, and on first
 * request it builds and caches one concrete checker for that type. The static entry point runs
 * whichever checker the stamp's validator configuration supplies and merges its metrics, while
 * subclasses such as the FFT checker reduce their per-area results to one through the best-result
 * rule.
 */
package com.lorriria.ns.anticopy.antidiy.authenticatableness;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.anticopy.antidiy.artwork.ArtworkAntiDiyChecker;
import com.lorriria.ns.anticopy.antidiy.fft.FftAntiDiyChecker;
import com.lorriria.ns.anticopy.antidiy.irma.IrmaAntiDiyChecker;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.Stamp;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AntiDiyChecker implements AntiCopyChecker{
	public enum Reason implements CheckFailure{
		UNDEFINED_GEOMETRY, OUT_OF_IMAGE_FFT_AREA, MISSING_SAMPLING_COORDINATES_REQUIRED_FOR_FFT_AREA, UNDEFINED_BAYER_FORMAT
	}
	
	private final static Logger logger = LoggerFactory.getLogger("AntiDiyChecker");
	
	/**
	 * Null after the no-argument constructor until a subclass assigns it; the FFT checker sets it
	 * directly in its constructor.
	 */
	protected AntiDiyConfig antiDiyConfig;
	
	public AntiDiyChecker(){		
	}
	
	public AntiDiyChecker(AntiDiyConfig antiDiyConfig){
		this.antiDiyConfig = antiDiyConfig;
	}
	
	
	
	public AntiDiyConfig getAntiDiyConfig() {
		return antiDiyConfig;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AntiDiyConfig{
		
		private String antiCopyCheckerType = "FFT";
		/**
		 * An empty name makes the FFT checker use its default analyzer and the plain name FFT; a
		 * non-null override replaces this value in every read through getFftAnalyzer.
		 */
		private String fftAnalyzer = "";
		private String fftAnalyzerOverride = null;
		private Grayscaler antiDiyGrayscaler;
		private List<AntiDiyArea> areas;
		private AntiCopyChecker antiCopyChecker;
		private int printingDpi;
		private int printingDotsPerModule;

		private float lpiDelta = 0.1f; 
		private float orientationDelta = 3.5f; 
		private float polyThreshold = 1.0f; 
		private boolean dualPeak =false; 
		
		
		public Grayscaler getGrayscaler() {
			return antiDiyGrayscaler;
		}

		public void setGrayscaler(Grayscaler antiDiyGrayscaler) {
			this.antiDiyGrayscaler = antiDiyGrayscaler;
		}
		
		/**
		 * Second setter for the same field, so the grayscaler can be given under either property
		 * name.
		 */
		public void setFftGrayscaler(Grayscaler antiDiyGrayscaler) {
			this.antiDiyGrayscaler = antiDiyGrayscaler;
		}

		
		public List<AntiDiyArea> getAreas() {
			return areas;
		}

		/**
		 * Stores a fixed-size list backed by the given array, so adding or removing areas later
		 * throws UnsupportedOperationException.
		 */
		public void setAreas(AntiDiyArea... areas) {
			this.areas = Arrays.asList(areas);
		}
		
		/**
		 * Builds the checker on the first call and returns that same instance afterwards, so
		 * changing the type or analyzer later does not affect it.
		 */
		public AntiCopyChecker getAntiCopyCheckerInstance() {
			if(antiCopyChecker == null){
				antiCopyChecker = makeAntiCopyChecker();
			}
			return antiCopyChecker;
		
		}

		/**
		 * Matches the type exactly and case-sensitively. The FFT checker receives the analyzer
		 * name after any override is applied, and an unknown type throws.
		 */
		private AntiCopyChecker makeAntiCopyChecker() {
			if(antiCopyCheckerType.equals("FFT")){
				return new FftAntiDiyChecker(this, getFftAnalyzer());
			}
			if(antiCopyCheckerType.equals("IRMA")){
				return new IrmaAntiDiyChecker(this);
			}
			if(antiCopyCheckerType.equals("ARTWORK")){
				return new ArtworkAntiDiyChecker(this);
			}
			throw new IllegalArgumentException("No AntiCopyChecker for : "+antiCopyCheckerType);

		}

		public String getAntiCopyChecker() {
			return antiCopyCheckerType;
		}

		public void setAntiCopyChecker(String antiCopyCheckerType) {
			this.antiCopyCheckerType = antiCopyCheckerType;
		}
		
		public String getFftAnalyzer() {
			if(fftAnalyzerOverride != null){
				return fftAnalyzerOverride;
			}
			return fftAnalyzer;
		}
		
		public void setFftAnalyzer(String fftAnalyzerValue) {
			this.fftAnalyzer = fftAnalyzerValue;
		}

		public int getPrintingDpi() {
			return printingDpi;
		}

		public void setPrintingDpi(int printingDpi) {
			this.printingDpi = printingDpi;
		}

		public int getPrintingDotsPerModule() {
			return printingDotsPerModule;
		}

		public void setPrintingDotsPerModule(int printingDotsPerModule) {
			this.printingDotsPerModule = printingDotsPerModule;
		}
		
		public float getLpiDelta() {
			return lpiDelta;
		}

		public void setLpiDelta(float lpiDelta) {
			this.lpiDelta = lpiDelta;
		}

		public float getOrientationDelta() {
			return orientationDelta;
		}

		public void setOrientationDelta(float orientationDelta) {
			this.orientationDelta = orientationDelta;
		}

		public float getPolyThreshold() {
			return polyThreshold;
		}

		public void setPolyThreshold(float polyThreshold) {
			this.polyThreshold = polyThreshold;
		}

		public boolean isDualPeak() {
			return dualPeak;
		}

		public void setDualPeak(boolean dualPeak) {
			this.dualPeak = dualPeak;
		}

		public String getFftAnalyzerOverride() {
			return fftAnalyzerOverride;
		}

		public void setFftAnalyzerOverride(String fftAnalyzerOverride) {
			this.fftAnalyzerOverride = fftAnalyzerOverride;
		}

	}

	/**
	 * Runs the checker from the stamp's validator configuration, or falls back to the not-checked
	 * result when there is none. It then merges the result's metrics into the caller's and logs
	 * the elapsed time.
	 */
	public static AntiCopyCheckerResult checkAnticopy(RGBImage image, Stamp stamp, DecodingReport report, Metrics metrics) {
		long visualCheckStartTime = System.currentTimeMillis();
		AntiCopyCheckerResult antiDiyCheckerResult = null;
		
		final AntiCopyChecker antiCopyChecker = stamp.getValidatorConfiguration().getAntiCopyChecker();
		if(antiCopyChecker != null){
			antiDiyCheckerResult = antiCopyChecker.check(image, stamp, report);
		}else{
			antiDiyCheckerResult  =  AntiCopyChecker.AntiCopyCheckerResult.NOT_CHECKED_RESULT;
		}
		
		metrics.putMetrics(antiDiyCheckerResult.getMetrics());
		
		logger.info("checkAnticopy in "+(System.currentTimeMillis() - visualCheckStartTime )+ " ms");
		return antiDiyCheckerResult;
	}


	/**
	 * Ranks ORIGINAL above COPY, and COPY above both WITH_FAILURES and NOT_CHECKED, which never
	 * beat each other. Any status beats null, null beats nothing, and a previous status not listed
	 * in the switch is never beaten.
	 */
	protected boolean isBetter(CopyStatus possibleBestStatus, CopyStatus prevBestStatus) {
		
		if(prevBestStatus == null){
			return (possibleBestStatus == null? false : true);
		}
		if(possibleBestStatus == null){
			return false;
		}

		switch(prevBestStatus){
		case COPY:
			return possibleBestStatus == CopyStatus.ORIGINAL;
		case WITH_FAILURES:
		case NOT_CHECKED:
			return  possibleBestStatus == CopyStatus.ORIGINAL ||  possibleBestStatus == CopyStatus.COPY;
		case ORIGINAL:
			return false;
		}
		return false;
	}

	
	/**
	 * Prefers any ORIGINAL result over non-ORIGINAL ones whatever their scores, and otherwise
	 * keeps the higher score, with ties going to the later result. For COPY 0.8, ORIGINAL 1.2 and
	 * COPY 3.0, the ORIGINAL 1.2 wins, because COPY 3.0 is rejected once an ORIGINAL is held. An
	 * empty list returns the shared not-checked result.
	 */
	public AntiCopyCheckerResult getBestResult(List<AntiCopyCheckerResult> listCheckResults){
		AntiCopyCheckerResult bestResult = AntiCopyCheckerResult.NOT_CHECKED_RESULT;
		
		for (int i = 0; i < listCheckResults.size() ; i++) {
			AntiCopyCheckerResult possibleBestResult = listCheckResults.get(i);
			if(
					(	
					possibleBestResult.getCopyStatus() == CopyStatus.ORIGINAL 
					&& bestResult.getCopyStatus() != CopyStatus.ORIGINAL
					)
				||
					(
					possibleBestResult.getScore() >= bestResult.getScore()
					&& (
						possibleBestResult.getCopyStatus() == CopyStatus.ORIGINAL
						|| 
						bestResult.getCopyStatus() != CopyStatus.ORIGINAL
						)
					)
				){
				bestResult = possibleBestResult;
			}
		}
		return bestResult;
		
	}


	
}
