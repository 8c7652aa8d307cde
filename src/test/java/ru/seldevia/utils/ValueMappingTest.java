/*
 * Tests the simple directory lookups and the data-dictionary value mappings against one
 * repository. Before the tests, a document subtype with two short string attributes is created
 * there. Directory entries are saved directly as objects, then found by name, code or Russian
 * name, or added when missing. Value mappings are written through a call given the repository name
 * and a login, then read back for one language on the test session.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The simple directory and the value mappings of the data dictionary. */
public class ValueMappingTest {
    /**
     * Kept as a constant because the mapping update is given the repository name rather than a
     * session.
     */
    private static final String DOCBASE = "value_mapping_test";
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open(DOCBASE);
        IDfQuery query = new DfQuery();
        // Both attributes hold at most 8 characters, which the short codes used below fit.
        query.setDQL("CREATE TYPE mapping_doc (mapping_status string(8), mapping_kind string(8)) WITH SUPERTYPE dm_document PUBLISH");
        // The result collection is closed at once, since only the creation of the type is needed.
        query.execute(session, IDfQuery.DF_QUERY).close();
    }

    /** A value is found by any of its names in its directory, or added to it. */
    @Test
    public void simpleDirectory() throws Exception {
        IDfPersistentObject green = session.newObject("ddt_simple_directory");
        green.setString("dss_directory_type", "color");
        green.setString("dss_name", "Green");
        green.setString("dss_value_code", "G");
        green.setString("dss_name_ru", "Зелёный");
        green.save();
        String id = green.getObjectId().getId();
        // Lookup ignores letter case and matches the name here, the value code next, and the
        // Russian name after that.
        assertEquals(id, Utils.FindSimpleDirectoryValue("color", "green", session));
        assertEquals(id, Utils.FindSimpleDirectoryValue("color", "g", session));
        assertEquals(id, Utils.QuerySimpleDirectoryValue("color", "ЗЕЛЁНЫЙ", session));
        // The same name under another directory type is not found.
        assertNull(Utils.FindSimpleDirectoryValue("size", "Green", session));

        // Unlike the Find variant, Query adds a missing value and returns the new entry's id; a
        // quote in the value is accepted.
        String added = Utils.QuerySimpleDirectoryValue("color", "O'Red", session);
        assertNotNull(added);
        assertEquals(added, Utils.FindSimpleDirectoryValue("color", "o'red", session));
        // The new entry keeps the text exactly as given in its Russian name.
        assertEquals("O'Red", Utils.getString(added, "dss_name_ru", session));
        // A second Query in other letter case finds the same entry instead of adding one.
        assertEquals(added, Utils.QuerySimpleDirectoryValue("color", "O'RED", session));
    }

    /** An empty value takes the entry named by a single space. */
    @Test
    public void emptyDirectoryValue() throws Exception {
        IDfPersistentObject blank = session.newObject("ddt_simple_directory");
        blank.setString("dss_directory_type", "blank");
        blank.setString("dss_name", " ");
        blank.save();
        // The empty value is matched to the entry whose name is a single blank.
        assertEquals(blank.getObjectId().getId(), Utils.QuerySimpleDirectoryValue("blank", "", session));
    }

    private static void assertMapping(String[][] expected, String attribute) throws Exception {
        Vector<String[]> mapping = Utils.getValueMapping("mapping_doc", attribute, "ru", session);
        // Rows are compared in order, each holding the value, its label and the third column
        // passed in.
        assertArrayEquals(expected, mapping.toArray());
    }

    /** A mapping published on a session of the language, read back for that language only. */
    @Test
    public void valueMapping() throws Exception {
        assertTrue(Utils.UpdateValueMapping(DOCBASE, "dmadmin", "x", "ru", "mapping_doc", "mapping_status",
                new String[] { "N", "A" }, new String[] { "Новый", "Активный" }, new String[] { "n", "a" }, false));
        assertMapping(new String[][] { { "N", "Новый", "n" }, { "A", "Активный", "a" } }, "mapping_status");
        // The form without a language argument gives the Russian label on this session.
        assertEquals("Активный", TypeUtils.getStringMapping("mapping_doc", "mapping_status", "A", session));
        // A value with no mapping comes back unchanged, as does a known value for a language with
        // no mapping.
        assertEquals("Z", TypeUtils.getStringMapping("mapping_doc", "mapping_status", "Z", "ru", session));
        assertEquals("A", TypeUtils.getStringMapping("mapping_doc", "mapping_status", "A", "en", session));
        assertEquals(0, Utils.getValueMapping("mapping_doc", "mapping_status", "en", session).size());
    }

    /** Keeping the old keys: nothing changed gives false; changed keys stay in place, new ones come last. */
    @Test
    public void valueMappingMerge() throws Exception {
        // Key "1" appears twice, and only its first label, "one", is kept.
        Utils.UpdateValueMapping(DOCBASE, "dmadmin", "x", "ru", "mapping_doc", "mapping_kind",
                new String[] { "1", "2", "1" }, new String[] { "one", "two", "uno" }, new String[] { "", "", "" }, false);
        assertMapping(new String[][] { { "1", "one", "" }, { "2", "two", "" } }, "mapping_kind");
        // With old keys kept, a call that brings only an unchanged pair reports no change.
        assertFalse(Utils.UpdateValueMapping(DOCBASE, "dmadmin", "x", "ru", "mapping_doc", "mapping_kind",
                new String[] { "2" }, new String[] { "two" }, new String[] { "" }, true));
        assertTrue(Utils.UpdateValueMapping(DOCBASE, "dmadmin", "x", "ru", "mapping_doc", "mapping_kind",
                new String[] { "3", "1" }, new String[] { "three", "ONE" }, new String[] { "c", "" }, true));
        // Key 1 gets its new label in its old place, key 2 stays though it was not passed, and the
        // new key 3 comes last.
        assertMapping(new String[][] { { "1", "ONE", "" }, { "2", "two", "" }, { "3", "three", "c" } }, "mapping_kind");
    }
}
