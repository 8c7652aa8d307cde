/*
 * Checks FolderHelper.canLinkTo for a plain user and for dmadmin. Setup runs as dmadmin and
 * creates the user clerk, a group holding clerk, four ACLs and five folders under /Permits. Each
 * test then reads a folder through one session and asks whether that session's user may link into
 * it. The cases cover a direct entry, a group entry with an extended permit bit, the dm_owner
 * entry on a folder clerk owns and on one clerk does not own, and the admin.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;

import org.junit.BeforeClass;
import org.junit.Test;

/** Whether a user may link objects into a folder: permit WRITE or the CHANGE_FOLDER_LINKS extended permit. */
public class LinkPermitTest {
    private static final String DOCBASE = "link_permit_test";
    private static IDfSession admin;
    private static IDfSession user;


    /**
     * Runs a statement as admin and closes the returned collection straight away.
     */
    private static void run(String dql) throws Exception {
        DfQuery query = new DfQuery();
        query.setDQL(dql);
        query.execute(admin, DfQuery.DF_QUERY).close();
    }

    /** An ACL of dmadmin that gives dm_world READ, and the accessor the permit and extended permit bits given. */
    private static void acl(String name, String accessor, boolean isGroup, int permit, int xpermit) throws Exception {
        // Each APPEND adds a value to the end of its repeating attribute, so an entry's four
        // appends must keep this order for name, permit, extended permit and group flag to share
        // one index.
        run("CREATE dm_acl OBJECT SET object_name = '" + name + "', SET owner_name = 'dmadmin', APPEND r_accessor_name = 'dm_world',"
                + " APPEND r_accessor_permit = 3, APPEND r_accessor_xpermit = 0, APPEND r_is_group = true, APPEND r_accessor_name = '"
                + accessor + "', APPEND r_accessor_permit = " + permit + ", APPEND r_accessor_xpermit = " + xpermit
                + ", APPEND r_is_group = " + isGroup);
    }

    private static void folder(String name, String aclName, String owner) throws Exception {
        // Only ClerkOwns is given an owner, clerk; the other folders are passed null.
        FolderUtils.createFolderStructure(admin, "/Permits/" + name, aclName, true, owner);
    }

    private static boolean canLink(IDfSession session, String name) throws Exception {
        IDfFolder folder = session.getFolderByPath("/Permits/" + name);
        // The folder is fetched through the given session, so the check is for that session's
        // user.
        return FolderHelper.canLinkTo(folder);
    }

    @BeforeClass
    public static void connect() throws Exception {
        admin = TestSessions.open(DOCBASE, "dmadmin");
        run("CREATE dm_user OBJECT SET user_name = 'clerk', SET user_privileges = 0");
        run("CREATE dm_group OBJECT SET group_name = 'linkers', APPEND users_names = 'clerk'");
        user = TestSessions.open(DOCBASE, "clerk");
        // A dm_owner entry applies to whoever owns the folder the ACL is on, so owner_writes gives
        // permit 6 to clerk only on the folder clerk owns.
        acl("read_only", "dm_owner", false, 3, 0);
        acl("clerk_writes", "clerk", false, 6, 0);
        // The group entry gives only READ plus one extended permit bit, so linking here can only
        // come from that bit.
        acl("linkers_link", "linkers", true, 3, 1048576);
        acl("owner_writes", "dm_owner", false, 6, 0);
        folder("ReadOnly", "read_only", null);
        folder("ClerkWrites", "clerk_writes", null);
        folder("LinkersLink", "linkers_link", null);
        folder("ClerkOwns", "owner_writes", "clerk");
        folder("AdminOwns", "owner_writes", null);
    }

    @Test
    public void b15WritePermitAllowsLinking() throws Exception {
        assertTrue(canLink(user, "ClerkWrites"));
        // Here clerk has only dm_world's READ.
        assertFalse(canLink(user, "ReadOnly"));
    }

    @Test
    public void ownerGroupAndSuperuserEntries() throws Exception {
        assertTrue(canLink(user, "LinkersLink"));
        assertTrue(canLink(user, "ClerkOwns"));
        // Clerk does not own this folder, so the dm_owner entry does not apply.
        assertFalse(canLink(user, "AdminOwns"));
        // The admin session may link where clerk may not.
        assertTrue(canLink(admin, "ReadOnly"));
    }
}
