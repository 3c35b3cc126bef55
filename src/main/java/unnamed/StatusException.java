/*
 * Checked exception that carries a Status and builds its message as code, colon and text, for
 * example 8: when the status message is null.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusException extends Exception {
	public final Status status;

	public StatusException(Status status) {
		super(buildMessage(status));
		this.status = status;
	}

	private static String buildMessage(Status status) {
		int statusCode = status.getStatusCode();
		String statusMessage = status.getStatusMessage() != null ? status.getStatusMessage() : "";
		return statusCode + ": " + statusMessage;
	}

	public int getStatusCode() {
		return status.getStatusCode();
	}
}
