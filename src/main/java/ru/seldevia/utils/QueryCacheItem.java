/*
 * Loads every row of a query once into an in-memory map keyed by one column's string value, then
 * answers lookups from that map without running the query again. init must run before either get,
 * because both read only the map it fills; DsHelper supplies the session and the debug logging.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import ru.seldevia.services.DsHelper;

/**
 * Class QueryCacheItem
 */
public class QueryCacheItem extends DsHelper {
	/**
	 * Rows are keyed by the keyField value, so when two rows share a key the later row replaces
	 * the earlier one; rows from an earlier init call stay in the map.
	 */
	private Map<String, IDfTypedObject> map = new HashMap<String, IDfTypedObject>();
	private String query;

	public QueryCacheItem(final DsHelper owner) {
		super(owner);
	}

	public QueryCacheItem(final IDfSession session) {
		super(session);
	}

	/**
	 * Method init
	 * 
	 * @param query
	 * @param keyField
	 * 
	 * @throws DfException
	 */
	public void init(String query, final String keyField) throws DfException {
		this.query = query;

		debug("Build query cache {0}", query);

		RuntimeInfo initRuntimeInfo = new RuntimeInfo(this);
		QueryHelper helper = new QueryHelper(this);

		helper.perform(query, new IQueryProcessor() {
			@Override
			public boolean process(final IDfTypedObject collection) throws DfException {
				final String keyValue = collection.getString(keyField);

				map.put(keyValue, ((IDfCollection) collection).getTypedObject());

				return true;
			}
		});

		debug("Readed records {0}", map.size());

		new RuntimeInfo(this).debugDifference(initRuntimeInfo);
	}

	/**
	 * Method get
	 * 
	 * @param value
	 * @param valueName
	 * 
	 * @return String
	 * @throws DfException
	 */
	public String get(final String value, final String valueName) throws DfException {
		// An unknown key returns an empty string rather than null, while a known key whose row has
		// no such field raises DfException naming the query.
		IDfTypedObject row = map.get(value);

		if (row == null) {
			return "";
		} else {
			String result = row.getString(valueName);

			if (result == null) {
				throw new DfException(MessageFormat.format("Invalid field {0} for query {1}", valueName, query));
			}

			return result;
		}
	}

	/**
	 * Method get
	 * 
	 * @param value
	 * 
	 * @return IDfTypedObject
	 * @throws DfException
	 */
	public IDfTypedObject get(final String value) throws DfException {
		return map.get(value);
	}

}
