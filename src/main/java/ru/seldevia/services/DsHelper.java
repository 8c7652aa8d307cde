package ru.seldevia.services;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfLogger;

import java.text.MessageFormat;

/**
 * Base of the helpers that work on one session. A helper made from another helper takes the
 * owner's session.
 */
public class DsHelper {
	protected IDfSession session;

	public DsHelper(IDfSession session) {
		this.session = session;
	}

	public DsHelper(DsHelper owner) {
		this(owner.session);
	}

	protected void debug(String message, Object... params) {
		DfLogger.debug(this, MessageFormat.format(message, params), null, null);
	}

	protected void error(String message, Throwable t, Object... params) {
		DfLogger.error(this, MessageFormat.format(message, params), null, t);
	}
}
