/*
 * Static checks on the session's login user: whether it owns a given object, whether its privilege
 * value reaches 8, and whether it belongs to admingroup, plus a lookup that prefers a user's group
 * name over the user name. DfExceptions in the two admin checks are printed and yield false.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfGroup;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfUser;
import com.documentum.fc.common.DfException;

public class UserUtils {

	public static boolean currentUserIsDocOwner(IDfSysObject p_object, IDfSession p_session) throws DfException {
		boolean result = false;
		// Ownership is a plain case-sensitive name comparison against the login user.
		result = p_object.getOwnerName().equals(p_session.getLoginUserName());

		return result;
	}

	public static boolean currentUserHasAdminPrivileges(IDfSession session) {
		boolean hasAdminPrivileges = false;
		try {
			IDfUser user = session.getUser(null);
			if (user != null) {
				hasAdminPrivileges = (user.getUserPrivileges() >= 8);
			}
		} catch (DfException dfEx) {
			dfEx.printStackTrace();
		}
		return hasAdminPrivileges;
	}

	public static boolean currentUserIsInAdminRole(IDfSession session) {
		boolean result = false;
		try {
			// Any DfException is printed and gives false, and so does a missing group.
			IDfGroup grp = session.getGroup("admingroup");
			result = grp != null && grp.isUserInGroup(session.getLoginUserName());
		} catch (DfException dfEx) {
			dfEx.printStackTrace();
		}
		return result;
	}

	private static String getAppropriateUserNameByName(IDfSession session, String userName) throws DfException {
		IDfUser userObj = session.getUser(userName);
		String userGroup = null;
		if (userObj != null) {
			userGroup = userObj.getUserGroupName();
		}
		// A missing user or an empty group name falls back to the given userName.
		if (userGroup != null && userGroup.length() > 0) {
			return userGroup;

		}
		return userName;
	}
}
