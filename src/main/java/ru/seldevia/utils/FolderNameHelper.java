/*
 * Turns a name into a usable object name: each '/' becomes a backslash, the result is
 * length-checked against maxlength through AttributeUtils, then trimmed. A name left empty becomes
 * "-".
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

import ru.seldevia.services.DsHelper;

public class FolderNameHelper extends DsHelper {

	public FolderNameHelper(IDfSession session) throws DfException {
		super(session);
	}

	public static String checkObjectName(String folderName, int maxlength) throws DfException {
		StringBuilder res = new StringBuilder();

		for (int i = 0; i < folderName.length(); i++) {
			char c = folderName.charAt(i);

			if (c == '/') {
				res.append('\\');
			} else {
				res.append(c);
			}

		}

		String n = checkStringLength(res.toString(), maxlength);

		// Trimming comes after the length check, so the result can end up shorter than maxlength.
		n = n.trim();

		// An empty or all-blank input reaches here as "", for example "   " gives "-".
		if (n.length() == 0) {
			n = "-";
		}

		return n;
	}

	public static String checkStringLength(String value, int maxLength) throws DfException {
		return AttributeUtils.checkStringLength(value, maxLength);
	}

}
