/*
 * Exercises DocbaseUtils, Utils and TypeUtils against a repository session: reading docbase and
 * user names, creating, fetching, saving and destroying objects, and testing types. It also checks
 * Utils.changeType, which recreates the objects a query finds as another type. connect opens the
 * session and creates the subtype typed_doc, which typeTests and changeType rely on. Failures are
 * checked to come back as null or false, except an unknown folder path and a refused retype query,
 * which throw.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Session and object access, type tests and retyping. */
public class ObjectAccessTest {
    /**
     * Opened once in connect and shared by every test; the objects created here are left in the
     * repository.
     */
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("object_access_test");
        // typed_doc is a dm_document subtype with one extra string attribute, used as the retype
        // target and in the type tests.
        runDql("CREATE TYPE typed_doc (typed_code string(16)) WITH SUPERTYPE dm_document PUBLISH");
    }

    /**
     * Runs a statement whose result rows are not needed and closes the collection straight away.
     */
    private static void runDql(String dql) throws Exception {
        IDfQuery query = new DfQuery();
        query.setDQL(dql);
        query.execute(session, IDfQuery.DF_QUERY).close();
    }

    /** The session's docbase and user, and an object made, read, saved and destroyed. */
    @Test
    public void objectAccess() throws Exception {
        assertEquals("object_access_test", DocbaseUtils.getDocbaseName(session));
        assertEquals("dmadmin", DocbaseUtils.getLoginUserName(session));
        DocbaseUtils utils = new DocbaseUtils();
        IDfSysObject doc = (IDfSysObject) utils.newObject(session, "dm_document");
        doc.setObjectName("access_doc");
        doc.link("/Temp");
        // saveObject reports success as a boolean instead of throwing.
        assertTrue(utils.saveObject(session, doc));
        String id = utils.getObjectId(doc).getId();

        assertTrue(DocbaseUtils.isObjectId(doc.getObjectId()));
        assertEquals("object_access_test", DocbaseUtils.getDocbaseNameFromId(doc.getObjectId()));
        assertTrue(utils.isObjectExist(session, id));
        assertEquals("access_doc", utils.getObjectName(utils.getSysObject(session, id)));
        assertEquals("dm_document", DocbaseUtils.getObjectType(session, id));
        assertEquals("dm_document", Utils.getObjectTypeName(id, session));
        assertEquals("dm_document", Utils.getObjectType(id, session).getName());
        assertEquals("access_doc", Utils.getString(id, "object_name", session));
        String temp = Utils.getFolderId("/Temp", session).getId();
        // The document is linked only to /Temp, so its first i_folder_id value is that folder's
        // id.
        assertEquals(temp, Utils.getId(id, "i_folder_id", session).getId());
        // getFolderId accepts a folder id as well as a path and resolves both to the same folder.
        assertEquals(temp, Utils.getFolderId(temp, session).getId());
        assertEquals("/Temp", utils.getFolderObject(session, temp).getFolderPath(0));

        IDfPersistentObject stored = utils.getPersistentObject(session, id);
        stored.setString("title", "saved");
        // The title is changed through the persistent object returned by getPersistentObject, then
        // saved.
        assertTrue(utils.saveObject(session, stored));
        // The overload taking an id string fetches and saves the object again; the title read back
        // is still the one saved before.
        assertTrue(utils.saveObject(session, id));
        assertEquals("saved", Utils.getString(id, "title", session));

        // DestroyObjects takes the ids as a Vector of strings.
        Utils.DestroyObjects(new Vector<String>(Arrays.asList(id)), session);
        // After destruction, the lookups report absence as false or null instead of throwing.
        assertFalse(utils.isObjectExist(session, id));
        assertNull(utils.getSysObject(session, id));
        assertNull(utils.getPersistentObject(session, id));
    }

    /** Failures come back as null or false, except an unknown folder path. */
    @Test
    public void accessFailures() throws Exception {
        DocbaseUtils utils = new DocbaseUtils();
        assertNull(utils.newObject(session, "dm_no_such_type"));
        assertNull(DocbaseUtils.getObjectType(session, "access_not_an_id"));
        // An id that names no stored object makes saveObject return false.
        assertFalse(utils.saveObject(session, "0900000000000000"));
        assertFalse(DocbaseUtils.isObjectId(DfId.DF_NULLID));

        IDfPersistentObject doc = session.newObject("dm_document");
        doc.save();
        // A second session loads its own copy of the document before the first session saves it
        // again, so that copy becomes out of date.
        IDfPersistentObject older = TestSessions.open("object_access_test").getObject(doc.getObjectId());
        doc.setString("title", "newer");
        doc.save();
        older.setString("title", "older");
        // Saving the out-of-date copy fails, reported as false, and the stored title stays
        // "newer".
        assertFalse(utils.saveObject(session, older));
        assertEquals("newer", Utils.getString(doc.getObjectId().getId(), "title", session));

        try {
            Utils.getFolderId("/Temp/access_no_such_folder", session);
            fail("no exception for an unknown folder");
        } catch (DfException e) {
            // The exception for an unknown path names that path in its message.
            assertTrue(e.getMessage().contains("/Temp/access_no_such_folder"));
        }
    }

    /** A type is of itself and of its supertypes, not of its subtypes; only sysobjects are not persistent types. */
    @Test
    public void typeTests() throws Exception {
        // The object is never saved; the type checks work on an unsaved object.
        IDfPersistentObject doc = session.newObject("typed_doc");
        assertTrue(DocbaseUtils.isTypeOf("typed_doc", doc));
        assertTrue(DocbaseUtils.isTypeOf("dm_sysobject", doc.getType()));
        assertFalse(DocbaseUtils.isTypeOf("dm_folder", doc));
        // Checks go only upward: dm_document is not of its subtype typed_doc.
        assertFalse(DocbaseUtils.isTypeOf("typed_doc", session.getType("dm_document")));
        assertTrue(TypeUtils.isA(doc, "dm_document"));
        assertTrue(TypeUtils.isA(doc.getType(), "typed_doc"));
        assertFalse(TypeUtils.isA(session.getType("dm_document"), "typed_doc"));
        // A null object yields false rather than an exception.
        assertFalse(TypeUtils.isA((IDfPersistentObject) null, "dm_document"));
        assertFalse(Utils.isPersistentType("typed_doc", session));
        assertTrue(Utils.isPersistentType("ddt_simple_directory", session));
    }

    /** The objects a query finds are made anew as the new type with the listed attributes. */
    @Test
    public void changeType() throws Exception {
        // Two documents with the same subject, two keyword values each, both filed in /Temp.
        for (String name : new String[] { "retype_a", "retype_b" }) {
            IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
            doc.setObjectName(name);
            doc.setString("subject", "retype");
            doc.appendString("keywords", name + "_1");
            doc.appendString("keywords", name + "_2");
            doc.link("/Temp");
            doc.save();
        }
        String query = "select r_object_id from dm_document where subject = 'retype'";
        // Ids taken before the retype, to show afterwards that the converted objects are new ones.
        Vector<String> before = Utils.PerformStringQuery(query, session);
        String[] attributes = { "object_name", "subject", "keywords", "i_folder_id" };
        // changeType returns how many objects it converted, here both.
        assertEquals(2, Utils.changeType("dm_document", query, "typed_doc", attributes, session));

        Vector<String> after = Utils.PerformStringQuery(query, session);
        assertEquals(2, after.size());
        for (String id : after) {
            IDfSysObject doc = (IDfSysObject) session.getObject(new DfId(id));
            assertEquals("typed_doc", doc.getTypeName());
            // Repeating values keep their order in the copy: index 1 still holds the _2 keyword.
            assertEquals(doc.getObjectName() + "_2", doc.getRepeatingString("keywords", 1));
            // i_folder_id is in the attribute list, so the new objects stay filed in /Temp.
            assertEquals("/Temp", Utils.getFolderId("/Temp", session), doc.getFolderId(0));
            assertFalse(before.contains(id));
        }
        // No plain dm_document with this subject is left, so the originals are gone and not just
        // copied.
        assertEquals(0, Utils.PerformStringQuery("select r_object_id from dm_document where r_object_type = 'dm_document' and subject = 'retype'", session).size());
        // objects already of the new type are left as they are
        assertEquals(0, Utils.changeType("dm_document", query, "typed_doc", attributes, session));
        // The second run leaves the ids exactly as they were, showing nothing was recreated.
        assertEquals(after, Utils.PerformStringQuery(query, session));
        try {
            // Unlike the null returns elsewhere, a query the repository refuses surfaces from
            // changeType as an exception.
            Utils.changeType("dm_document", "select r_object_id from dm_no_such_type", "typed_doc", attributes, session);
            fail("no exception for a refused query");
        } catch (Exception expected) {
        }
    }
}
