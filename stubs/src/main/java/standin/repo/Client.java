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

import java.util.List;
import java.util.Map;

public class Client extends DfClient {

    /** Opens a session for an existing user; the stand-in checks no password. */
    static Session login(String docbaseName, IDfLoginInfo login, SessionManager manager) throws DfException {
        Repository repository = Repository.get(repositoryName(docbaseName));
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

    /** A new instance of the service that a repository of the manager's identities registers under the name. */
    public IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfException {
        for (String docbaseName : ((SessionManager) sessionManager).docbaseNames()) {
            Object service = newImplementation(Repository.get(repositoryName(docbaseName)), serviceName);
            if (service != null) return (IDfService) service;
        }
        throw new DfException("[DM_VEL_INSTANTIATION_ERROR]error:  \"No service registered as " + serviceName + ".\"");
    }

    /** A new instance of the module that the repository registers under the name. */
    public IDfModule newModule(String docbaseName, String moduleName, IDfSessionManager sessionManager) throws DfException {
        Object module = newImplementation(Repository.get(repositoryName(docbaseName)), moduleName);
        if (module == null) throw new DfException("[DM_VEL_INSTANTIATION_ERROR]error:  \"No module registered as " + moduleName + " in " + docbaseName + ".\"");
        return (IDfModule) module;
    }

    /** An instance of the primary_class of the dmc_module object of that name, or null when none is registered. */
    private static Object newImplementation(Repository repository, String name) throws DfException {
        for (String id : repository.idsOf("dmc_module")) {
            Map<String, List<Object>> module = repository.objects.get(id);
            if (!name.equals(Repository.single(module, "object_name"))) continue;
            try {
                return Class.forName(Repository.single(module, "primary_class")).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new DfException("[DM_VEL_INSTANTIATION_ERROR]error:  \"Cannot create " + name + ".\"", e);
            }
        }
        return null;
    }

    /** The repository of a docbase name in any of its forms: docbase, docbase.server, docbase.server@host. */
    static String repositoryName(String docbaseName) {
        return docbaseName.split("[.@]", 2)[0];
    }
}
