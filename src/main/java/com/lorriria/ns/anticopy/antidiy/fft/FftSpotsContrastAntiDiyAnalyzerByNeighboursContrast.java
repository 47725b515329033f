/*
 * Scores an area's spectrum by how far its sharpest peak inside the expected spot rectangle stands
 * out. The mean intensity is taken over the points outside the excluded border bands, and up to
 * ten points above that mean with the highest contrast to their neighbourhood are kept. The best
 * inside contrast is then divided by the mean contrast of the kept points outside the rectangle,
 * and a score above the area's threshold means original. The area's window limits are copied into
 * static fields at the start of each call and read by the helpers.
 */
package com.lorriria.ns.anticopy.antidiy.fft;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.geometry.IntPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.stamp.AntiCopyChecker;

import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;

public enum FftSpotsContrastAntiDiyAnalyzerByNeighboursContrast implements FftResultAntiDiyAnalyzer{
	
	INSTANCE;
	
	/**
	 * Neighbours within 8 cells on each axis set a point's local average.
	 */
	private static final int NEIGHBORHOOD_RADIUS=8;
	private static final int NR_OF_SPOTS_IN_TOP_N=10;

	public static final int FFT_IGNORE_IF_COORDINATE_ABOVE = 58;
	public static final int FFT_IGNORE_IF_COORDINATE_BELOW = 6;
	
	/**
	 * Written at the start of each analysis from the area and read by the helpers in the same
	 * call; being static, they hold the last area's values.
	 */
	private static int fftLowerLimit, fftHigherLimit;
	
	@Override
	public AntiCopyChecker.AntiCopyCheckerResult analyzeFftResultForArea(float[] fftResult, AntiDiyArea area, String antiCopyName, float lpiDelta, float orientDelta, float polyThreshold, boolean dualPeak ) {
		fftLowerLimit = area.getFftLowerLimit();
		fftHigherLimit = area.getFftHigherLimit();
	
		int fftSideLength = (int)Math.sqrt(fftResult.length);			
		SortedSet<FftPoint> mostContrastedNSpots = getMostContrastedNSpots(fftResult, fftSideLength, NR_OF_SPOTS_IN_TOP_N);
		float score = evaluateScore(mostContrastedNSpots, area.getFftSpotRect());
		float threshold = area.getThreshold();
		AntiCopyChecker.CopyStatus copyStatus = getCopyStatus(score, threshold);
		return new AntiCopyChecker.AntiCopyCheckerResult(antiCopyName, copyStatus , area.getName(), score, threshold, "" );
	}

	/**
	 * Strictly greater, so a score equal to the threshold counts as a copy.
	 */
	private AntiCopyChecker.CopyStatus getCopyStatus(float score, float threshold) {
		return (score > threshold? AntiCopyChecker.CopyStatus.ORIGINAL : AntiCopyChecker.CopyStatus.COPY);
	}

	private float evaluateScore(SortedSet<FftPoint> nSpots, IntRectangle fftSpotRect ) {
		return new SpotsIntensityCounters(nSpots, fftSpotRect).getMaxContrastInsideComparedToOutsideAverageContrast();
	}

	/**
	 * Keeps only points strictly above the average and outside the excluded bands, ordered by
	 * ascending contrast, and drops the weakest once more than n are held. The set compares by
	 * contrast alone, so a point whose contrast equals one already held is not added. If the
	 * average is NaN, no point passes and the score becomes 0.
	 */
	private SortedSet<FftPoint> getMostContrastedNSpots(float[] fftResult, int sideLength, int n) {

		NavigableSet<FftPoint> nearestNeighborsContrastResult = new TreeSet<FftPoint>();
		float averageIntensity = getAverageIntensity(fftResult, sideLength);
		
		for (int i = 0; i < fftResult.length; i++) {
			if( fftResult[i] > averageIntensity){
				FftPoint fftPoint = new FftPoint(fftResult, i, sideLength);
				// With both limits at 64 on a 64-wide spectrum, this rejects points with either
				// coordinate below 6 or above 58, such as (3, 20) or (20, 60).
				if(!fftPoint.areBothCoordinatesBelow(FFT_IGNORE_IF_COORDINATE_BELOW,fftLowerLimit) && !fftPoint.areBothCoordinatesAbove(FFT_IGNORE_IF_COORDINATE_ABOVE,fftHigherLimit)){
					nearestNeighborsContrastResult.add(fftPoint);
					if(nearestNeighborsContrastResult.size() > n){
						nearestNeighborsContrastResult.remove(nearestNeighborsContrastResult.first());
					}
				}
			}
		}

		return nearestNeighborsContrastResult;
	}


	/**
	 * Averages over the same region the spot search keeps, since the four conditions are the
	 * negations of its two exclusion tests. If every point is excluded, 0 / 0 gives NaN.
	 */
	private float getAverageIntensity(float[] fftResult, int sideLength) {
		float averageIntensity = 0;
		int count = 0;
		for (int i = 0; i < fftResult.length; i++) {
			IntPoint coordinates = new IntPoint(i % sideLength, i / sideLength);

			// skip points lying in the ignored border bands
			if(
					( 
						 ( coordinates.getX() >= FFT_IGNORE_IF_COORDINATE_BELOW ) || ( coordinates.getY() >= fftLowerLimit )
					)
					&&
					( 
						 ( coordinates.getX() >= fftLowerLimit ) || ( coordinates.getY() >= FFT_IGNORE_IF_COORDINATE_BELOW )
					)
					&&
					( 
							 ( coordinates.getX() <= FFT_IGNORE_IF_COORDINATE_ABOVE ) || ( coordinates.getY() >= fftHigherLimit )
					)
					&&
					( 
							 ( coordinates.getX() >= fftHigherLimit ) || ( coordinates.getY() <= FFT_IGNORE_IF_COORDINATE_ABOVE )
					)
			){
				averageIntensity = averageIntensity + fftResult[i];
				count++;
			}

		}
		averageIntensity = averageIntensity / count;
		return averageIntensity;
	}
	
	private static class SpotsIntensityCounters {
		private static final float INFINITE_CONTRAST = 1000f;
				
		private int countOutside = 0;
		private float contrastsSumOutside = 0;
		private float maxContrastInside = 0;
		
		/**
		 * The spot rectangle must be non-null whenever any spot was kept.
		 */
		SpotsIntensityCounters(SortedSet<FftPoint> nSpots , IntRectangle fftSpotRect ) {
			
			for(FftPoint fftPoint : nSpots){
				if(fftPoint.isInside(fftSpotRect)){
					maxContrastInside = Math.max(maxContrastInside, fftPoint.getNeighborhoodContrast());
				} else {					
					countOutside++;
					contrastsSumOutside +=fftPoint.getNeighborhoodContrast();
				}
			}
		}
		
		/**
		 * With an inside maximum of 12 and outside contrasts of 3, 5 and 4, the outside average is
		 * 4 and the score is 3. With no outside spots, the score is 1000 if an inside spot has
		 * positive contrast, and 0 otherwise.
		 */
		float getMaxContrastInsideComparedToOutsideAverageContrast(){
			float avgContrastOutside= countOutside>0 ? contrastsSumOutside / countOutside : 0;
			return avgContrastOutside>0 ? maxContrastInside / avgContrastOutside : maxContrastInside>0 ? INFINITE_CONTRAST : 0;
		}
	}
	

	private static class FftPoint implements Comparable<FftPoint>{
		private final IntPoint coordinates;
		private final float neighborhoodContrast;
		
		FftPoint(float[] data, int i, int sideLength){
			coordinates = new IntPoint(i % sideLength, i / sideLength);
			neighborhoodContrast = computeNeighborhoodContrast(data,sideLength,NEIGHBORHOOD_RADIUS);
		}

		private float computeNeighborhoodContrast(float[] data, int sideLength, int radius) {
			float avgNeighborhood = getAverageOfNeighbours(data,sideLength,radius);
		    int index = coordinates.getY() * sideLength + coordinates.getX();
			return data[index] /  avgNeighborhood;
		}

		/**
		 * Averages the square of radius cells around the point but skips its whole row and column,
		 * not only the point itself. An interior point with radius 8 averages 256 cells, and
		 * points near the edges average fewer.
		 */
		private float getAverageOfNeighbours(float[] data, int sideLength, int radius) {
			float sum = 0;
			float count=0;
			for( int y1=-radius; y1<=radius; y1++ ) {
				int y = coordinates.getY() + y1;
				if( y<0 || y>=sideLength )
					continue;
				for( int x1=-radius; x1<=radius; x1++ )  {
					int x = coordinates.getX() + x1;
					if( x<0 || x>=sideLength || x==coordinates.getX() || y==coordinates.getY() )
						continue;
					
					count ++;
				    int index = y * sideLength + x;
					sum +=data[index];
				}
			}
			
			return sum / (count);
		}

		float getNeighborhoodContrast() {
			return neighborhoodContrast;
		}
		
		boolean isInside(IntRectangle fftSpotRect) {
			return fftSpotRect.isInside(coordinates.getX(), coordinates.getY());
		}
		
		boolean isAnyCoordinateBelow(int thresh) {
			return coordinates.getX() < thresh || coordinates.getY() < thresh; 
		}
		
		boolean isAnyCoordinateAbove(int thresh) {
			return coordinates.getX() > thresh || coordinates.getY() > thresh; 
		}
		
		boolean areBothCoordinatesBelow(int thresh1,int thresh2) {
			return (coordinates.getX() < thresh1 && coordinates.getY() < thresh2) || (coordinates.getX() < thresh2 && coordinates.getY() < thresh1); 
		}
		
		/**
		 * True when x is above thresh1 while y is below thresh2, or when y is above thresh1 while
		 * x is below thresh2.
		 */
		boolean areBothCoordinatesAbove(int thresh1,int thresh2) {
			return (coordinates.getX() > thresh1 && coordinates.getY() < thresh2) || (coordinates.getX() < thresh2 && coordinates.getY() > thresh1); 
		}

		/**
		 * Orders by ascending contrast, so first() of the set is the weakest kept spot; a null
		 * other sorts below this point.
		 */
		@Override
		public int compareTo(FftPoint other) {
			if( other != null ) {
				return Float.compare(getNeighborhoodContrast(), other.getNeighborhoodContrast());
			}
			return 1;
		}
	}

}
