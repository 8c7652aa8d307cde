/* Stand-in for the repository server: an attribute of a repository type. Not the real product. */
package standin.repo;

import com.documentum.fc.common.IDfAttr;

public class AttrDef implements IDfAttr {
    public final String name;
    public final int dataType;
    public final boolean repeating;
    public final int length;

    public AttrDef(String name, int dataType, boolean repeating, int length) {
        this.name = name;
        this.dataType = dataType;
        this.repeating = repeating;
        this.length = length;
    }

    public String getName() { return name; }
    public int getAllowedLength(String value) { return length; }
}
