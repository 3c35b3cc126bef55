package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusException extends Exception {
	public final Status status;

	public StatusException(Status status) {
		super(buildMessage(status));
		this.status = status;
	}

	private static String buildMessage(Status status) {
		int statusCode = status.b();
		String statusMessage = status.c() != null ? status.c() : "";
		return statusCode + ": " + statusMessage;
	}

	public int getStatusCode() {
		return status.b();
	}
}
