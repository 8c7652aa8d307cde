/* Stand-in for the repository server: a session manager: identities per docbase and the sessions it hands out. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSessionManagerStatistics;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager implements IDfSessionManager {
    private final Map<String, IDfLoginInfo> identities = new HashMap<String, IDfLoginInfo>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Session, Integer> references = new HashMap<Session, Integer>();
    private List<Session> transaction;
    /** The locale of the sessions it opens: the nls_key of the data dictionary they change. */
    String locale = "en";

    public void setIdentity(String docbaseName, IDfLoginInfo loginInfo) {
        identities.put(docbaseName, loginInfo);
    }

    public boolean hasIdentity(String docbaseName) {
        return identities.containsKey(docbaseName);
    }

    /** The docbase names the manager has identities for. */
    synchronized java.util.Set<String> docbaseNames() {
        return new java.util.HashSet<String>(identities.keySet());
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /** Gives back the session it holds for the docbase while that session is referenced. */
    public synchronized IDfSession getSession(String docbaseName) throws DfException {
        Session session = sessions.get(docbaseName);
        if (session == null) {
            IDfLoginInfo login = identities.get(docbaseName);
            if (login == null) throw new DfException("[DM_SESSION_E_NO_IDENTITY]error:  \"No identity for docbase " + docbaseName + ".\"");
            session = Client.login(docbaseName, login, this);
            sessions.put(docbaseName, session);
        }
        join(session);
        references.put(session, getStatistics().getReferenceCount(session) + 1);
        return session;
    }

    /** Adds a session that was opened outside the manager, as held once. */
    synchronized void hold(Session session) {
        sessions.put(session.getDocbaseName(), session);
        references.put(session, 1);
    }

    public synchronized void release(IDfSession session) {
        Integer count = references.get(session);
        if (count == null) return;
        if (count > 1) {
            references.put((Session) session, count - 1);
        } else {
            references.remove(session);
            sessions.values().remove(session);
        }
    }

    public IDfSessionManagerStatistics getStatistics() {
        return new IDfSessionManagerStatistics() {
            public int getReferenceCount(IDfSession session) {
                Integer count = references.get(session);
                return count == null ? 0 : count;
            }
        };
    }

    public boolean isTransactionActive() {
        return transaction != null;
    }

    /** The sessions that the manager holds, and those it hands out until the end, take part in the transaction. */
    public synchronized void beginTransaction() throws DfException {
        if (transaction != null) throw new DfException("[DM_SESSION_E_TRANSACTION_ACTIVE]error:  \"A transaction is already active.\"");
        transaction = new ArrayList<Session>();
        for (Session session : sessions.values()) join(session);
    }

    private void join(Session session) throws DfException {
        if (transaction != null && !transaction.contains(session)) {
            session.beginTrans();
            transaction.add(session);
        }
    }

    public synchronized void commitTransaction() throws DfException {
        for (Session session : end()) session.commitTrans();
    }

    public synchronized void abortTransaction() throws DfException {
        for (Session session : end()) session.abortTrans();
    }

    private List<Session> end() throws DfException {
        if (transaction == null) throw new DfException("[DM_SESSION_E_NO_TRANSACTION]error:  \"No transaction is active.\"");
        List<Session> joined = transaction;
        transaction = null;
        return joined;
    }
}
