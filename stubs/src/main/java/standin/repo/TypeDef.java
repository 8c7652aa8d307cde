/* Stand-in for the repository server: a repository type with its supertype. Not the real product. */
package standin.repo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a type's name, supertype and own attributes in memory. Only a type without a supertype
 * gets the three root attributes.
 */
public class TypeDef {
    public final String name;
    public final TypeDef superType;
    public final List<AttrDef> ownAttrs = new ArrayList<AttrDef>();

    public TypeDef(String name, TypeDef superType) {
        this.name = name;
        this.superType = superType;
        if (superType == null) {
            ownAttrs.add(new AttrDef("r_object_id", com.documentum.fc.client.IDfType.DF_ID, false, 16));
            ownAttrs.add(new AttrDef("r_object_type", com.documentum.fc.client.IDfType.DF_STRING, false, 32));
            ownAttrs.add(new AttrDef("i_vstamp", com.documentum.fc.client.IDfType.DF_INTEGER, false, 0));
        }
    }

    /** Inherited attributes first, then the type's own. */
    public List<AttrDef> attrs() {
        List<AttrDef> all = superType == null ? new ArrayList<AttrDef>() : superType.attrs();
        all.addAll(ownAttrs);
        return all;
    }

    public AttrDef attr(String attrName) {
        for (AttrDef a : attrs()) {
            if (a.name.equalsIgnoreCase(attrName)) return a;
        }
        return null;
    }

    public boolean isA(String typeName) {
        for (TypeDef t = this; t != null; t = t.superType) {
            if (t.name.equalsIgnoreCase(typeName)) return true;
        }
        return false;
    }
}
