package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

import java.util.Vector;

/**
 * Static entry to the dql routines of DqlUtils and the literal routines of Utils.
 */
public class QueryUtils {

	public static Vector<String> performStringQuery(String queryString, IDfSession session) throws DfException {
		return new DqlUtils().performStringQuery(queryString, session);
	}

	public static String makeStringLiteral(String value) {
		return Utils.makeStringLiteral(value);
	}

	public static String makeLikeLiteral(String value) {
		return Utils.makeLikeLiteral(value);
	}
}
