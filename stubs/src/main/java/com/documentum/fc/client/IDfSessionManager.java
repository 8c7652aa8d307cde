/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfSessionManager {
    void setIdentity(String docbaseName, IDfLoginInfo loginInfo) throws DfException;

    boolean hasIdentity(String docbaseName);

    void setLocale(String locale);

    IDfSession getSession(String docbaseName) throws DfException;

    void release(IDfSession session);

    IDfSessionManagerStatistics getStatistics();

    boolean isTransactionActive();

    void beginTransaction() throws DfException;

    void commitTransaction() throws DfException;

    void abortTransaction() throws DfException;
}
