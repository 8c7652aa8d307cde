/* Stand-in for the repository server: a type as the client sees it. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;

import java.util.List;

/**
 * Serves type data from an in-memory TypeDef rather than from the server, and save always throws.
 */
public class Type extends PersistentObject implements IDfType {
    private final TypeDef def;

    public Type(Session session, TypeDef def) {
        super(session, typeType(session), Repository.defaults(typeType(session)), false);
        this.def = def;
        values.get("r_object_type").set(0, "dm_type");
    }

    private static TypeDef typeType(Session session) {
        TypeDef t = session.repository.findType("dm_type");
        return t != null ? t : new TypeDef("dm_type", null);
    }

    public String getName() {
        return def.name;
    }

    public IDfType getSuperType() {
        return def.superType == null ? null : new Type(session, def.superType);
    }

    public boolean isSubTypeOf(String typeName) {
        return def.superType != null && def.superType.isA(typeName);
    }

    public int getTypeAttrCount() {
        return def.attrs().size();
    }

    public String getTypeAttrNameAt(int index) {
        return def.attrs().get(index).name;
    }

    public int findTypeAttrIndex(String attrName) {
        List<AttrDef> all = def.attrs();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).name.equalsIgnoreCase(attrName)) return i;
        }
        return -1;
    }

    public void save() throws DfException {
        throw new DfException("[DM_TYPE_MGR_E_CANT_SAVE]error:  \"A type is changed through ALTER TYPE.\"");
    }
}
