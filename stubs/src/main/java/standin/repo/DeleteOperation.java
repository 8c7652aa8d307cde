/* Stand-in for the repository server: the delete operation, removing objects with their versions and folder contents. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.operations.IDfDeleteNode;
import com.documentum.operations.IDfDeleteOperation;

import java.util.ArrayList;
import java.util.List;

public class DeleteOperation implements IDfDeleteOperation {
    /** The version deletion policy that removes every version of an object. */
    static final int ALL_VERSIONS = 2;

    private boolean deepFolders;
    private int versionPolicy;
    private final List<SysObject> objects = new ArrayList<SysObject>();

    private static class Node implements IDfDeleteNode {
    }

    public void setDeepFolders(boolean deepFolders) {
        this.deepFolders = deepFolders;
    }

    public void setVersionDeletionPolicy(int policy) {
        this.versionPolicy = policy;
    }

    public Object add(IDfSysObject object) {
        objects.add((SysObject) object);
        return new Node();
    }

    public Object add(IDfVirtualDocument document) {
        return add(((VirtualDocument) document).root);
    }

    public boolean execute() throws DfException {
        for (SysObject object : objects) delete(object);
        return true;
    }

    /** Deletes the object; a folder, with deep folders on, after everything linked into it. */
    private void delete(SysObject object) throws DfException {
        Repository repository = object.repository();
        if (deepFolders && object instanceof Folder) {
            for (String id : repository.idsOf("dm_sysobject")) {
                if (repository.objects.containsKey(id) && repository.objects.get(id).get("i_folder_id").contains(object.id())) {
                    delete((SysObject) object.session.getObject(new DfId(id)));
                }
            }
        }
        if (versionPolicy == ALL_VERSIONS) object.destroyAllVersions();
        else object.destroy();
    }
}
