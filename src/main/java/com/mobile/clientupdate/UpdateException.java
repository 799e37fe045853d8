/*
 * Checked update failure holding either a numeric code with no cause, or a wrapped cause with code
 * 0; getMessage shows the cause's class name and message.
 */
package com.mobile.clientupdate;

public final class UpdateException extends Exception {
	
	private int code;
	
	private Throwable cause;

	public UpdateException(int code) {
		this.code = code;
		this.cause = null;
	}

	public UpdateException(Throwable cause) {
		this.cause = cause;
		code = 0;
	}

	public final int getCode() {
		return code;
	}

	public final String getMessage() {
		if (cause != null) {
			return String.format(" >>>>>(%s)<<<<< %s", new Object[] {
				cause.getClass()
					.getSimpleName(), cause.getMessage() });
		} else {
			return " >>>>>()<<<<< ";
		}
	}
}
