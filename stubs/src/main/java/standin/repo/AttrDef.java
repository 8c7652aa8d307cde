/* Stand-in for the repository server: an attribute of a repository type. Not the real product. */
package standin.repo;

import com.documentum.fc.common.IDfAttr;
import java.nio.charset.StandardCharsets;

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

    /** The number of leading characters of value whose UTF-8 bytes fit in the length. */
    public int getAllowedLength(String value) {
        for (int i = 0; i < value.length(); i++)
            if (value.substring(0, i + 1).getBytes(StandardCharsets.UTF_8).length > length) return i;
        return value.length();
    }
}
