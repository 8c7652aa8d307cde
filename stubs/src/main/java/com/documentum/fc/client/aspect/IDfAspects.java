/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client.aspect;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfList;

public interface IDfAspects {
    void attachAspect(String aspectName, Object callback) throws DfException;

    void detachAspect(String aspectName, Object callback) throws DfException;

    IDfList getAspects() throws DfException;
}
