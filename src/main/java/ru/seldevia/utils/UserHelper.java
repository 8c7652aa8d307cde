package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

import ru.seldevia.services.DsHelper;

public class UserHelper extends DsHelper {

	public UserHelper(DsHelper helper) {
		super(helper);
	}

	public UserHelper(IDfSession session) {
		super(session);
	}

	/**
	 * Владелец базы данных
	 * 
	 * @return владелец базы данных
	 * @throws DfException
	 */
	public String getInstallOwner() throws DfException {
		// Reads r_install_owner from the server config of this session.
		return session.getServerConfig().getString("r_install_owner");
	}

	/**
	 * Является ли текущий пользователь владельцем базы данных
	 * 
	 * @return является ли текущий пользователь владельцем базы данных
	 * @throws DfException
	 */
	public boolean isInstallOwner() throws DfException {
		String installOwner = getInstallOwner();

		// Exact, case-sensitive comparison with the login name.
		return session.getLoginUserName().equals(installOwner);
	}
}
