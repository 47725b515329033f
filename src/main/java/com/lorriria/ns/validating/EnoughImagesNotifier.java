/*
 * Runnable queued on the validator's executor; it tells the validator's listener that enough
 * images were accumulated.
 */
package com.lorriria.ns.validating;

final class EnoughImagesNotifier implements Runnable {

	private MultiImagesValidator validator;
	
	EnoughImagesNotifier(
			MultiImagesValidator validator) {
		this.validator = validator;
	}
	
	@Override
	public final void run() {
		validator.listener.onHasEnoughImages();
	}
}
