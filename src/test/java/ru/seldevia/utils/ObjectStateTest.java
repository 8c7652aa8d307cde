/*
 * Checks object state kept in the repository: aspects attached and detached, an immutable object
 * changed through ObjectUpdateHelper, and strings cut to fit an attribute. Changes are made
 * through one session and read back through a second, so each check sees what was actually saved
 * rather than the first session's copy in memory.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Aspects, the immutable flag and checkout, and strings fitted to an attribute. */
public class ObjectStateTest {
    private static IDfSession session;
    /**
     * Second session on the same repository; stored reads through it, so assertions see the saved
     * state.
     */
    private static IDfSession other;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("object_state_test");
        other = TestSessions.open("object_state_test");
    }

    /**
     * Saved at once so the document has an id the other session can load.
     */
    private static IDfSysObject newDocument() throws Exception {
        IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
        doc.save();
        return doc;
    }

    /** The object as stored, read through another session. */
    private static IDfSysObject stored(IDfSysObject doc) throws Exception {
        return (IDfSysObject) other.getObject(doc.getObjectId());
    }

    @Test
    public void aspectsAttachedOnceAndDetached() throws Exception {
        AspectUtils aspects = new AspectUtils();
        IDfSysObject doc = newDocument();
        assertFalse(aspects.isAspectExist(doc, "dss_signed"));
        aspects.addAspect(doc, "dss_signed");
        // i_vstamp changes on each save, so an unchanged value after the second addAspect proves
        // that call did not save again.
        int stamp = stored(doc).getInt("i_vstamp");
        aspects.addAspect(doc, "dss_signed");
        assertEquals(stamp, stored(doc).getInt("i_vstamp"));
        assertTrue(aspects.isAspectExist(stored(doc), "dss_signed"));
        aspects.detachAspect(doc, "dss_signed");
        // Detaching an aspect that is no longer attached is repeated here to show it raises no
        // error.
        aspects.detachAspect(doc, "dss_signed");
        assertFalse(aspects.isAspectExist(stored(doc), "dss_signed"));
    }

    @Test
    public void immutableObjectUpdatedAndFrozenAgain() throws Exception {
        IDfSysObject doc = newDocument();
        // Lock owner and immutable flag are set directly and saved, so the next plain save must be
        // refused.
        doc.setString("r_lock_owner", "dmadmin");
        doc.setBoolean("r_immutable_flag", true);
        doc.save();
        doc.setString("title", "changed");
        try {
            doc.save();
            fail();
        } catch (DfException e) {
            assertTrue(e.getMessage().contains("immutable"));
        }
        // The refused change never reached the repository; the stored title is still empty.
        assertEquals("", stored(doc).getString("title"));

        // Reloads the object, dropping the title left pending from the refused save.
        doc.fetch(null);
        // The helper is created before the change; after save, finish leaves the object immutable
        // again and not checked out.
        ObjectUpdateHelper update = new ObjectUpdateHelper(doc);
        doc.setString("title", "changed");
        doc.save();
        update.finish();
        IDfSysObject stored = stored(doc);
        assertEquals("changed", stored.getString("title"));
        assertTrue(stored.getBoolean("r_immutable_flag"));
        assertFalse(stored.isCheckedOut());

        IDfSysObject plain = newDocument();
        // On an object that was never immutable, finish does not set the flag.
        update = new ObjectUpdateHelper(plain);
        update.finish();
        assertFalse(stored(plain).getBoolean("r_immutable_flag"));
    }

    @Test
    public void stringCutToTheAttributeLength() throws Exception {
        IDfSysObject doc = newDocument();
        StringBuilder text = new StringBuilder();
        // 25 copies of the 8-character "Subject " make 200 characters, cut to the first 192 by
        // setStringWithCheck.
        for (int i = 0; i < 25; i++) text.append("Subject ");
        AttributeUtils.setStringWithCheck(doc, "subject", text.toString());
        assertEquals(text.substring(0, 192), doc.getString("subject"));
        AttributeUtils.setStringWithCheck(doc, "subject", "short");
        assertEquals("short", doc.getString("subject"));
        // two bytes of UTF-8 a character: 96 of them fill the 192 bytes
        String cyrillic = new String(new char[100]).replace('\0', 'я');
        AttributeUtils.setStringWithCheck(doc, "subject", cyrillic);
        assertEquals(cyrillic.substring(0, 96), doc.getString("subject"));
    }
}
