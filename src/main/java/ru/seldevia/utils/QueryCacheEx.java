package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

/**
 * Class QueryCacheEx
 */
public class QueryCacheEx {
	/**
	 * Subclass that lets the shared cache be rebound to the caller's session before each lookup.
	 */
	private static class QueryCache2 extends QueryCache {
		public QueryCache2(final IDfSession session) {
			super(session);
		}

		private void setSession(final IDfSession value) {
			session = value;
		}
	}

	/**
	 * One cache is shared by all callers. It is created on first use and kept for the life of the
	 * class.
	 */
	private static QueryCache2 queryCache;

	/**
	 * Method getQueryCache
	 * 
	 * @param session
	 * 
	 * @return QueryCache
	 */
	private static QueryCache2 getQueryCache(final IDfSession session) {
		if (queryCache == null) {
			queryCache = new QueryCache2(session);
		}

		// Every call rebinds the cache to the given session, even when that session is null.
		queryCache.setSession(session);

		return queryCache;
	}

	/**
	 * Method queryValue
	 * 
	 * @param query
	 * @param field
	 * @param value
	 * @param valueName
	 * @param session
	 * 
	 * @return String
	 * @throws DfException
	 */
	public static synchronized String queryValue(final String query, final String field, final String value, final String valueName, final IDfSession session) throws DfException {
		QueryCache2 queryCache = getQueryCache(session);

		try {
			return queryCache.queryValue(query, field, value, valueName);
		} finally {
			// The session is detached after every lookup, including a failed one, so no caller's
			// session stays referenced between calls.
			queryCache.setSession(null);
		}
	}

	/**
	 * Method clear
	 * 
	 * @param query
	 */
	public static synchronized void clear(final String... query) {
		QueryCache2 queryCache = getQueryCache(null);
		queryCache.clear(query);
	}

}
