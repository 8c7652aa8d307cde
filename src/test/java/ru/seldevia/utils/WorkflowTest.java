/*
 * Builds workflows by hand, each with a runtime state and one package per component id, then
 * checks how the helper finds, lists and aborts the workflows holding a document. One workflow
 * also holds a second document, and another holds only that second one. This lets the test tell a
 * workflow that shares a component from one that is unrelated. Runtime states 1 and 3 count as
 * running and state 2 does not.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.IDfId;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Workflows that hold an object in their packages. */
public class WorkflowTest {

    private static IDfPersistentObject workflow(IDfSession session, String name, int state, IDfId... components) throws Exception {
        IDfPersistentObject wf = session.newObject("dm_workflow");
        wf.setString("object_name", name);
        // Values used: 1 for running, 2 for finished, 3 for halted, matching the workflow names in
        // the test.
        wf.setInt("r_runtime_state", state);
        wf.save();
        for (IDfId component : components) {
            IDfPersistentObject pkg = session.newObject("dmi_package");
            pkg.setId("r_workflow_id", wf.getObjectId());
            pkg.appendId("r_component_id", component);
            pkg.save();
        }
        return wf;
    }

    private static boolean exists(IDfSession session, IDfPersistentObject obj) throws Exception {
        // Looks the object up by its own type and id, so a removed workflow reads as absent.
        return session.getIdByQualification(obj.getString("r_object_type") + " where r_object_id = '" + obj.getObjectId() + "'").isObjectId();
    }

    @Test
    public void runningWorkflowsToldFromFinishedAndAllAborted() throws Exception {
        IDfSession session = TestSessions.open("workflow_test");
        IDfPersistentObject doc = session.newObject("dm_document");
        doc.save();
        IDfPersistentObject other = session.newObject("dm_document");
        other.save();
        IDfId docId = doc.getObjectId();
        // The document sits in two packages of this workflow, which must still be listed once.
        IDfPersistentObject running = workflow(session, "review", 1, docId, other.getObjectId(), docId);
        IDfPersistentObject finished = workflow(session, "archive", 2, docId);
        IDfPersistentObject halted = workflow(session, "approve", 3, docId);
        IDfPersistentObject unrelated = workflow(session, "publish", 1, other.getObjectId());

        WorkflowHelper helper = new WorkflowHelper(session);
        assertEquals(new HashSet<IDfId>(Arrays.asList(running.getObjectId(), finished.getObjectId(), halted.getObjectId())),
                new HashSet<IDfId>(helper.getAllWorkflows(docId)));
        // Three results, even though the running workflow holds the document twice.
        assertEquals(3, helper.getAllWorkflows(docId).size());
        // A halted workflow counts as running and a finished one does not.
        assertEquals(new HashSet<IDfId>(Arrays.asList(running.getObjectId(), halted.getObjectId())),
                new HashSet<IDfId>(helper.getRunningWorkflows(docId)));
        // Each entry is the workflow name with its id in brackets, and entries are joined by
        // commas.
        assertEquals(new HashSet<String>(Arrays.asList("review(" + running.getObjectId() + ")", "approve(" + halted.getObjectId() + ")")),
                new HashSet<String>(Arrays.asList(helper.getRunningWorkflowsStr(docId).split(","))));
        assertEquals(3, helper.getAllWorkflowsStr(docId).split(",").length);
        assertTrue(helper.getAllWorkflowsStr(docId).contains("archive(" + finished.getObjectId() + ")"));

        // Finished workflows are removed too, while the workflow holding only the other document
        // stays.
        helper.abortAllWorkflows(docId);
        assertTrue(helper.getAllWorkflows(docId).isEmpty());
        assertEquals("", helper.getRunningWorkflowsStr(docId));
        assertFalse(exists(session, running));
        assertFalse(exists(session, finished));
        assertFalse(exists(session, halted));
        // The running workflow that also held the other document was removed with the rest.
        assertEquals(Arrays.asList(unrelated.getObjectId()), helper.getRunningWorkflows(other.getObjectId()));
    }
}
