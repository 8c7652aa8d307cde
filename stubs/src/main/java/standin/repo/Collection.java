/* Stand-in for the repository server: the rows a query answers, read one at a time. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Collection extends TypedObject implements IDfCollection {
    private final Iterator<Map<String, List<Object>>> rows;
    private boolean closed;

    public Collection(List<AttrDef> columns, List<Map<String, List<Object>>> rows) {
        super(columns, new HashMap<String, List<Object>>());
        this.rows = rows.iterator();
    }

    public boolean next() throws DfException {
        if (closed) throw new DfException("[DM_API_E_COLLECTION_CLOSED]error:  \"The collection is closed.\"");
        if (!rows.hasNext()) return false;
        values = rows.next();
        return true;
    }

    public IDfTypedObject getTypedObject() {
        return new TypedObject(attrs, Repository.copy(values));
    }

    public void close() {
        closed = true;
    }
}
