package com.lorriria.ns.validating;

/**
 * Implementations are called on a single shared background thread, not on the validating thread.
 */
public interface MultiImagesValidatorListener {

	/**
	 * We supposedly have enough images to give a reliable authenticablity result
	 */
	public void onHasEnoughImages();
}
