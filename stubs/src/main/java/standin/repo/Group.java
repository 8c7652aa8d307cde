/* Stand-in for the repository server: a group of users. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfGroup;
import com.documentum.fc.common.DfException;

import java.util.List;
import java.util.Map;

public class Group extends PersistentObject implements IDfGroup {

    public Group(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    /** Whether the user is named among the group's members. */
    public boolean isUserInGroup(String userName) throws DfException {
        return strings("users_names").contains(userName);
    }
}
