/* Stand-in for the repository server: a user, with privileges, default group and alias set. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfUser;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.util.List;
import java.util.Map;

public class User extends PersistentObject implements IDfUser {

    public User(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    public String getUserName() throws DfException {
        return getString("user_name");
    }

    public int getUserPrivileges() throws DfException {
        return getInt("user_privileges");
    }

    public String getUserGroupName() throws DfException {
        return getString("user_group_name");
    }

    public IDfId getAliasSetId() throws DfException {
        return getId("alias_set_id");
    }

    /** Links the alias set of that name to the user; the change is stored on save. */
    public void setAliasSet(String aliasSetName) throws DfException {
        for (String id : repository().idsOf("dm_alias_set")) {
            if (aliasSetName != null && aliasSetName.equals(Repository.single(repository().objects.get(id), "object_name"))) {
                setString("alias_set_id", id);
                return;
            }
        }
        throw new DfException("[DM_USER_E_BAD_ALIAS_SET]error:  \"The alias set " + aliasSetName + " does not exist.\"");
    }
}
