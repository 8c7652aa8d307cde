/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfFolder extends IDfSysObject {
    String getFolderPath(int index) throws DfException;
}
