/* Stand-in for the repository server: a folder or cabinet, with its paths. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.common.DfException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Folder extends SysObject implements IDfFolder {

    public Folder(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    protected void beforeSave() throws DfException {
        super.beforeSave();
        values.put("r_folder_path", new ArrayList<Object>(repository().folderPaths(values)));
    }

    protected void afterSave() {
        repository().refreshFolderPaths();
    }

    public String getFolderPath(int index) throws DfException {
        return getRepeatingString("r_folder_path", index);
    }

    /** A folder that still holds objects cannot be destroyed, as on the real server. */
    private void checkEmpty() throws DfException {
        for (Map<String, List<Object>> object : repository().objects.values()) {
            List<Object> parents = object.get("i_folder_id");
            if (parents != null && parents.contains(id())) {
                throw new DfException("[DM_FOLDER_E_DESTROY_NON_EMPTY]error:  \"Cannot destroy folder " + getObjectName() + " because it is not empty.\"");
            }
        }
    }

    public void destroy() throws DfException {
        checkEmpty();
        super.destroy();
    }

    public void destroyAllVersions() throws DfException {
        checkEmpty();
        super.destroyAllVersions();
    }
}
