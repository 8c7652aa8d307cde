package ru.seldevia.methods;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.Map;

/**
 * What the library's server methods share. The server runs a method as
 * {@code public int execute(Map<String, String[]> args, PrintWriter output)}: args holds the values
 * of each argument in the order they were given, the server's own "user_name" among them (the
 * install owner, whom the method runs as); the int returned is the method's return value.
 */
class MethodSupport {

	/** Argument the server adds: the user the method runs as. */
	static final String user_name = "user_name";

	/**
	 * @return the first value of the argument, or null when it was not given
	 */
	static String argument(Map<String, String[]> args, String name) {
		String[] values = args.get(name);
		return (values == null || values.length == 0) ? null : values[0];
	}

	/**
	 * Opens a session of its own for the method, as the user the server runs it as (a trusted
	 * login on the server's host: no password).
	 */
	static IDfSession connect(Map<String, String[]> args, String docbase) throws DfException {
		IDfLoginInfo loginInfo = new DfLoginInfo();
		loginInfo.setUser(argument(args, user_name));
		loginInfo.setPassword("");
		return DfClient.getLocalClient().newSession(docbase, loginInfo);
	}
}
