/* Stand-in for the repository server: a workflow, running or finished. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfWorkflow;
import com.documentum.fc.common.DfException;

import java.util.List;
import java.util.Map;

public class Workflow extends PersistentObject implements IDfWorkflow {

    public Workflow(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    public String getObjectName() throws DfException {
        return getString("object_name");
    }

    /** r_runtime_state: 0 dormant, 1 running, 2 finished, 3 halted, 4 terminated (what abort leaves). */
    public void abort() throws DfException {
        int state = getInt("r_runtime_state");
        if (state == 2 || state == 4) {
            throw new DfException("[DM_WORKFLOW_E_ABORT]error:  \"The workflow " + id() + " has ended (state " + state + ") and cannot be aborted.\"");
        }
        setInt("r_runtime_state", 4);
        save();
    }

    /** A running or halted workflow is refused; the packages of the workflow go with it. */
    public void destroy() throws DfException {
        int state = getInt("r_runtime_state");
        if (state == 1 || state == 3) {
            throw new DfException("[DM_WORKFLOW_E_DESTROY]error:  \"The workflow " + id() + " is running; abort it first.\"");
        }
        synchronized (repository()) {
            super.destroy();
            for (String id : repository().idsOf("dmi_package")) {
                if (id().equals(Repository.single(repository().objects.get(id), "r_workflow_id"))) session.store(id, null);
            }
        }
    }
}
