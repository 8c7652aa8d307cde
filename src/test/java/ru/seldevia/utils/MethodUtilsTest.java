/*
 * Registers Echo as a dm_method and launches it through the MethodUtils helpers and through
 * ServerMethodQuery. The checks cover return values, captured output, saved result documents and
 * how quotes, empty values and null values arrive. Other tests cover the launch of an unknown
 * method and the library's own server methods for folders, links, queries, attribute changes and
 * removal. Output is compared after removing carriage returns, so either kind of line separator
 * passes.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Server methods run through EXECUTE do_method, and the library's own server methods. */
public class MethodUtilsTest {
    /**
     * Opened once for the class; Echo is registered in it before any test runs.
     */
    private static IDfSession session;

    /** A server method of the caller's: writes its arguments, one "name=value" a line, and returns "code". */
    public static class Echo {
        /**
         * Each argument arrives as an array of values, joined here with commas, and user_name is
         * left out of the output. The return code is the first value of "code", so a launch
         * without a code argument would throw here.
         */
        public int execute(Map<String, String[]> args, PrintWriter output) {
            for (Map.Entry<String, String[]> arg : args.entrySet()) {
                if (!arg.getKey().equals("user_name")) output.println(arg.getKey() + "=" + String.join(",", Arrays.asList(arg.getValue())));
            }
            return Integer.parseInt(args.get("code")[0]);
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("methods_test");
        IDfSysObject method = (IDfSysObject) session.newObject("dm_method");
        method.setObjectName("test_echo");
        // The verb holds the class name, Echo's nested binary name.
        method.setString("method_verb", Echo.class.getName());
        method.save();
    }

    private static boolean exists(String id) throws Exception {
        // getIdByQualification gives a null id when no object matches.
        return !session.getIdByQualification("dm_sysobject where r_object_id = '" + id + "'").isNull();
    }

    /** Return values, saved output and the argument escapes, through MethodUtils and ServerMethodQuery. */
    @Test
    public void runMethods() throws Exception {
        List<String> names = Arrays.asList("code", "text", "empty");
        // The method's return code is passed back as it is.
        assertEquals(7, MethodUtils.runMethodAndReturnValue(session, "test_echo", names, Arrays.asList("7", "a", "")));
        // runMethod is true for return code 0 and false for 1.
        assertTrue(MethodUtils.runMethod(session, "test_echo", names, Arrays.asList("0", "a", "")));
        assertFalse(MethodUtils.runMethod(session, "test_echo", names, Arrays.asList("1", "a", "")));
        // launched asynchronously, the method's return value is not waited for
        assertTrue(MethodUtils.runMethod(session, "test_echo", names, Arrays.asList("1", "a", ""), true));
        assertTrue(MethodUtils.runMethodWithDebug(session, "test_echo", names, Arrays.asList("0", "a", "")));

        // An empty value prints as "empty=", and the apostrophe of "it's" survives the argument
        // escaping.
        assertEquals("code=0\ntext=it's\nempty=\n", MethodUtils.runMethodStr(session, "test_echo", names, Arrays.asList("0", "it's", "")).replace("\r", ""));
        List<Object> saved = MethodUtils.runMethodSaveEx(session, "test_echo", names, Arrays.asList("4", "b", ""));
        // The second element of the list holds the return code.
        assertEquals(4, saved.get(1));
        IDfId resultId = MethodUtils.runMethodSave(session, "test_echo", names, Arrays.asList("0", "c", ""));
        // The content is read from the saved result document.
        assertTrue(MethodUtils.queryMethodResultContent(resultId, session).contains("text=c"));
        assertFalse("the result document is removed once read", exists(resultId.getId()));

        ServerMethodQuery query = new ServerMethodQuery("test_echo");
        query.appendParameter("code", 3);
        // Several values under one name arrive as one array, and both double and single quotes
        // survive.
        query.appendParameters("text", new String[] { "say \"hi\"", "it's" });
        // A null value reaches the method as the text "null", unlike an empty string.
        query.appendParameter("empty", (String) null);
        query.setSaveResults(true);
        query.setLaunchAsync(false);
        query.setMethodTimeout(60);
        // Run synchronously, so execute returns Echo's code, 3.
        assertEquals(3, query.execute(session));
        assertEquals("code=3\ntext=say \"hi\",it's\nempty=null\n", query.getResultDocumentContent(session).replace("\r", ""));
        // With results saved, the query keeps the result document's id.
        assertFalse(query.getResultDocumentId().isNull());
    }

    /** A name that nothing registers fails the launch. */
    @Test
    public void unregisteredMethod() throws Exception {
        // MethodUtils reports a failed launch as -1 rather than throwing.
        assertEquals(-1, MethodUtils.runMethodAndReturnValue(session, "mtd_Missing", Arrays.asList("a"), Arrays.asList("1")));
        try {
            new ServerMethodQuery("mtd_Missing").execute(session);
            fail("launch of an unregistered method succeeded");
        } catch (DfException expected) {
            // The query object throws instead, and the message names the method.
            assertTrue(expected.getMessage().contains("mtd_Missing"));
        }
    }

    /** The library's own server methods, each through its MethodUtils call. */
    @Test
    public void ownMethods() throws Exception {
        // The library's folder method sets the owner and ACL on the last level it creates.
        assertTrue(MethodUtils.createFolderStructure(session, "/Methods/Made/Last", "dm_acl_superusers", true, "method_owner"));
        IDfFolder last = session.getFolderByPath("/Methods/Made/Last");
        assertEquals("method_owner", last.getOwnerName());
        assertEquals("dm_acl_superusers", last.getString("acl_name"));

        IDfSysObject doc = TestSessions.newObject(session, "dm_document", "method 'doc'");
        // The object is linked by folder id here and unlinked by path below.
        assertTrue(MethodUtils.linkObject(doc.getObjectId(), last.getObjectId().getId(), session));
        assertEquals(Arrays.asList("method 'doc'"), QueryUtils.performStringQuery("select object_name from dm_document where FOLDER('/Methods/Made/Last')", session));
        // queryMethod prints one row per line, with the quoted name intact.
        assertEquals("method 'doc'\n", MethodUtils.queryMethod("select object_name from dm_document where FOLDER('/Methods/Made/Last')", session).replace("\r", ""));
        assertTrue(MethodUtils.unlinkObject(doc.getObjectId(), "/Methods/Made/Last", session));
        // No rows give an empty string.
        assertEquals("", MethodUtils.queryMethod("select object_name from dm_document where FOLDER('/Methods/Made/Last')", session));

        // Parallel lists of attribute name, value index and value; keywords gets values at
        // positions 0 and 1.
        MethodUtils.runSetAttributeMethod(doc.getObjectId().getId(), Arrays.asList("title", "keywords", "keywords"),
                Arrays.asList(0, 0, 1), Arrays.asList("The \"T\"", "k1", "k2"), session);
        IDfPersistentObject changed = session.getObject(doc.getObjectId());
        assertEquals("The \"T\"", changed.getString("title"));
        assertEquals("k2", changed.getRepeatingString("keywords", 1));
        // The change is recorded as made by dmadmin.
        assertEquals("dmadmin", changed.getString("r_modifier"));

        assertTrue(MethodUtils.removeObjectMethod(doc.getObjectId().getId(), session));
        assertFalse(exists(doc.getObjectId().getId()));
        // A second removal of the same object reports false.
        assertFalse(MethodUtils.removeObjectMethod(doc.getObjectId().getId(), session));
        // A null result id gives null.
        assertNull(MethodUtils.queryMethodResultContent(null, session));
    }
}
