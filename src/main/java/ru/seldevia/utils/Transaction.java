/*
 * Runs work in a transaction on a separate session. The constructor opens a new session for the
 * same user and repository and begins a transaction. commit or abort then ends it and disconnects,
 * leaving session null so later calls return at once.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLoginInfo;

//вспомогательный класс для управления транзакциями
public class Transaction implements ITransaction {
	IDfSession session;

	public static IDfSession newSession(IDfSession session) throws DfException {
		DfLoginInfo loginInfo = new DfLoginInfo();
		loginInfo.setUser(session.getLoginUserName());
		// The source session's login ticket serves as the password for the new login.
		loginInfo.setPassword(session.getLoginTicket());
		return DfClient.getLocalClient().newSession(
				session.getDocbaseName(),
				loginInfo);
	}

	/**
	 * The transaction runs on the new session, not on sourceSession; work must go through
	 * getSession to be part of it.
	 */
	public Transaction(IDfSession sourceSession) throws Exception {
		session = newSession(sourceSession);
		try {
			session.beginTrans();
		} catch (Exception ex) {
			// Disconnecting before rethrowing keeps a failed start from leaving the new session
			// open.
			disconnect();
			throw ex;
		}
	}

	void disconnect() {
		Utils.LogDebug(this, "disconnect session");
		try {
			session.disconnect();
		} catch (Throwable e) {
		}
		session = null;
	}

	void abortTrans() {
		try {
			session.abortTrans();
		} catch (Throwable e) {
		}
	}

	public IDfSession getSession() {
		return session;
	}

	public void abort() {
		if (session == null)
			return;

		abortTrans();
		disconnect();
	}

	public void commit() throws DfException {
		if (session == null)
			return;

		boolean result = false;

		try {
			session.commitTrans();
			Utils.LogDebug(this, "Commit successful");
			result = true;
		} catch (Throwable e) {
			// A failed commit is aborted and, after the finally block disconnects, reported as a
			// DfException without the original cause.
			abortTrans();
		} finally {
			disconnect();
		}

		if (!result)
			throw new DfException("DFC ERROR: Cannot commit transaction");
	}
}
