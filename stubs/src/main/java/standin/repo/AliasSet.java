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

    /** The index of the alias in the set's parallel alias_* lists, or -1. */
    public int findAliasIndex(String aliasName) throws DfException {
        return strings("alias_name").indexOf(aliasName);
    }

    public String getAliasValue(int index) throws DfException {
        return getRepeatingString("alias_value", index);
    }

    public void setAliasValue(int index, String value) throws DfException {
        set("alias_value", index, value);
    }

    /** Adds an alias at the end of the lists and returns its index. */
    public int appendAlias(String name, String value, int category, int userCategory, String description) throws DfException {
        appendString("alias_name", name);
        appendString("alias_value", value);
        appendInt("alias_category", category);
        appendInt("alias_usr_category", userCategory);
        appendString("alias_description", description);
        return getValueCount("alias_name") - 1;
    }
}
