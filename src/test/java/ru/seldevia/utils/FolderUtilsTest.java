/*
 * Runs FolderUtils and RelinkHelper against a repository session opened once for the class. Each
 * test works under its own cabinet, so no test sees the folders or documents another made. Results
 * are checked by reading folders and links back from the repository. The helpers create linked
 * documents, map paths to folder ids and collect the folder paths an object is linked to.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Folder paths made to exist, folder contents, moving and relinking, renaming and merging folders. */
public class FolderUtilsTest {
    /**
     * Shared by every test; opened once in connect and not closed here.
     */
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("folder_utils_test");
    }

    /**
     * Links are added before the first save, so the document is created already in every listed
     * folder; with no paths it is saved unlinked.
     */
    private static IDfSysObject newDocument(String name, String... paths) throws Exception {
        IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
        doc.setObjectName(name);
        for (String path : paths) doc.link(path);
        doc.save();
        return doc;
    }

    /**
     * Null when no folder has the path, which lets the asserts check that a folder is gone.
     */
    private static String folderId(String path) throws Exception {
        IDfFolder folder = session.getFolderByPath(path);
        return folder == null ? null : folder.getObjectId().getId();
    }

    /** The paths of the folders the object (read anew) is linked to. */
    private static HashSet<String> links(IDfId id) throws Exception {
        IDfSysObject obj = (IDfSysObject) session.getObject(id);
        HashSet<String> paths = new HashSet<String>();
        // Only the first path of each folder is taken, and the set drops duplicates and order.
        for (int i = 0; i < obj.getFolderIdCount(); i++) {
            paths.add(((IDfFolder) session.getObject(obj.getFolderId(i))).getFolderPath(0));
        }
        return paths;
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void b10CreatesMissingLevelsOnce() throws Exception {
        // The returned id is that of the last level; the first level becomes a cabinet although
        // dm_folder was asked for.
        String id = FolderUtils.createFolderStructure(session, "/Structure/A/B", "dm_folder", false);
        assertEquals(folderId("/Structure/A/B"), id);
        assertEquals("dm_cabinet", session.getFolderByPath("/Structure").getTypeName());
        // A second call over an existing path, here through the shorter overload, returns the same
        // folder and adds no sibling, as the count of one below shows.
        assertEquals(id, FolderUtils.createFolderStructure(session, "/Structure/A/B", "dm_folder"));
        assertEquals(1, FolderUtils.getSubFolders(session, "/Structure", null, false).size());
        // A one-level path yields just a cabinet, and its id is returned.
        String cabinet = FolderUtils.createFolderStructure(session, "/NewCabinet", "dm_folder", false);
        assertEquals(folderId("/NewCabinet"), cabinet);
    }

    @Test
    public void folderAclComesFromTheParent() throws Exception {
        FolderUtils.createFolderStructure(session, "/AclCab/Parent", "dm_acl_superusers", false, null);
        // With the flag true the new level takes the ACL name and domain of its parent, which the
        // call above set.
        String id = FolderUtils.createFolderStructure(session, "/AclCab/Parent/Child", "dm_folder", true);
        IDfSysObject child = (IDfSysObject) session.getObject(new DfId(id));
        assertEquals("dm_acl_superusers", child.getString("acl_name"));
        assertEquals("dmadmin", child.getString("acl_domain"));
    }

    @Test
    public void aclAndOwnerOnlyOnNewLevels() throws Exception {
        FolderUtils.createFolderStructure(session, "/OwnCab/Old");
        // A trailing slash is accepted. Of the levels made here, End gets the ACL and owner, while
        // Mid, made on the way, has no ACL name.
        FolderUtils.createFolderStructure(session, "/OwnCab/Old/Mid/End/", "dm_acl_superusers", true, "someone");
        assertEquals("", session.getFolderByPath("/OwnCab/Old/Mid").getString("acl_name"));
        IDfFolder end = session.getFolderByPath("/OwnCab/Old/Mid/End");
        assertEquals("dm_acl_superusers", end.getString("acl_name"));
        assertEquals("someone", end.getOwnerName());
        // The existing Old keeps its empty ACL name, and the last new level gets the ACL.
        FolderUtils.createFolderStructure(session, "/OwnCab/Old/Mid2/Deep", "dm_acl_superusers", false, null);
        assertEquals("", session.getFolderByPath("/OwnCab/Old").getString("acl_name"));
        assertEquals("dm_acl_superusers", session.getFolderByPath("/OwnCab/Old/Mid2/Deep").getString("acl_name"));
    }

    @Test
    public void archiveFoldersAreFoundByDescription() throws Exception {
        FolderUtils.createFolderStructure(session, "/ArcCab/Nom");
        // An archive object whose description the folder levels below pick up.
        IDfSysObject nom = (IDfSysObject) session.newObject("ddt_file_archive");
        nom.setObjectName("nom");
        nom.setString("dss_description", "Contracts");
        nom.link("/ArcCab/Nom");
        nom.save();
        String nomId = nom.getObjectId().getId();

        // A level named by an object id becomes a folder of the requested type, in lower case
        // although upper case was passed, and copies that object's description.
        String id = FolderUtils.createFolderStructure(session, "/ArcCab/" + nomId, "DDT_FILE_ARCHIVE");
        IDfFolder byId = session.getFolderByPath("/ArcCab/" + nomId);
        assertEquals(byId.getObjectId().getId(), id);
        assertEquals("ddt_file_archive", byId.getTypeName());
        assertEquals("Contracts", byId.getString("dss_description"));

        // The archive variant resolves a level by description: "Contracts" matches the id-named
        // folder made above, so Sub is created under it rather than under a new "Contracts".
        String sub = FolderUtils.createArchiveFolderStructure(session, "/ArcCab/Contracts/Sub", false);
        assertEquals(folderId("/ArcCab/" + nomId + "/Sub"), sub);
        // The path to the matched level alone returns that folder's id.
        assertEquals(id, FolderUtils.createArchiveFolderStructure(session, "/ArcCab/Contracts", false));

        // The values of the listed attributes are joined by the separator into the description:
        // object_name then dss_description gives "nom-Contracts". The leading space in the second
        // name does no harm.
        String joined = FolderUtils.createFolderStructure(session, "/ArcCab2/" + nomId, "ddt_file_archive",
                Arrays.asList("object_name", " dss_description"), "-");
        assertEquals("nom-Contracts", session.getObject(new DfId(joined)).getString("dss_description"));
    }

    @Test
    public void archiveLevelsByAttributeUnderTheirParent() throws Exception {
        // Levels are matched by title under their own parent, so Q1 under 2024 and Q1 under 2025
        // are different folders.
        IDfId q1 = FolderUtils.createArchiveFolderStructure(session, "dm_cabinet", "ddt_file_archive", "/ByTitle/2024/Q1", "title", false);
        IDfId other = FolderUtils.createArchiveFolderStructure(session, "dm_cabinet", "ddt_file_archive", "/ByTitle/2025/Q1", "title", false);
        // The leading slash is optional, and a repeated call finds the existing Q1.
        assertEquals(q1, FolderUtils.createArchiveFolderStructure(session, "dm_cabinet", "ddt_file_archive", "ByTitle/2024/Q1", "title", false));
        assertFalse(q1.equals(other));
        assertEquals(q1.getId(), folderId("/ByTitle/2024/Q1"));
        assertEquals("Q1", session.getObject(q1).getString("title"));
    }

    @Test
    public void b11FolderContents() throws Exception {
        FolderUtils.createFolderStructure(session, "/Listing/A/B");
        FolderUtils.createFolderStructure(session, "/Listing/O'Neil");
        IDfSysObject top = newDocument("top", "/Listing");
        IDfSysObject deep = newDocument("O'Neil", "/Listing/A/B");
        // Non-recursive: only direct subfolders, not A/B; the ids come back as strings.
        assertEquals(set(folderId("/Listing/A"), folderId("/Listing/O'Neil")), new HashSet<Object>(FolderUtils.getSubFolders(session, "/Listing", null, false)));
        // Recursive adds A/B, giving A, A/B and O'Neil.
        assertEquals(3, FolderUtils.getSubFolders(session, "/Listing", null, true).size());
        // A name filter with an apostrophe must match the O'Neil folder only.
        assertEquals(Arrays.asList(folderId("/Listing/O'Neil")), FolderUtils.getSubFolders(session, "/Listing", "O'Neil", true));
        // Subfolders are not listed as objects: only the document directly in /Listing.
        assertEquals(Arrays.asList(top.getObjectId().getId()), FolderUtils.getObjectsFromFolder(session, "/Listing", null, false));
        assertEquals(2, FolderUtils.getObjectsFromFolder(session, "/Listing", null, true).size());
        // Recursive with a name filter finds the document named O'Neil two levels down.
        assertEquals(Arrays.asList(deep.getObjectId().getId()), FolderUtils.getObjectsFromFolder(session, "/Listing", "O'Neil", true));
        // A folder with an apostrophe in its path that holds nothing gives an empty list.
        assertTrue(FolderUtils.getObjectsFromFolder(session, "/Listing/O'Neil", null, true).isEmpty());
    }

    @Test
    public void b12MoveObjects() throws Exception {
        FolderUtils.createFolderStructure(session, "/Moving/Src/Sub");
        FolderUtils.createFolderStructure(session, "/Moving/Dst");
        FolderUtils.createFolderStructure(session, "/Moving/Other");
        IDfSysObject a = newDocument("a", "/Moving/Src", "/Moving/Other");
        IDfSysObject b = newDocument("b", "/Moving/Src/Sub");
        // Every link of a, the one to Other included, is replaced by Dst; without recursion b in
        // the subfolder is left alone.
        FolderUtils.moveObjects(session, "/Moving/Src", "/Moving/Dst", false);
        assertEquals(set("/Moving/Dst"), links(a.getObjectId()));
        assertEquals(set("/Moving/Src/Sub"), links(b.getObjectId()));
        // Recursive: objects anywhere under /Moving, in Dst and in Src/Sub, end up linked to Other
        // only.
        FolderUtils.moveObjects(session, "/Moving", "/Moving/Other", true);
        assertEquals(set("/Moving/Other"), links(a.getObjectId()));
        assertEquals(set("/Moving/Other"), links(b.getObjectId()));
        // A null object is expected to be passed over without an exception.
        FolderUtils.moveAllLinksToLocation(null, "/Moving/Dst");
    }

    @Test
    public void linksToFoldersOfTheTypeAreKept() throws Exception {
        FolderUtils.createFolderStructure(session, "/Keep/Plain");
        FolderUtils.createFolderStructure(session, "/Keep/Dst");
        FolderUtils.createArchiveFolderStructure(session, "/Keep/Arch", false);
        IDfSysObject doc = newDocument("d", "/Keep/Plain", "/Keep/Arch");
        // The link to the ddt_file_archive folder stays, the plain link is dropped and Dst is
        // added. The links are read back anew, so the change has been saved.
        FolderUtils.moveAllLinksToLocationDontUnlinkFromType(doc, "/Keep/Dst", "ddt_file_archive");
        assertEquals(set("/Keep/Arch", "/Keep/Dst"), links(doc.getObjectId()));
        // With dm_folder as the kept type every existing link stays, the archive folder's too, and
        // Plain is added again.
        FolderUtils.moveAllLinksToLocationDontUnlinkFromType(doc, "/Keep/Plain", "dm_folder");
        assertEquals(set("/Keep/Arch", "/Keep/Dst", "/Keep/Plain"), links(doc.getObjectId()));
    }

    @Test
    public void relinkMatchesTheListExactly() throws Exception {
        FolderUtils.createFolderStructure(session, "/Rel/A");
        FolderUtils.createFolderStructure(session, "/Rel/B");
        IDfId a = new DfId(folderId("/Rel/A"));
        IDfId b = new DfId(folderId("/Rel/B"));
        IDfSysObject doc = newDocument("r", "/Rel/A");
        RelinkHelper helper = new RelinkHelper(session);
        // Already linked to exactly A: false, and nothing changes.
        assertFalse(helper.relink(doc, a));
        // Adding B changes the links, so true; the test saves the object itself after each relink.
        assertTrue(helper.relink(doc, new ArrayList<IDfId>(Arrays.asList(a, b))));
        doc.save();
        assertEquals(set("/Rel/A", "/Rel/B"), links(doc.getObjectId()));
        // A list of just B drops the link to A, so the links end up equal to the given ids.
        assertTrue(helper.relink(doc, b));
        doc.save();
        assertEquals(set("/Rel/B"), links(doc.getObjectId()));
    }

    @Test
    public void b13RenameFolders() throws Exception {
        FolderUtils.createFolderStructure(session, "/Renaming/X/Old/Old");
        IDfSysObject doc = newDocument("d", "/Renaming/X/Old/Old");
        // A recursive rename from /Renaming reaches both nested Old levels, and the document's
        // link follows to the renamed path.
        FolderUtils.renameFolder(session, "/Renaming", "Old", "New", true);
        assertEquals(set("/Renaming/X/New/New"), links(doc.getObjectId()));
        assertNull(session.getFolderByPath("/Renaming/X/Old"));
    }

    @Test
    public void renameMergesIntoAnExistingSibling() throws Exception {
        FolderUtils.createFolderStructure(session, "/Merge/Old/Sub/Deep");
        FolderUtils.createFolderStructure(session, "/Merge/New");
        IDfSysObject own = newDocument("own", "/Merge/Old");
        IDfSysObject inSub = newDocument("inSub", "/Merge/Old/Sub");
        IDfSysObject inDeep = newDocument("inDeep", "/Merge/Old/Sub/Deep");
        String oldDeep = folderId("/Merge/Old/Sub/Deep");
        // New already exists beside Old, so the two are merged. Old's contents go into New, Sub
        // and Deep are made under it, and the old folders are removed, as the deleted Deep id
        // shows.
        FolderUtils.renameFolder(session, "/Merge", "Old", "New", true);
        assertNull(session.getFolderByPath("/Merge/Old"));
        assertFalse(new DocbaseUtils().isObjectExist(session, oldDeep));
        assertEquals(set("/Merge/New"), links(own.getObjectId()));
        assertEquals(set("/Merge/New/Sub"), links(inSub.getObjectId()));
        assertEquals(set("/Merge/New/Sub/Deep"), links(inDeep.getObjectId()));
    }
}
