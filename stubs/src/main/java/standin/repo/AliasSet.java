/* Stand-in for the repository server: an alias set: names with their values. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfAliasSet;
import com.documentum.fc.common.DfException;

import java.util.List;
import java.util.Map;

public class AliasSet extends PersistentObject implements IDfAliasSet {

    public AliasSet(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    public String getObjectName() throws DfException {
        return getString("object_name");
    }

    public void setObjectName(String name) throws DfException {
        setString("object_name", name);
    }

    public int findAliasIndex(String aliasName) throws DfException {
        throw new DfException("not supported yet");
    }

    public String getAliasValue(int index) throws DfException {
        throw new DfException("not supported yet");
    }

    public void setAliasValue(int index, String value) throws DfException {
        throw new DfException("not supported yet");
    }

    public int appendAlias(String name, String value, int category, int userCategory, String description) throws DfException {
        throw new DfException("not supported yet");
    }
}
