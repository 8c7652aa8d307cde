/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfWorkflow extends IDfPersistentObject {
    String getObjectName() throws DfException;

    void abort() throws DfException;
}
