/*
 * Pairs a billing response code with a message; a code of zero counts as success and any other
 * code as failure.
 */
package com.beldelin.platform.android.googleplayv3;

/**
 * Represents the result of an in-app billing operation. A result is composed of
 * a IABUtil response code (an integer) and possibly a message (String). You can
 * get those by calling {@link #getResponse()} and {@link #getMessage()}
 * respectively.
 */
public class IabResult {
	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		// A null or whitespace-only message, such as "  ", is replaced by
		// IabHelper.getResponseDesc(response) for the same code.
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(response);
		} else {
			this.message = message;
		}
	}

	public String getMessage() {
		return message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		// Returns only the message, so notices and log lines built from a result show its text and
		// not the numeric code.
		return ""+getMessage();
	}
}
