/*
 * Builds version chains by hand in a live repository. It then checks the helpers that move from
 * any version to the current one, spot dead links, and load objects with or without following to
 * the current version. newVersion copies only the name, chronicle and antecedent and moves the
 * CURRENT label, so each new version starts with no other attribute values. The lifecycle test
 * uses it on a dm_policy to check that state names and numbers come from the current version,
 * while the id list covers every version.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Versions of one chronicle, and the states of a lifecycle kept in versions of a dm_policy. */
public class VersionsTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("versions_test");
    }

    /** Leaves what a check-in leaves: a new current version of the chronicle; the old one keeps its own label only. */
    private static IDfSysObject newVersion(IDfSysObject old, String label) throws Exception {
        // A fresh object of the same type, not a copy, so other attributes such as lifecycle
        // states start empty.
        IDfSysObject version = (IDfSysObject) session.newObject(old.getTypeName());
        version.setObjectName(old.getObjectName());
        // The shared chronicle id ties the versions together, and the antecedent points at the
        // version this one follows.
        version.setId("i_chronicle_id", old.getId("i_chronicle_id"));
        version.setId("i_antecedent_id", old.getObjectId());
        version.removeAll("r_version_label");
        version.appendString("r_version_label", label);
        version.appendString("r_version_label", "CURRENT");
        version.save();
        // Only the first label is kept and the rest are dropped, CURRENT among them. Versions made
        // here carry their own label first.
        String oldLabel = old.getRepeatingString("r_version_label", 0);
        old.removeAll("r_version_label");
        old.appendString("r_version_label", oldLabel);
        old.setBoolean("i_has_folder", false);
        old.save();
        return version;
    }

    @Test
    public void currentVersionsFoundFromAnyVersion() throws Exception {
        IDfSysObject v1 = TestSessions.newObject(session, "dm_document", "contract");
        IDfSysObject v2 = newVersion(v1, "1.1");
        IDfSysObject v3 = newVersion(v2, "1.2");
        IDfSysObject other = TestSessions.newObject(session, "dm_document", "other");
        IDfSysObject gone = TestSessions.newObject(session, "dm_document", "gone");
        // Destroyed so that its id no longer names an object.
        gone.destroy();

        assertEquals(v3.getObjectId(), VersioningUtils.getCurrentVersionId(session, v1.getObjectId()));
        assertEquals(v3.getObjectId(), VersioningUtils.getCurrentVersionId(session, v3.getObjectId()));
        // An id that cannot be resolved comes back unchanged.
        assertEquals(gone.getObjectId(), VersioningUtils.getCurrentVersionId(session, gone.getObjectId()));
        assertEquals(v3.getObjectId(), VersioningUtils.getCurrentVersionObject(session.getObject(v2.getObjectId())).getObjectId());
        IDfPersistentObject fresh = session.newObject("dm_document");
        // A new, unsaved object is returned as the same instance.
        assertTrue(VersioningUtils.getCurrentVersionObject(fresh) == fresh);

        List<IDfId> ids = new ArrayList<IDfId>(Arrays.asList(other.getObjectId(), v1.getObjectId(), DfId.DF_NULLID, v2.getObjectId()));
        // The list is changed in place. Each id becomes its chronicle's current version, the null
        // id is removed, duplicates stay, and the list ends in id-text order, as the sorted
        // expected list shows.
        VersioningUtils.updateCollectionCurrentVersion(session, ids);
        List<IDfId> expected = new ArrayList<IDfId>(Arrays.asList(v3.getObjectId(), v3.getObjectId(), other.getObjectId()));
        expected.sort((a, b) -> a.toString().compareTo(b.toString()));
        assertEquals(expected, ids);

        assertTrue(VersioningUtils.badLink(session, gone.getObjectId()));
        assertTrue(VersioningUtils.badLink(session, DfId.DF_NULLID));
        // An old version still counts as a good link.
        assertTrue(VersioningUtils.goodLink(session, v1.getObjectId()));

        // Following the chronicle, loading from v1 yields v3. The type filter two lines down gives
        // null because the object is not a folder.
        assertEquals(v3.getObjectId(), BOFUtils.instantiateId(v1.getObjectId(), session).getObjectId());
        assertEquals(v3.getObjectId(), BOFUtils.instantiateId(v1.getObjectId(), session, IDfSysObject.class).getObjectId());
        assertNull(BOFUtils.instantiateId(v1.getObjectId(), session, IDfFolder.class));
        assertNull(BOFUtils.instantiateId(gone.getObjectId(), session));
        // Unlike instantiateId, loadId returns the very version asked for.
        assertEquals(v1.getObjectId(), BOFUtils.loadId(v1.getObjectId(), session).getObjectId());
        assertNull(BOFUtils.loadId(v1.getObjectId(), session, IDfFolder.class));
    }

    @Test
    public void lifecycleStatesFromTheCurrentPolicy() throws Exception {
        IDfSysObject v1 = TestSessions.newObject(session, "dm_policy", "contract_lc");
        v1.appendString("state_name", "Draft");
        v1.appendInt("i_state_no", 0);
        v1.save();
        IDfSysObject v2 = newVersion(v1, "1.1");
        // v2 starts with no states, so Draft is appended again before Approved.
        v2.appendString("state_name", "Draft");
        v2.appendInt("i_state_no", 0);
        v2.appendString("state_name", "Approved");
        v2.appendInt("i_state_no", 1);
        v2.save();

        LifeCycleHelper helper = LifeCycleHelper.getHelper("contract_lc", session);
        // Helpers are kept per lifecycle name, so a second call returns the same instance.
        assertTrue(helper == LifeCycleHelper.getHelper("contract_lc", session));
        assertEquals("contract_lc", helper.getLifeCycleName());
        // The helper's id is the current version's, and the id list that follows holds every
        // version, oldest first.
        assertEquals(v2.getObjectId().getId(), helper.getLifeCycleObjectId());
        assertEquals(Arrays.asList(v1.getObjectId().getId(), v2.getObjectId().getId()), helper.getLifeCycleObjectIdList());
        // States are read from v2, since only v2 has Approved, and the index comes back as text.
        assertEquals("1", helper.getStateIndex("Approved"));
        assertNull(helper.getStateIndex("Retired"));
        assertEquals("Approved", helper.getStateName("1"));
        // A state number may be given as text, an Integer or an int; a number past the last state
        // gives null.
        assertEquals("Draft", helper.getStateName(Integer.valueOf(0)));
        assertNull(helper.getStateName(5));

        IDfSysObject single = TestSessions.newObject(session, "dm_policy", "single_lc");
        assertEquals(Arrays.asList(single.getObjectId().getId()), LifeCycleHelper.getHelper("single_lc", session).getLifeCycleObjectIdList());
        // A name with no policy gives no helper at all.
        assertNull(LifeCycleHelper.getHelper("missing_lc", session));
    }
}
