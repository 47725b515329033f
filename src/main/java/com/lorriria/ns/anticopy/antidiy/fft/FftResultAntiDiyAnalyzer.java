/*
 * Turns one area's spectrum into an anti-copy result; the neighbour-contrast implementation
 * ignores the tolerance, threshold and dual-peak arguments.
 */
package com.lorriria.ns.anticopy.antidiy.fft;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.stamp.AntiCopyChecker;

public interface FftResultAntiDiyAnalyzer {

	AntiCopyChecker.AntiCopyCheckerResult analyzeFftResultForArea(float[] fftResult, AntiDiyArea area, String antiCopyName, float lpiDelta, float orientDelta, float polyThreshold, boolean dualPeak );
	
}
