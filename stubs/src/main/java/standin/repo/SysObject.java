/* Stand-in for the repository server: a sysobject, with its folders, owner, ACL, versions and content. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SysObject extends PersistentObject implements IDfSysObject {

    public SysObject(Session session, TypeDef type, Map<String, List<Object>> values, boolean isNew) {
        super(session, type, values, isNew);
    }

    protected void init() throws DfException {
        setString("owner_name", session.user);
        setString("r_creator_name", session.user);
        setString("i_chronicle_id", id());
        setTime("r_creation_date", new com.documentum.fc.common.DfTime(Repository.now()));
        setBoolean("i_has_folder", true);
        values.put("r_version_label", new ArrayList<Object>(Arrays.asList((Object) "1.0", "CURRENT")));
    }

    protected void beforeSave() throws DfException {
        setTime("r_modify_date", new com.documentum.fc.common.DfTime(Repository.now()));
        setString("r_modifier", session.user);
    }

    public String getObjectName() throws DfException {
        return getString("object_name");
    }

    public void setObjectName(String name) throws DfException {
        setString("object_name", name);
    }

    public String getTypeName() throws DfException {
        return getString("r_object_type");
    }

    public String getOwnerName() throws DfException {
        return getString("owner_name");
    }

    public void setOwnerName(String name) throws DfException {
        setString("owner_name", name);
    }

    public void setACLName(String name) throws DfException {
        setString("acl_name", name);
    }

    public void setACLDomain(String domain) throws DfException {
        setString("acl_domain", domain);
    }

    public void useACL(String aclType) throws DfException {
        throw new DfException("not supported yet");
    }

    public int getPermit() throws DfException {
        throw new DfException("not supported yet");
    }

    public String getXPermitNames(String accessorName) throws DfException {
        throw new DfException("not supported yet");
    }

    /** The id of a folder named by its id or by its path. */
    protected String folderId(String folderSpec) throws DfException {
        String id = DfId.isObjectId(folderSpec) ? folderSpec : repository().folderIdByPath(folderSpec);
        if (id == null || !repository().objects.containsKey(id) || !repository().type(Repository.single(repository().objects.get(id), "r_object_type")).isA("dm_folder")) {
            throw new DfException("[DM_SYSOBJECT_E_CANT_FIND_FOLDER]error:  \"Cannot find folder " + folderSpec + ".\"");
        }
        return id;
    }

    public void link(String folderSpec) throws DfException {
        String id = folderId(folderSpec);
        if (values.get("i_folder_id").contains(id)) {
            throw new DfException("[DM_SYSOBJECT_E_ALREADY_LINKED]error:  \"The object is already linked to " + folderSpec + ".\"");
        }
        values.get("i_folder_id").add(id);
    }

    public void unlink(String folderSpec) throws DfException {
        String id = folderId(folderSpec);
        if (!values.get("i_folder_id").remove(id)) {
            throw new DfException("[DM_SYSOBJECT_E_NOT_LINKED]error:  \"The object is not linked to " + folderSpec + ".\"");
        }
    }

    public int getFolderIdCount() throws DfException {
        return getValueCount("i_folder_id");
    }

    public IDfId getFolderId(int index) throws DfException {
        return getRepeatingId("i_folder_id", index);
    }

    public boolean getHasFolder() throws DfException {
        return getBoolean("i_has_folder");
    }

    public boolean isCheckedOut() throws DfException {
        return getString("r_lock_owner").length() > 0;
    }

    public void cancelCheckout() throws DfException {
        setString("r_lock_owner", "");
        stored().get("r_lock_owner").set(0, "");
    }

    public void destroyAllVersions() throws DfException {
        synchronized (repository()) {
            checkVersion();
            String chronicle = getString("i_chronicle_id");
            for (String id : repository().idsOf("dm_sysobject")) {
                if (chronicle.equals(Repository.single(repository().objects.get(id), "i_chronicle_id"))) repository().objects.remove(id);
            }
        }
    }

    public String getContentType() throws DfException {
        return getString("a_content_type");
    }

    public void setContentType(String format) throws DfException {
        setString("a_content_type", format);
    }

    public int getPageCount() throws DfException {
        throw new DfException("not supported yet");
    }

    public ByteArrayInputStream getContent() throws DfException {
        throw new DfException("not supported yet");
    }

    public boolean setContent(ByteArrayOutputStream content) throws DfException {
        throw new DfException("not supported yet");
    }

    public void setFile(String fileName) throws DfException {
        throw new DfException("not supported yet");
    }

    public void setFileEx(String fileName, String format, int pageNumber, String otherFile) throws DfException {
        throw new DfException("not supported yet");
    }

    public String getFileEx(String fileName, String format, int pageNumber, boolean other) throws DfException {
        throw new DfException("not supported yet");
    }

    public void removeContent(int pageNumber) throws DfException {
        throw new DfException("not supported yet");
    }

    public void addRendition(String fileName, String format) throws DfException {
        throw new DfException("not supported yet");
    }

    public void removeRendition(String format) throws DfException {
        throw new DfException("not supported yet");
    }

    public IDfCollection getRenditions(String attrNames) throws DfException {
        throw new DfException("not supported yet");
    }

    public boolean isVirtualDocument() throws DfException {
        return getBoolean("r_is_virtual_doc");
    }

    public IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) throws DfException {
        throw new DfException("not supported yet");
    }
}
