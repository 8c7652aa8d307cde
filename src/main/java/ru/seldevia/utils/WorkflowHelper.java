/*
 * Finds Documentum workflows whose packages reference a given object, using DQL over dmi_package
 * (joined to dm_workflow for the filtered variants). It can abort and destroy those workflows, or
 * render them as a "name(id),name(id)" string. The query methods turn the returned id strings into
 * DfId objects. Both string methods feed ids, and optionally names fetched in the same query, into
 * one shared private formatter. All work goes through the inherited session field, so each
 * constructor only passes an existing helper or a session up to DsHelper.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.client.IDfWorkflow;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.seldevia.services.DsHelper;

public class WorkflowHelper extends DsHelper {

    public WorkflowHelper(DsHelper helper) {
        super(helper);
    }

    public WorkflowHelper(IDfSession session) {
        super(session);
    }

    public void abortWorkflow(IDfId id) throws DfException {
        // The cast assumes the id names a workflow. A failure to load it propagates as
        // DfException, unlike the abort and destroy failures below.
        IDfWorkflow obj = (IDfWorkflow) session.getObject(id);
        debug("Abort process {0}, {1}", new Object[]{obj.getObjectName(), obj.getObjectId()});
        // Abort and destroy sit in separate try blocks catching Throwable, so a failed abort does
        // not prevent the destroy attempt. Neither failure stops the caller's loop; both are only
        // logged.
        try {
            obj.abort();
        } catch (Throwable tr) {
            debug("Can''t abort existing wf {0}, {1}", new Object[]{obj.getObjectName(), obj.getObjectId()});
        }
        try {
            obj.destroy();
        } catch (Throwable tr) {
            debug("Can''t destroy existing wf {0}, {1}", new Object[]{obj.getObjectName(), obj.getObjectId()});
        }
    }

    public void abortAllWorkflows(IDfId packageObjId) throws DfException {
        // Takes every workflow tied to the package, whatever its runtime state. With no matches
        // the loop does nothing.
        List<IDfId> workflowIds = getAllWorkflows(packageObjId);
        debug("Existing processes {0}", new Object[]{workflowIds.size()});
        for (IDfId id : workflowIds) {
            abortWorkflow(id);
        }
    }

    public List<IDfId> getAllWorkflows(IDfId packageObjId) throws DfException {
        // MessageFormat turns each doubled apostrophe into a single quote, so the condition
        // becomes r_component_id='<id text>', with the text taken from the id's toString. ANY
        // matches when the repeating attribute holds the id at any position.
        String query = "select distinct r_workflow_id from dmi_package where any r_component_id=''{0}''";
        query = MessageFormat.format(query, packageObjId);
        List<String> workflowIds = QueryUtils.performStringQuery(query, session);
        List<IDfId> result = new ArrayList<>();
        for (String id : workflowIds) result.add(new DfId(id));
        return result;
    }

    public List<IDfId> getRunningWorkflows(IDfId packageObjId) throws DfException {
        // Same lookup as above, but joined to dm_workflow and limited to runtime states 0, 1 and
        // 3; it returns the workflow object ids.
        String query = "select distinct w.r_object_id from dmi_package p, dm_workflow w where any p.r_component_id = ''{0}'' and w.r_runtime_state in (0, 1, 3) and p.r_workflow_id = w.r_object_id";
        query = MessageFormat.format(query, packageObjId);
        List<String> workflowIds = QueryUtils.performStringQuery(query, session);
        List<IDfId> result = new ArrayList<>();
        for (String id : workflowIds) result.add(new DfId(id));
        return result;
    }

    public String getAllWorkflowsStr(IDfId packageObjId) throws DfException {
        List<IDfId> workflowIds = getAllWorkflows(packageObjId);
        // Passing null names makes the formatter load each workflow object to read its name.
        return getWorkflowsStr(workflowIds, null);
    }

    /**
     * For two workflows named A and B the result is A(id1),B(id2), with no spaces, and an empty id
     * list gives an empty string. A non-null names list must run parallel to the ids, index for
     * index. When names is null, a workflow that cannot be loaded is shown with a placeholder text
     * instead of failing the call.
     */
    private String getWorkflowsStr(List<IDfId> workflowIds, List<String> workflowNames) throws DfException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < workflowIds.size(); i++) {
            IDfId id = workflowIds.get(i);
            String wfName = "";
            if (workflowNames != null) {
                wfName = workflowNames.get(i);
            } else {
                try {
                    IDfWorkflow wf = (IDfWorkflow) session.getObject(id);
                    wfName = wf.getObjectName();
                } catch (Throwable tr) {
                    wfName = "Workflow object does not exists";
                }
            }
            if (result.length() > 0) result.append(",");
            result.append(wfName);
            result.append("(");
            result.append(id);
            result.append(")");
        }
        return result.toString();
    }

    public String getRunningWorkflowsStr(IDfId packageObjId) throws DfException {
        // Both lists are filled in the same callback, so index i of each always describes the same
        // row, which getWorkflowsStr relies on. They are final because the anonymous processor
        // captures them.
        final List<IDfId> workflowIds = new ArrayList<>();
        final List<String> workflowNames = new ArrayList<>();
        // Selecting the name here spares getWorkflowsStr from loading each workflow object
        // afterwards.
        String query = "select distinct w.r_object_id as workflow_id, w.object_name as workflow_name from dmi_package p, dm_workflow w where any p.r_component_id = ''{0}'' and w.r_runtime_state in (0, 1, 3) and p.r_workflow_id = w.r_object_id";
        query = MessageFormat.format(query, packageObjId);
        new QueryHelper(this).perform(query, new IQueryProcessor() {
            public boolean process(IDfTypedObject obj) throws DfException {
                workflowIds.add(obj.getId("workflow_id"));
                workflowNames.add(obj.getString("workflow_name"));
                return true;
            }
        });
        return getWorkflowsStr(workflowIds, workflowNames);
    }
}
