/*
 * Runs DQL through the first-column helpers of QueryUtils, DqlUtils and Utils, and through the
 * query caches. firstColumn shows all three helpers give the same list and that closeSelect closes
 * what runSelect opened. refusedQuery shows Utils turning a refused query into null while
 * QueryUtils lets the DfException through. keyedCache shows values served from the cache until the
 * matching entry is cleared, with QueryCacheEx holding a separate static cache.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** DQL run for its first column, and the keyed query cache. */
public class QueryTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("query_test");
    }

    /**
     * Saves a document whose name, title and subject the queries below select on.
     */
    private static IDfSysObject newDocument(String name, String title, String subject) throws Exception {
        IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
        doc.setObjectName(name);
        doc.setString("title", title);
        doc.setString("subject", subject);
        doc.save();
        return doc;
    }

    /** The first column of every row, through each entry point. */
    @Test
    public void firstColumn() throws Exception {
        newDocument("query_a", "A", "query");
        newDocument("query_b", "B", "query");
        String dql = "select object_name, title from dm_document where subject = 'query'";
        // Only object_name, the first column, is returned; the comparison uses sets because the
        // query has no order by.
        assertEquals(new HashSet<String>(Arrays.asList("query_a", "query_b")), new HashSet<String>(QueryUtils.performStringQuery(dql, session)));
        // Plain list equality here shows the three entry points return the same values in the same
        // order.
        assertEquals(QueryUtils.performStringQuery(dql, session), new DqlUtils().performStringQuery(dql, session));
        assertEquals(QueryUtils.performStringQuery(dql, session), Utils.PerformStringQuery(dql, session));

        // runSelect hands back an open collection that the caller must close through closeSelect.
        IDfCollection coll = Utils.runSelect("select r_object_id, object_name from dm_document where subject = 'query'", IDfQuery.DF_READ_QUERY, session);
        assertTrue(coll.next());
        Utils.closeSelect(coll);
        try {
            // After closeSelect the collection is closed, so next throws.
            coll.next();
            fail("closeSelect left the collection open");
        } catch (DfException expected) {
        }
        // The same must hold for a query whose columns include no r_object_id.
        coll = Utils.runSelect(dql, IDfQuery.DF_READ_QUERY, session);
        Utils.closeSelect(coll);
        try {
            coll.next();
            fail("closeSelect left open a collection without object ids");
        } catch (DfException expected) {
        }
    }

    /** A query the repository refuses: null from Utils, the exception from DqlUtils. */
    @Test
    public void refusedQuery() throws Exception {
        String dql = "select object_name from dm_no_such_type";
        // Both Utils calls swallow the refusal and return null.
        assertNull(Utils.PerformStringQuery(dql, session));
        assertNull(Utils.runSelect(dql, IDfQuery.DF_READ_QUERY, session));
        try {
            QueryUtils.performStringQuery(dql, session);
            fail("no exception for a refused query");
        } catch (DfException expected) {
        }
    }

    /** Values kept per key row until the cache entry is cleared. */
    @Test
    public void keyedCache() throws Exception {
        IDfSysObject first = newDocument("cache_a", "first", "cache");
        newDocument("cache_b", "second", "cache");
        String dql = "select object_name, title from dm_document where subject = 'cache'";
        // The cache is bound to one session; values are looked up by query, key column and key
        // value.
        QueryCache cache = new QueryCache(session);
        assertEquals("first", cache.queryValue(dql, "object_name", "cache_a", "title"));
        // Without a column name the whole cached row is returned, and its title is read from it.
        assertEquals("second", cache.queryValue(dql, "object_name", "cache_b").getString("title"));
        // A key value with no row gives an empty string for a column but null for the whole row.
        assertEquals("", cache.queryValue(dql, "object_name", "cache_none", "title"));
        assertNull(cache.queryValue(dql, "object_name", "cache_none"));
        assertEquals("first", QueryCacheEx.queryValue(dql, "object_name", "cache_a", "title", session));

        first.setString("title", "changed");
        first.save();
        // The title was changed and saved, yet the cached row still answers with the old value.
        assertEquals("first", cache.queryValue(dql, "object_name", "cache_a", "title"));
        // Clearing with a different value leaves the entry in place.
        cache.clear("object_name", "cache_other");
        assertEquals("first", cache.queryValue(dql, "object_name", "cache_a", "title"));
        // Clearing with the quoted subject value drops the entry, so the next call reruns the
        // query and sees the change.
        cache.clear("object_name", "'cache'");
        assertEquals("changed", cache.queryValue(dql, "object_name", "cache_a", "title"));

        // QueryCacheEx keeps its own static cache, unaffected by clearing the instance cache
        // above.
        assertEquals("first", QueryCacheEx.queryValue(dql, "object_name", "cache_a", "title", session));
        QueryCacheEx.clear();
        assertEquals("changed", QueryCacheEx.queryValue(dql, "object_name", "cache_a", "title", session));
    }
}
