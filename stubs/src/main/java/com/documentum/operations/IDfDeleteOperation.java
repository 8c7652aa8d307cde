/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.operations;

import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.common.DfException;

public interface IDfDeleteOperation {
    void setDeepFolders(boolean deepFolders) throws DfException;

    void setVersionDeletionPolicy(int policy) throws DfException;

    Object add(IDfSysObject object) throws DfException;

    Object add(IDfVirtualDocument document) throws DfException;

    boolean execute() throws DfException;
}
