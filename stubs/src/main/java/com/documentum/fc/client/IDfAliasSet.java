/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfAliasSet extends IDfPersistentObject {
    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    int findAliasIndex(String aliasName) throws DfException;

    String getAliasValue(int index) throws DfException;

    void setAliasValue(int index, String value) throws DfException;

    int appendAlias(String name, String value, int category, int userCategory, String description) throws DfException;
}
