/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfAuditTrailManager {
    boolean isEventAuditedForType(String typeName, String eventName, String policyId, String stateName, String applicationCode) throws DfException;

    IDfId createAudit(IDfId objectId, String eventName, String[] stringArgs, IDfId[] idArgs) throws DfException;
}
