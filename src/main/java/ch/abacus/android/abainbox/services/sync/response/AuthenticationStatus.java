package ch.abacus.android.abainbox.services.sync.response;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.message.Status;

/**
 * Outcome of a login ("init") on the pad server. The server names a failure in the
 * X-Server-Error-Reason header with the exact constant name, for example "InvalidCredentials".
 */
public enum AuthenticationStatus implements Status {
	Success(Type.NO_ERROR, R.string.status_connected),
	MissingCredentials(Type.AUTHENTICATION_ERROR, R.string.error_credentials_missing),
	InvalidCredentials(Type.AUTHENTICATION_ERROR, R.string.error_credentials_invalid),
	InvalidAmId(Type.CONFIGURATION_ERROR, R.string.auth_status_amid_invalid),
	InvalidResponse(Type.ERROR, R.string.error_response_invalid),
	Unknown(Type.ERROR, R.string.error_unexpected);

	private final Type m_Type;
	private final int m_Message;

	private AuthenticationStatus(final Type type, final int message) {
		m_Type = type;
		m_Message = message;
	}

	@Override
	public Type getType() {
		return m_Type;
	}

	/**
	 * String resource of the status text.
	 */
	@Override
	public int getMessage() {
		return m_Message;
	}

	public String getTranslatedMessage(final Context context) {
		return context.getString(m_Message);
	}
}
