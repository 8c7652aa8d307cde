/*
 * Writes audit trail entries for repository objects through the session's audit trail manager,
 * creating one only when the event is registered for the type. Every overload funnels into the
 * form taking an id, event, message and user. The object-taking forms put the object's type into
 * typeName first, so the final step does not fetch the object again, and restore the previous
 * value in finally. A type set through setTypeName overrides the looked-up type on every path.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfAuditTrailManager;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import ru.seldevia.services.DsHelper;

public class AuditHelper extends DsHelper {

    /**
     * When non-null, this is the type checked for auditing instead of the object's real type.
     */
    private String typeName;

    public AuditHelper(DsHelper helper) {
        super(helper);
    }

    public AuditHelper(IDfSession session) {
        super(session);
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The object is loaded from the repository only when no type name is already held.
     */
    private String getTypeName(IDfId objectId) throws DfException {
        if (typeName != null) {
            return typeName;
        }
        IDfPersistentObject pf = session.getObject(objectId);
        return pf.getType().getName();
    }

    private String getTypeName(IDfPersistentObject obj) throws DfException {
        if (typeName != null) {
            return typeName;
        }
        return obj.getType().getName();
    }

    public void audit(IDfPersistentObject obj, String eventName)
            throws DfException {
        audit(obj, eventName, null);
    }

    public void audit(IDfPersistentObject obj, String eventName,
            String message) throws DfException {
        // The caller's typeName is kept and restored even if auditing throws, so a temporary type
        // never leaks into later calls.
        String current = typeName;
        try {
            typeName = getTypeName(obj);
            audit(obj.getObjectId(), eventName, message);
        } finally {
            typeName = current;
        }
    }

    public void audit(IDfPersistentObject obj, String eventName,
            String message, String userName) throws DfException {
        String current = typeName;
        try {
            typeName = getTypeName(obj);
            audit(obj.getObjectId(), eventName, message, userName);
        } finally {
            typeName = current;
        }
    }

    public void audit(IDfId objectId, String eventName)
            throws DfException {
        audit(objectId, eventName, null);
    }

    public void audit(IDfId objectId, String eventName,
            String message) throws DfException {
        // When no user is given, the session's login user is recorded.
        String userName = session.getLoginUserName();
        audit(objectId, eventName, message, userName);
    }

    public void audit(IDfId objectId, String eventName,
            String message, String userName) throws DfException {
        String objType = getTypeName(objectId);
        // A null message is replaced by the event name, so the stored text is never null.
        if (message == null) {
            message = eventName;
        }
        IDfAuditTrailManager atm = session.getAuditTrailManager();
        boolean audited = atm.isEventAuditedForType(objType, eventName,
                null, null, null);
        this.debug("Audit {0}, {1}, {2}, {3}", new Object[] {
            objectId, objType, eventName, audited
        });
        if (audited) {
            // Truncate message to 200 bytes
            message = FolderNameHelper.checkStringLength(message, 200);
            // The user name and the trimmed message are passed, in that order, as the audit's
            // string arguments.
            IDfId auditId = atm.createAudit(objectId, eventName,
                    new String[] { userName, message }, null);
            this.debug("Audit {0} for {1}, {2} created", new Object[] {
                eventName, objType, auditId
            });
        }
    }

}
