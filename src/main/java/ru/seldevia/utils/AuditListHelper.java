/*
 * Loads every dm_audittrail row for one audited object into a map keyed by audit entry id, then
 * filters the rows by any column value. query must run before the getters or getNewEvents, because
 * the map stays null until then and those calls would throw NullPointerException. getNewEvents
 * reloads the same object's trail in a fresh helper and drops the entries already known here,
 * leaving only the events recorded since the earlier query.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seldevia.services.DsHelper;

public class AuditListHelper extends DsHelper {

    public AuditListHelper(DsHelper helper) {
        super(helper);
    }

    public AuditListHelper(IDfSession session) {
        super(session);
    }

    /**
     * This map is replaced wholesale by each query call and is never merged.
     */
    private Map<IDfId, IDfTypedObject> auditMap = null;

    public Map<IDfId, IDfTypedObject> getAuditMap() {
        return Collections.unmodifiableMap(auditMap);
    }

    public List<IDfTypedObject> getByEventName(String fieldValue)
            throws DfException {
        return getByField("event_name", fieldValue);
    }

    /**
     * The match is an exact, case-sensitive equals on the column's string value; results come in
     * HashMap iteration order, which is unspecified.
     */
    public List<IDfTypedObject> getByField(String fieldName, String fieldValue)
            throws DfException {
        List<IDfTypedObject> result = new ArrayList<IDfTypedObject>();
        for (IDfTypedObject value : auditMap.values()) {
            String currentValue = value.getString(fieldName);
            if (currentValue.equals(fieldValue)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * For example, if this helper holds entries A and B and the new query finds A, B and C, the
     * returned helper holds only C.
     */
    public AuditListHelper getNewEvents(IDfId objectId) throws DfException {
        AuditListHelper newHelper = new AuditListHelper(session);
        newHelper.query(objectId);
        // Remove audit trail events from old condition
        for (IDfId auditObjectId : auditMap.keySet()) {
            newHelper.auditMap.remove(auditObjectId);
        }
        return newHelper;
    }

    public void query(IDfId objectId) throws DfException {
        auditMap = new HashMap<IDfId, IDfTypedObject>();
        String query = "select r_object_id, attribute_list,"
                + " attribute_list_id, attribute_list_old, event_description,"
                + " event_name, host_name, event_source, string_1, string_2,"
                + " string_3, string_4, string_5"
                + " from dm_audittrail where audited_obj_id=''{0}''";
        // The doubled quotes become single quotes around the id's string form in the DQL.
        query = MessageFormat.format(query, objectId);
        DfQuery dfquery = new DfQuery();
        dfquery.setDQL(query);
        IDfCollection coll = null;
        try {
            // DF_QUERY runs the statement as a read-only query.
            coll = dfquery.execute(session, DfQuery.DF_QUERY);
            while (coll.next()) {
                IDfTypedObject obj = coll.getTypedObject();
                IDfId auditObjectId = coll.getId("r_object_id");
                auditMap.put(auditObjectId, obj);
            }
        } catch (DfException e) {
            DfLogger.error(null, "Cannot perform query {0}", new String[] { query }, e);
            // The failing query is logged and the same exception is rethrown to the caller.
            throw e;
        } finally {
            try {
                if (coll != null) {
                    coll.close();
                }
            } catch (DfException ex) {
                // A failure while closing is only logged, so it cannot replace an exception
                // already thrown by the query.
                DfLogger.error(null, "Error while release session", null, ex);
            }
        }
    }

}
