/* Stand-in for the repository server: the local client: sessions, session managers, modules and services. Not the real product. */
package standin.repo;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfModule;
import com.documentum.fc.client.IDfService;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

public class Client extends DfClient {

    /** Opens a session for an existing user; the stand-in checks no password. */
    static Session login(String docbaseName, IDfLoginInfo login, SessionManager manager) throws DfException {
        Repository repository = Repository.get(docbaseName);
        String user = login.getUser();
        Session admin = new Session(repository, Repository.INSTALL_OWNER, null);
        if (user == null || admin.getUser(user) == null) {
            throw new DfException("[DM_SESSION_E_AUTH_FAIL]error:  \"Authentication failed for user " + user + " with docbase " + docbaseName + ".\"");
        }
        return new Session(repository, user, manager);
    }

    public IDfSessionManager newSessionManager() {
        return new SessionManager();
    }

    public IDfSession newSession(String docbaseName, IDfLoginInfo loginInfo) throws DfException {
        SessionManager manager = new SessionManager();
        manager.setIdentity(docbaseName, loginInfo);
        Session session = login(docbaseName, loginInfo, manager);
        manager.hold(session);
        return session;
    }

    public String getDocbaseNameFromId(IDfId id) throws DfException {
        Repository repository = id == null || id.getId().length() < 8 ? null : Repository.byDocbaseId(id.getId().substring(2, 8));
        if (repository == null) throw new DfException("[DM_API_E_NO_DOCBASE]error:  \"No docbase for id " + id + ".\"");
        return repository.name;
    }

    public IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfException {
        throw new DfException("not supported yet");
    }

    public IDfModule newModule(String docbaseName, String moduleName, IDfSessionManager sessionManager) throws DfException {
        throw new DfException("not supported yet");
    }
}
