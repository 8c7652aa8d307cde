/*
 * Checks against a repository session how names are made unique inside folders. FolderHelper
 * appends "_n" and NameUniquenessUtil appends " [n]". Each test first builds folders and objects
 * under a root path of its own, then asks for a name and compares the suffix chosen. One static
 * session opened in connect serves every test, and nothing is deleted afterwards.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.IDfId;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Names made unique inside folders: FolderHelper's "_n" suffixes and NameUniquenessUtil's " [n]" suffixes. */
public class NamesTest {
    /**
     * Shared by all tests; objects saved through it stay in the repository, so each test works
     * under its own top folder.
     */
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("names_test");
    }

    /**
     * Links the new object into every given path before its single save, so it is stored already
     * filed in all of them.
     */
    private static IDfSysObject newObject(String type, String name, String... paths) throws Exception {
        IDfSysObject obj = (IDfSysObject) session.newObject(type);
        obj.setObjectName(name);
        for (String path : paths) obj.link(path);
        obj.save();
        return obj;
    }

    private static IDfId id(String path) throws Exception {
        return session.getFolderByPath(path).getObjectId();
    }

    @Test
    public void b14FolderNameGetsASuffixOnAClash() throws Exception {
        // Target already holds a Docs folder, so moving a folder named Docs into Target must
        // clash.
        FolderUtils.createFolderStructure(session, "/Names/Target/Docs");
        FolderUtils.createFolderStructure(session, "/Names/Home");
        IDfFolder folder = (IDfFolder) newObject("dm_folder", "Docs", "/Names/Home");
        new FolderHelper(session).updateObjectName(folder, "object_name", session.getFolderByPath("/Names/Target"));
        assertEquals("Docs_1", folder.getObjectName());
        // The rename was not saved into Target, so Docs_1 is still free there and checkObjectName
        // returns it as given.
        assertEquals("Docs_1", new FolderHelper(session).checkObjectName("Docs_1", Arrays.asList(id("/Names/Target"))));
    }

    @Test
    public void updateObjectNameSkipsTakenSuffixesAndItself() throws Exception {
        // Rep and Rep_1 are both taken in P, so the next free suffix for the title Rep is _2.
        FolderUtils.createFolderStructure(session, "/Upd/P/Rep");
        FolderUtils.createFolderStructure(session, "/Upd/P/Rep_1");
        IDfFolder folder = (IDfFolder) newObject("dm_folder", "Other", "/Upd/P");
        folder.setString("title", "Rep");
        FolderHelper helper = new FolderHelper(session);
        // The null target makes the check run against the folder's own parent P, which is why
        // Rep_2 comes out.
        helper.updateObjectName(folder, "title", (IDfId) null);
        assertEquals("Rep_2", folder.getObjectName());
        // Once saved as Rep_2, the folder must not clash with itself, so renaming from object_name
        // keeps the same name.
        folder.save();
        helper.updateObjectName(folder, "object_name", (IDfFolder) null);
        assertEquals("Rep_2", folder.getObjectName());
    }

    @Test
    public void checkObjectNameGoesPastTheHighestNumber() throws Exception {
        // Report_x has no numeric suffix and is not counted; in A the highest number is 3.
        FolderUtils.createFolderStructure(session, "/Chk/A/Report");
        FolderUtils.createFolderStructure(session, "/Chk/A/Report_3");
        FolderUtils.createFolderStructure(session, "/Chk/A/Report_x");
        FolderUtils.createFolderStructure(session, "/Chk/B/Report");
        FolderHelper helper = new FolderHelper(session);
        List<IDfId> folders = Arrays.asList(id("/Chk/A"), id("/Chk/B"));
        // Across A and B the result goes one past the highest number in use, 3 + 1 = 4, rather
        // than filling the gap at 1 or 2.
        assertEquals("Report_4", helper.checkObjectName("Report", folders));
        // B holds only the bare Report, so the first suffix there is _2.
        assertEquals("Report_2", helper.checkObjectName("Report", Arrays.asList(id("/Chk/B"))));
        // With the id of B/Report excluded, nothing named Report is left in B, so the name comes
        // back unchanged.
        assertEquals("Report", helper.checkObjectName("Report", Arrays.asList(id("/Chk/B")), id("/Chk/B/Report")));
    }

    @Test
    public void sameNameIsFoundInAnyFolderButNotOnItself() throws Exception {
        FolderUtils.createFolderStructure(session, "/Same/A");
        FolderUtils.createFolderStructure(session, "/Same/B");
        // Rep is filed in both A and B; Copy lives only in B.
        IDfSysObject doc = newObject("dm_document", "Rep", "/Same/A", "/Same/B");
        newObject("dm_document", "Copy", "/Same/B");
        newObject("dm_folder", "Folder", "/Same/A");
        String folderA = id("/Same/A").getId();
        assertTrue(NameUniquenessUtil.hasObjectsWithSameName(session, "dm_document", "Rep", folderA));
        // The folder named Folder is a dm_folder, so a search restricted to dm_document finds no
        // match.
        assertFalse(NameUniquenessUtil.hasObjectsWithSameName(session, "dm_document", "Folder", folderA));
        // The overload that takes the object leaves the object itself out, so its own name is no
        // clash.
        assertFalse(NameUniquenessUtil.hasObjectsWithSameName(session, doc, "Rep"));
        // This overload searches every folder of doc, and doc is in B where Copy lives.
        assertTrue(NameUniquenessUtil.hasObjectsWithSameName(session, doc, "Copy"));
        // Copy lives only in B, so a search limited to A finds nothing.
        assertFalse(NameUniquenessUtil.hasObjectsWithSameName(session, "0000000000000000", "dm_document", "Copy", Arrays.asList(folderA)));
    }

    @Test
    public void uniqueNameNumbersPastTheHighestSuffix() throws Exception {
        FolderUtils.createFolderStructure(session, "/Uniq");
        newObject("dm_document", "Rep", "/Uniq");
        newObject("dm_document", "Rep [2]", "/Uniq");
        IDfSysObject tenth = newObject("dm_document", "Rep [10]", "/Uniq");
        newObject("dm_document", "Rep [x]", "/Uniq");
        // Rep [x] is not numeric; of 2 and 10, the highest is 10, giving 11 and not 3.
        assertEquals("Rep [11]", NameUniquenessUtil.getUniqueName(session, "dm_document", "Rep", id("/Uniq").getId()));
        // Excluding tenth leaves 2 as the highest suffix, so the result is Rep [3].
        assertEquals("Rep [3]", NameUniquenessUtil.getUniqueName(session, tenth, "Rep"));
        // A name no object holds still gets the suffix [1] rather than being returned bare.
        assertEquals("Other [1]", NameUniquenessUtil.getUniqueName(session, tenth, "Other"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void uniqueNameNeedsASavedObject() throws Exception {
        // The document is never saved, and getUniqueName rejects it with IllegalArgumentException.
        IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
        NameUniquenessUtil.getUniqueName(session, doc, "Rep");
    }
}
