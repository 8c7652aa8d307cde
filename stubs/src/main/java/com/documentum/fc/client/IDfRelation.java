/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfRelation extends IDfPersistentObject {
    void setRelationName(String name) throws DfException;

    void setParentId(IDfId id) throws DfException;

    void setChildId(IDfId id) throws DfException;

    void setDescription(String description) throws DfException;
}
