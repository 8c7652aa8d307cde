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

    public void abort() throws DfException {
        throw new DfException("not supported yet");
    }
}
