/*
 * Judges whether a scanned stamp is an original or a copy by sampling each configured area of the
 * image, decoding an artwork pattern from it and comparing the decoder's score with that area's
 * threshold. A missing stamp geometry, or a sampling failure in any area, ends the check at once
 * with a result carrying a reason instead of a copy status. Otherwise the result of every area is
 * collected, the best one is returned, and it receives the list of all area results and the timing
 * metrics. The single static decoder is shared by all instances, and each call sets its timeout
 * again before decoding.
 */
package com.lorriria.ns.anticopy.antidiy.artwork;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.sampler.ImageSampler;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.symbology.artwork.ArtworkImageDecoder;
import com.lorriria.ns.symbology.artwork.ArtworkRobustMonochromeDecoder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtworkAntiDiyChecker extends AntiDiyChecker {
	private static final Logger LOGGER = LoggerFactory.getLogger(ArtworkAntiDiyChecker.class.getName());
	private static final String ANTICOPY_NAME = "ARTWORK";
	private static final ArtworkRobustMonochromeDecoder ARTWORK_DECODER = new ArtworkRobustMonochromeDecoder(new ArtworkImageDecoder());
	private static final float ARTWORK_ANTIDIY_SCORE_THRESHOLD = 0.25f;
	private static final long ARTWORK_TIMEOUT = 750;

    @Override
    public String getAntiCopyName() {
        return ANTICOPY_NAME;
    }

	public ArtworkAntiDiyChecker(AntiDiyConfig antiDiyConfig) {
		this.antiDiyConfig = antiDiyConfig;
	}
	
	@Override
	public AntiCopyCheckerResult check(RGBImage rgbImage, Stamp stamp, DecodingReport decodingReport) {

        // Taken before the geometry check so that completeMetrics measures the whole call.
        long timeMillisBeforeCheck = System.currentTimeMillis();

		AntiCopyCheckerResult artworkResult = null;
        String codeGeometryInfo = "";

        if (stamp.getGeometry() == null) {
            return new AntiCopyCheckerResult(getAntiCopyName(), Reason.UNDEFINED_GEOMETRY, codeGeometryInfo);
        }

		ARTWORK_DECODER.setTimeout(ARTWORK_TIMEOUT);

		List<AntiCopyCheckerResult> allAreasResults = new ArrayList<>();

        // Each area is judged against its own threshold; getAreas() must not be empty or
        // this throws.
        float defaultThreshold = antiDiyConfig.getAreas().get(0).getThreshold();
		
		for (AntiDiyArea checkArea : antiDiyConfig.getAreas()) {

            try {

                MonochromePixelsSource grayImg = ImageSampler.INSTANCE.getSampleData(
                        decodingReport,
                        antiDiyConfig.getGrayscaler().withSource(rgbImage),
                        stamp.getGeometry().getCodeSizeMillis(),
                        checkArea
                );

                ARTWORK_DECODER.setRasterSearch(5.2f, 5.0f, 5.4f, 0.1f);
                DecodingReport artworkDecodingReport = ARTWORK_DECODER.decodeImage(grayImg);

                float artworkScore = artworkDecodingReport.getScore();

				// Only a score strictly above the threshold counts as original: with a threshold
				// of 0.4, a score of 0.4 gives COPY and 0.41 gives ORIGINAL.
				AntiCopyCheckerResult result = new AntiCopyCheckerResult(
						getAntiCopyName(),
                        (artworkScore > checkArea.getThreshold() ? CopyStatus.ORIGINAL : CopyStatus.COPY),
						checkArea.getName(),
						artworkScore,
                        checkArea.getThreshold(),
                        codeGeometryInfo);

                // The first area's result is kept, and a later one replaces it only when isBetter
                // ranks its status above the kept one, so on equal status the earlier area wins.
                if (artworkResult == null || isBetter(result.getCopyStatus(), artworkResult.getCopyStatus())) {
                    artworkResult = result;
                }

                allAreasResults.add(result);

            } catch (ImageSampler.RoiOutOfImageException e) {
                // Returning here discards the results already gathered from earlier areas, and the
                // result names the area whose sampling region fell outside the image.
                return new AntiCopyCheckerResult(getAntiCopyName(), Reason.OUT_OF_IMAGE_FFT_AREA, checkArea.getName());
            } catch (ImageSampler.MissingSamplingCoordinatesException e) {
                // Same early exit when the sampler lacks the coordinates it needs for this area.
                return new AntiCopyCheckerResult(getAntiCopyName(), Reason.MISSING_SAMPLING_COORDINATES_REQUIRED_FOR_FFT_AREA, checkArea.getName());
            }
        }

        // Only the chosen result carries the per-area list and metrics; the other entries in
        // allAreasResults hold their own scores only.
        if (artworkResult != null) {
            artworkResult.setAllAreasResults(allAreasResults);

            // compute all metrics
            artworkResult.completeMetrics(timeMillisBeforeCheck);
        }
		
		return artworkResult;
	}



}
