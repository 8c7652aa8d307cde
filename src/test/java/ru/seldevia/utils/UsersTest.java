/*
 * Checks the user helpers against a repository where the dmadmin session makes the users "clerk"
 * and "chief" before the tests. One test checks that a user's alias values live in one alias set
 * named "User_" plus the user name, made on first write or reused if one already exists. The
 * others compare ownership and privilege answers between the admin and clerk sessions, and toggle
 * the repository's security switch while watching its configuration object.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfAliasSet;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfUser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Users, their alias sets and rights, and the repository's security switch. */
public class UsersTest {
    private static IDfSession admin;
    private static IDfSession clerk;


    @BeforeClass
    public static void connect() throws Exception {
        admin = TestSessions.open("users_test", "dmadmin");
        for (String name : new String[] { "clerk", "chief" }) {
            IDfPersistentObject user = admin.newObject("dm_user");
            user.setString("user_name", name);
            user.save();
        }
        // Opened only after the user record is saved, since this login is for that name.
        clerk = TestSessions.open("users_test", "clerk");
    }

    private static int aliasSets(String name) throws Exception {
        // Counting rows shows whether a second alias set of the same name was made.
        return QueryUtils.performStringQuery("select r_object_id from dm_alias_set where object_name = '" + name + "'", admin).size();
    }

    @Test
    public void userAliasSetMadeOnceThenUpdated() throws Exception {
        AliasSetHelper helper = new AliasSetHelper(admin);
        // Before any value is set, the value reads as an empty string.
        assertEquals("", helper.getUserAliasValue(admin.getUser("clerk"), "phone"));
        helper.setUserAliasValue(admin.getUser("clerk"), "phone", "101", "Office phone");
        helper.setUserAliasValue(admin.getUser("clerk"), "room", "12", "Room");
        // Writing phone again must update it within the same set, not make a new one.
        helper.setUserAliasValue(admin.getUser("clerk"), "phone", "102", "Office phone");
        assertEquals(1, aliasSets("User_clerk"));
        IDfUser user = admin.getUser("clerk");
        assertEquals("102", helper.getUserAliasValue(user, "phone"));
        assertEquals("12", helper.getUserAliasValue(user, "room"));
        // An alias that was never set also reads as empty.
        assertEquals("", helper.getUserAliasValue(user, "fax"));
        assertEquals("User_clerk", ((IDfAliasSet) admin.getObject(user.getAliasSetId())).getObjectName());

        IDfAliasSet existing = (IDfAliasSet) admin.newObject("dm_alias_set");
        existing.setObjectName("User_chief");
        existing.appendAlias("phone", "200", 0, 0, "Office phone");
        existing.save();
        // A set already named for the user is reused and linked to that user, and a null
        // description is accepted.
        helper.setUserAliasValue(admin.getUser("chief"), "phone", "201", null);
        assertEquals(1, aliasSets("User_chief"));
        assertEquals(existing.getObjectId(), admin.getUser("chief").getAliasSetId());
        assertEquals("201", helper.getUserAliasValue(admin.getUser("chief"), "phone"));
    }

    @Test
    public void rightsOfTheCurrentUser() throws Exception {
        IDfSysObject doc = (IDfSysObject) clerk.newObject("dm_document");
        doc.save();
        // The document was saved through the clerk session, so clerk is its owner.
        assertTrue(UserUtils.currentUserIsDocOwner(doc, clerk));
        assertFalse(UserUtils.currentUserIsDocOwner(doc, admin));
        assertTrue(UserUtils.currentUserHasAdminPrivileges(admin));
        assertFalse(UserUtils.currentUserHasAdminPrivileges(clerk));
        assertTrue(UserUtils.currentUserIsInAdminRole(admin));
        assertFalse(UserUtils.currentUserIsInAdminRole(clerk));
        // The install owner is found even from a session without admin rights.
        assertEquals("dmadmin", new UserHelper(clerk).getInstallOwner());
        assertTrue(new UserHelper(admin).isInstallOwner());
        assertFalse(new UserHelper(clerk).isInstallOwner());
    }

    @Test
    public void trustedContentServicesSwitch() throws Exception {
        TrustedContentServicesUtils tcs = new TrustedContentServicesUtils();
        int stamp = admin.getObjectByQualification("dm_docbase_config").getInt("i_vstamp");
        tcs.setTrustedContentServicesSequrity(true, admin);
        // The switch was already on, so turning it on again saves nothing and the version stamp
        // stays the same.
        assertEquals(stamp, admin.getObjectByQualification("dm_docbase_config").getInt("i_vstamp"));
        tcs.setTrustedContentServicesSequrity(false, admin);
        // Turning the switch off sets macl_security_disabled and turning it on clears it, so the
        // flag runs opposite to the argument.
        assertTrue(admin.getObjectByQualification("dm_docbase_config").getBoolean("macl_security_disabled"));
        tcs.setTrustedContentServicesSequrity(true, admin);
        assertFalse(admin.getObjectByQualification("dm_docbase_config").getBoolean("macl_security_disabled"));
    }
}
