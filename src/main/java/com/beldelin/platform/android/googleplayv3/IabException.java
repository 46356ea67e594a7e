/*
 * Wraps an IabResult in a checked exception so billing failures can be thrown. Every constructor
 * funnels into the last one, which uses the result's message as the exception message and keeps
 * the result for getResult.
 */
package com.beldelin.platform.android.googleplayv3;

/**
 * Exception thrown when something went wrong with in-app billing. An IABUtil
 * exception has an associated IABUtil result (an error). To get the IABUtil
 * result that was involved with this exception, use the getResult() method.
 */
public class IabException extends Exception {
	private IabResult result;

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabException(IabResult r) {
		this(r, null);
	}

	/**
	 * r must be non-null, because its message is read before it is stored.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public IabResult getResult() {
		return result;
	}
}
