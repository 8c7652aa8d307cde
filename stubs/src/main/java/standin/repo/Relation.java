/* Stand-in for the repository server: a relation between a parent and a child object. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfRelation;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.util.List;
import java.util.Map;

public class Relation extends PersistentObject implements IDfRelation {

    public Relation(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    public void setRelationName(String name) throws DfException {
        setString("relation_name", name);
    }

    public void setParentId(IDfId id) throws DfException {
        setId("parent_id", id);
    }

    public void setChildId(IDfId id) throws DfException {
        setId("child_id", id);
    }

    public void setDescription(String description) throws DfException {
        setString("description", description);
    }
}
