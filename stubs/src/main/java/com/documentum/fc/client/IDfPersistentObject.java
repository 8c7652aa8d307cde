/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfPersistentObject extends IDfTypedObject {
    IDfSession getSession();

    IDfSessionManager getSessionManager();

    IDfType getType() throws DfException;

    boolean isNew() throws DfException;

    void save() throws DfException;

    void destroy() throws DfException;

    void fetch(String typeNameIgnored) throws DfException;

    void lockEx(boolean fetchIfNeeded) throws DfException;
}
