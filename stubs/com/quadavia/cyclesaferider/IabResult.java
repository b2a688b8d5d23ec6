// A plain stand-in for Google Play in-app billing's result of a call.
package com.quadavia.cyclesaferider;

public class IabResult {

	private final boolean success;

	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
