/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfUser extends IDfPersistentObject {
    String getUserName() throws DfException;

    int getUserPrivileges() throws DfException;

    String getUserGroupName() throws DfException;

    IDfId getAliasSetId() throws DfException;

    void setAliasSet(String aliasSetName) throws DfException;
}
