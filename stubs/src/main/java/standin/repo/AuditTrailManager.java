/* Stand-in for the repository server: the audit trail: event registrations per type and the entries written. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfAuditTrailManager;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfId;

import java.util.List;
import java.util.Map;

public class AuditTrailManager implements IDfAuditTrailManager {
    private final Session session;

    public AuditTrailManager(Session session) {
        this.session = session;
    }

    /** True when a dmi_registry entry registers the event for the type or one of its supertypes. */
    public boolean isEventAuditedForType(String typeName, String eventName, String policyId, String stateName, String applicationCode) throws DfException {
        Repository repository = session.repository;
        for (String id : repository.idsOf("dmi_registry")) {
            Map<String, List<Object>> registry = repository.objects.get(id);
            if (!String.valueOf(eventName).equals(Repository.single(registry, "event"))) continue;
            TypeDef registered = repository.findType(Repository.single(registry, "type_name"));
            TypeDef type = repository.findType(typeName);
            if (registered != null && type != null && type.isA(registered.name)) return true;
        }
        return false;
    }

    /** Writes a dm_audittrail entry for the object, by the session's user, with up to five string and id arguments. */
    public IDfId createAudit(IDfId objectId, String eventName, String[] stringArgs, IDfId[] idArgs) throws DfException {
        IDfPersistentObject audit = session.newObject("dm_audittrail");
        audit.setId("audited_obj_id", objectId);
        audit.setString("event_name", eventName);
        audit.setString("user_name", session.user);
        audit.setTime("time_stamp", new DfTime(Repository.now()));
        for (int i = 0; stringArgs != null && i < stringArgs.length && i < 5; i++) audit.setString("string_" + (i + 1), stringArgs[i]);
        for (int i = 0; idArgs != null && i < idArgs.length && i < 5; i++) audit.setId("id_" + (i + 1), idArgs[i]);
        audit.save();
        return audit.getObjectId();
    }
}
