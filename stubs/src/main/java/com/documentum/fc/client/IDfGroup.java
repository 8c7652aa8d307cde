/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfGroup extends IDfPersistentObject {
    boolean isUserInGroup(String userName) throws DfException;
}
