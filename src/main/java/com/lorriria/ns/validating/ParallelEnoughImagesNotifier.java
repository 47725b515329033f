/*
 * Runnable that, when run, calls onHasEnoughImages on the listener of the given
 * MultiImagesParallelValidator.
 */
package com.lorriria.ns.validating;

final class ParallelEnoughImagesNotifier implements Runnable {

	private MultiImagesParallelValidator validator;
	
	ParallelEnoughImagesNotifier(
			MultiImagesParallelValidator validator) {
		this.validator = validator;
	}
	
	@Override
	public final void run() {
		validator.listener.onHasEnoughImages();
	}
}
