/*
 * Caches query results for a session, keeping one QueryCacheItem for each pair of key field and
 * query text. It returns either a row or one named value, found by key value. The first queryValue
 * call for a pair creates and initializes the item, and later calls reuse it until clear removes
 * it.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.seldevia.services.DsHelper;

public class QueryCache extends DsHelper {
	private Map<String, QueryCacheItem> queryCaches = new HashMap<String, QueryCacheItem>();
	public QueryCache(DsHelper helper) {
		super(helper);
	}
	
	public QueryCache(IDfSession session) {
		super(session);
	}
	
	public String queryValue(String query, String keyField,
			String keyValue, String valueName) throws DfException {
		
		String key = keyField + "|" + query;
		
		QueryCacheItem cache = queryCaches.get(key);
		if (cache == null){
			 cache = new QueryCacheItem(this);
			cache.init(query, keyField);
			queryCaches.put(key, cache);
		}
		
		return cache.get(keyValue, valueName);
	}

	public IDfTypedObject queryValue(String query, String keyField,
			String keyValue) throws DfException {
		
		String key = keyField + "|" + query;
		
		QueryCacheItem cache = queryCaches.get(key);
		if (cache == null){
			 cache = new QueryCacheItem(this);
			cache.init(query, keyField);
			queryCaches.put(key, cache);
		}
		
		return cache.get(keyValue);
	}
	
	/**
	 * Removes every cache entry whose key contains all of the given keywords, so calling it with
	 * no keywords empties the cache. The keys are copied first so that removing entries doesn't
	 * disturb the iteration.
	 */
	public void clear(String...keywords){
		Set<String> keys = new HashSet<String>(queryCaches.keySet());
		for (String key: keys){
			boolean found = true;
			for(String keyword: keywords){
				if (key.indexOf(keyword) < 0){
					found = false;
					break;
				}
			}
			if (found)
				queryCaches.remove(key);
		}
	}
}
