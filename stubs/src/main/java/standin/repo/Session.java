/* Stand-in for the repository server: a session of one user on one repository. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfAuditTrailManager;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfGroup;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.client.IDfUser;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.client.DfIdNotFoundException;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's session on an in-memory repository: stored objects are wrapped in a class chosen by
 * type and kept one per id, and during a transaction each object's stored state is copied before
 * its first change so that abortTrans can put it back.
 */
public class Session implements IDfSession {
    private static int sessionCount;

    public final Repository repository;
    public final String user;
    private final String sessionId;
    SessionManager manager;
    /** In a transaction, the stored state of each object before the session first changed it; null for an object it created. */
    private Map<String, Map<String, List<Object>>> transactionSnapshot;
    /** One object a session for each id, as the client keeps them: a later getObject gives the same one. */
    private final Map<String, PersistentObject> objects = new java.util.HashMap<String, PersistentObject>();

    public Session(Repository repository, String user, SessionManager manager) {
        this.repository = repository;
        this.user = user;
        this.manager = manager;
        synchronized (Session.class) {
            sessionId = String.format("01%06x%08x", 0, ++sessionCount);
        }
    }

    public String getDocbaseName() {
        return repository.name;
    }

    public String getDocbaseScope() {
        return repository.name;
    }

    public String getDocbaseOwnerName() {
        return Repository.INSTALL_OWNER;
    }

    public String getLoginUserName() {
        return user;
    }

    /** A ticket that stands for the user's password on a new session (the stand-in checks no password). */
    public String getLoginTicket() throws DfException {
        return "DM_TICKET=" + sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public IDfSessionManager getSessionManager() {
        return manager;
    }

    /**
     * Only _is_restricted_session, always false, is set here, while a real server's session config
     * carries many more attributes.
     */
    public IDfTypedObject getSessionConfig() throws DfException {
        AttrDef restricted = new AttrDef("_is_restricted_session", IDfType.DF_BOOLEAN, false, 0);
        Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
        values.put(restricted.name, new ArrayList<Object>(Arrays.asList((Object) Boolean.FALSE)));
        return new TypedObject(Arrays.asList(restricted), values);
    }

    public IDfTypedObject getServerConfig() throws DfException {
        return getObjectByQualification("dm_server_config");
    }

    public IDfUser getUser(String userName) throws DfException {
        return (IDfUser) getObjectByQualification("dm_user where user_name = '" + DfUtil.escapeQuotedString(userName == null ? user : userName) + "'");
    }

    public IDfGroup getGroup(String groupName) throws DfException {
        return (IDfGroup) getObjectByQualification("dm_group where group_name = '" + DfUtil.escapeQuotedString(groupName) + "'");
    }

    public IDfType getType(String typeName) throws DfException {
        TypeDef type = repository.findType(typeName);
        return type == null ? null : new Type(this, type);
    }

    public IDfPersistentObject newObject(String typeName) throws DfException {
        TypeDef type = repository.type(typeName);
        Map<String, List<Object>> values = Repository.defaults(type);
        String id = repository.newId(type);
        values.get("r_object_id").set(0, id);
        values.get("r_object_type").set(0, type.name);
        PersistentObject object = wrap(type, values, true);
        object.init();
        objects.put(id, object);
        return object;
    }

    PersistentObject wrap(TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        if (type.isA("dm_folder")) return new Folder(this, type, values, isNew);
        if (type.isA("dm_sysobject")) return new SysObject(this, type, values, isNew);
        if (type.isA("dm_user")) return new User(this, type, values, isNew);
        if (type.isA("dm_group")) return new Group(this, type, values, isNew);
        if (type.isA("dm_relation")) return new Relation(this, type, values, isNew);
        if (type.isA("dm_alias_set")) return new AliasSet(this, type, values, isNew);
        if (type.isA("dm_workflow")) return new Workflow(this, type, values, isNew);
        return new PersistentObject(this, type, values, isNew);
    }

    public PersistentObject getObject(IDfId id) throws DfException {
        Map<String, List<Object>> stored = id == null ? null : repository.objects.get(id.getId());
        if (stored == null) throw new DfIdNotFoundException("[DM_API_E_EXIST]error:  \"Document/object specified by " + id + " does not exist.\"");
        PersistentObject object = objects.get(id.getId());
        if (object != null && !object.isNew && object.type.name.equals(Repository.single(stored, "r_object_type"))) {
            // A copy that another session has changed since is fetched again
            if (!stored.get("i_vstamp").equals(object.values.get("i_vstamp"))) object.values = Repository.copy(stored);
            return object;
        }
        object = wrap(repository.type(Repository.single(stored, "r_object_type")), Repository.copy(stored), false);
        objects.put(id.getId(), object);
        return object;
    }

    public IDfPersistentObject getObjectByQualification(String qualification) throws DfException {
        IDfId id = getIdByQualification(qualification);
        return id.isNull() ? null : getObject(id);
    }

    public IDfId getIdByQualification(String qualification) throws DfException {
        IDfCollection coll = Dql.execute(this, "select r_object_id from " + qualification);
        try {
            return coll.next() ? coll.getId("r_object_id") : DfId.DF_NULLID;
        } finally {
            coll.close();
        }
    }

    public IDfFolder getFolderByPath(String path) throws DfException {
        String id = repository.folderIdByPath(path);
        return id == null ? null : (IDfFolder) getObject(new DfId(id));
    }

    public IDfAuditTrailManager getAuditTrailManager() throws DfException {
        return new AuditTrailManager(this);
    }

    /** Only "reinit" is known: the server rereads its configuration, which the stand-in reads anew on every call. */
    public boolean apiExec(String command, String args) throws DfException {
        if (!"reinit".equalsIgnoreCase(command)) throw new DfException("[DM_API_E_BADCOMMAND]error:  \"Unknown command " + command + ".\"");
        return true;
    }

    public boolean isTransactionActive() {
        return transactionSnapshot != null;
    }

    public void beginTrans() throws DfException {
        if (transactionSnapshot != null) throw new DfException("[DM_SESSION_E_TRANSACTION_ACTIVE]error:  \"A transaction is already active.\"");
        transactionSnapshot = new LinkedHashMap<String, Map<String, List<Object>>>();
    }

    /** Called before the session saves, creates or destroys the object: a transaction keeps its state from before. */
    void changing(String id) {
        if (transactionSnapshot != null && !transactionSnapshot.containsKey(id)) {
            Map<String, List<Object>> stored = repository.objects.get(id);
            transactionSnapshot.put(id, stored == null ? null : Repository.copy(stored));
        }
    }

    /** Stores the object's values, or removes the object for null, after changing keeps its state from before. */
    void store(String id, Map<String, List<Object>> values) {
        changing(id);
        if (values == null) repository.objects.remove(id);
        else repository.objects.put(id, values);
    }

    public void commitTrans() throws DfException {
        if (transactionSnapshot == null) throw new DfException("[DM_SESSION_E_NO_TRANSACTION]error:  \"No transaction is active.\"");
        // Each store in the transaction already went into the shared repository when it was made,
        // so other sessions see it before commit, unlike a real server; commit only drops the
        // saved states.
        transactionSnapshot = null;
    }

    public void abortTrans() throws DfException {
        if (transactionSnapshot == null) throw new DfException("[DM_SESSION_E_NO_TRANSACTION]error:  \"No transaction is active.\"");
        Map<String, Map<String, List<Object>>> before = transactionSnapshot;
        transactionSnapshot = null;
        synchronized (repository) {
            for (Map.Entry<String, Map<String, List<Object>>> e : before.entrySet()) store(e.getKey(), e.getValue());
            repository.refreshFolderPaths();
        }
    }

    public void disconnect() {
        if (manager != null) manager.release(this);
    }
}
