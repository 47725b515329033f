package com.lorriria.ns.android.api.scanning;

public interface TorchStatusHandle {
	
	/**
	 * @return true if torch is turned on, false otherwise.
	 */
	boolean getTorchStatus();
	
	/**
	 * Sets a TorchStatusListener that will receive updates when the torch status updates. 
	 */
	void setTorchStatusListener(TorchStatusListener torchStatusListener);
	
	/**
	 * Only told that the status changed; call getTorchStatus to read the new state.
	 */
	public interface TorchStatusListener {	
		
		/**
		 * Will be called when the torch status is updated.
		 */
		void onTorchStatusChanged();
		
	}
	
}
