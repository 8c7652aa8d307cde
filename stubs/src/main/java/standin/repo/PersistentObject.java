/* Stand-in for the repository server: an object as a session holds it until it is saved. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;
import com.documentum.fc.client.DfIdNotFoundException;

import java.util.List;
import java.util.Map;

public class PersistentObject extends TypedObject implements IDfPersistentObject {
    protected final Session session;
    protected final TypeDef type;
    protected boolean isNew;

    public PersistentObject(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(type.attrs(), values);
        this.session = session;
        this.type = type;
        this.isNew = isNew;
    }

    public String id() {
        return Repository.single(values, "r_object_id");
    }

    protected Repository repository() {
        return session.repository;
    }

    public IDfSession getSession() {
        return session;
    }

    public IDfSessionManager getSessionManager() {
        return session.getSessionManager();
    }

    public IDfType getType() throws DfException {
        return new Type(session, type);
    }

    public boolean isNew() {
        return isNew;
    }

    protected Map<String, List<Object>> stored() throws DfException {
        Map<String, List<Object>> stored = repository().objects.get(id());
        if (stored == null) throw new DfIdNotFoundException("[DM_API_E_EXIST]error:  \"Document/object specified by " + id() + " does not exist.\"");
        return stored;
    }

    protected void checkVersion() throws DfException {
        if (!isNew && !String.valueOf(stored().get("i_vstamp").get(0)).equals(String.valueOf(values.get("i_vstamp").get(0)))) {
            throw new DfException("[DM_OBJ_MGR_E_VERSION_MISMATCH]error:  \"save of object " + id() + " of type " + type.name
                    + " failed because of version mismatch: old version was " + values.get("i_vstamp").get(0) + "\"");
        }
    }

    /** Called once on a new object, after its id and type are set. */
    protected void init() throws DfException {
    }

    /** Called before the values are stored: a subtype checks and completes them here. */
    protected void beforeSave() throws DfException {
    }

    /** Called after the values are stored. */
    protected void afterSave() throws DfException {
    }

    public void save() throws DfException {
        synchronized (repository()) {
            checkVersion();
            beforeSave();
            values.get("i_vstamp").set(0, (Integer) values.get("i_vstamp").get(0) + (isNew ? 0 : 1));
            session.store(id(), Repository.copy(values));
            isNew = false;
            afterSave();
        }
    }

    public void destroy() throws DfException {
        synchronized (repository()) {
            checkVersion();
            session.store(id(), null);
        }
    }

    public void fetch(String typeNameIgnored) throws DfException {
        values = Repository.copy(stored());
    }

    /** A lock held inside a transaction, not a checkout: it fails on a copy older than the stored object. */
    public void lockEx(boolean fetchIfNeeded) throws DfException {
        checkVersion();
    }
}
