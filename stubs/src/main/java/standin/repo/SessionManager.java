/* Stand-in for the repository server: a session manager: identities per docbase and the sessions it hands out. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSessionManagerStatistics;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.HashMap;
import java.util.Map;

public class SessionManager implements IDfSessionManager {
    private final Map<String, IDfLoginInfo> identities = new HashMap<String, IDfLoginInfo>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Session, Integer> references = new HashMap<Session, Integer>();

    public void setIdentity(String docbaseName, IDfLoginInfo loginInfo) {
        identities.put(docbaseName, loginInfo);
    }

    public boolean hasIdentity(String docbaseName) {
        return identities.containsKey(docbaseName);
    }

    public void setLocale(String locale) {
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
        return false;
    }

    public void beginTransaction() throws DfException {
        throw new DfException("not supported yet");
    }

    public void commitTransaction() throws DfException {
        throw new DfException("not supported yet");
    }

    public void abortTransaction() throws DfException {
        throw new DfException("not supported yet");
    }
}
