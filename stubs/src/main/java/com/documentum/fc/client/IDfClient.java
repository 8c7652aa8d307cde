/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfClient {
    IDfSessionManager newSessionManager() throws DfException;

    IDfSession newSession(String docbaseName, IDfLoginInfo loginInfo) throws DfException;

    String getDocbaseNameFromId(IDfId id) throws DfException;

    IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfException;

    IDfModule newModule(String docbaseName, String moduleName, IDfSessionManager sessionManager) throws DfException;
}
