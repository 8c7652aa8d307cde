/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfSession {
    String getDocbaseName() throws DfException;

    String getDocbaseScope() throws DfException;

    String getDocbaseOwnerName() throws DfException;

    String getLoginUserName() throws DfException;

    String getLoginTicket() throws DfException;

    String getSessionId() throws DfException;

    IDfSessionManager getSessionManager();

    IDfTypedObject getSessionConfig() throws DfException;

    IDfTypedObject getServerConfig() throws DfException;

    IDfUser getUser(String userName) throws DfException;

    IDfGroup getGroup(String groupName) throws DfException;

    IDfType getType(String typeName) throws DfException;

    IDfPersistentObject newObject(String typeName) throws DfException;

    IDfPersistentObject getObject(IDfId id) throws DfException;

    IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

    IDfId getIdByQualification(String qualification) throws DfException;

    IDfFolder getFolderByPath(String path) throws DfException;

    IDfAuditTrailManager getAuditTrailManager() throws DfException;

    boolean apiExec(String command, String args) throws DfException;

    boolean isTransactionActive() throws DfException;

    void beginTrans() throws DfException;

    void commitTrans() throws DfException;

    void abortTrans() throws DfException;

    void disconnect() throws DfException;
}
