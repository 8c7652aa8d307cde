/* Stand-in for the repository server: a sysobject, with its folders, owner, ACL, versions and content. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.client.aspect.IDfAspects;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SysObject extends PersistentObject implements IDfSysObject, IDfAspects {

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
        if (!isNew && Boolean.TRUE.equals(stored().get("r_immutable_flag").get(0)) && getBoolean("r_immutable_flag")) {
            throw new DfException("[DM_SYSOBJECT_E_CANT_SAVE_IMMUTABLE]error:  \"Cannot save " + id() + " since it is immutable.\"");
        }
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

    /** Only "folder" is known: the object takes the ACL of its primary folder. */
    public void useACL(String aclType) throws DfException {
        if (!"folder".equalsIgnoreCase(aclType)) throw new DfException("not supported yet");
        Map<String, List<Object>> folder = repository().objects.get(folderId(getFolderId(0).getId()));
        setString("acl_name", Repository.single(folder, "acl_name"));
        setString("acl_domain", Repository.single(folder, "acl_domain"));
    }

    /** Extended permits by their bit in r_accessor_xpermit; a bit that is set grants the permit. */
    private static final String[] XPERMITS = { "EXECUTE_PROC", "CHANGE_LOCATION", "CHANGE_STATE", "CHANGE_PERMIT",
            "CHANGE_OWNER", "DELETE_OBJECT", "CHANGE_FOLDER_LINKS" };
    private static final int[] XPERMIT_BITS = { 1, 2, 65536, 131072, 262144, 524288, 1048576 };

    /**
     * The user's permit (index 0) and extended permit bits (index 1) from the object's ACL: the
     * highest permit and all bits of the entries that name the user, dm_owner when the user owns
     * the object, dm_world, and groups that list the user. A superuser gets everything.
     */
    private int[] access(String userName) throws DfException {
        int[] result = { 1, 0 };
        for (String id : repository().idsOf("dm_user")) {
            Map<String, List<Object>> user = repository().objects.get(id);
            if (userName.equals(Repository.single(user, "user_name")) && (Integer) user.get("user_privileges").get(0) >= 16) {
                return new int[] { 7, -1 };
            }
        }
        for (String id : repository().idsOf("dm_acl")) {
            Map<String, List<Object>> acl = repository().objects.get(id);
            if (!getString("acl_name").equals(Repository.single(acl, "object_name"))
                    || !getString("acl_domain").equals(Repository.single(acl, "owner_name"))) continue;
            List<Object> names = acl.get("r_accessor_name");
            for (int i = 0; i < names.size(); i++) {
                String name = String.valueOf(names.get(i));
                boolean applies = name.equals("dm_world") || name.equals(userName) && !Boolean.TRUE.equals(acl.get("r_is_group").get(i))
                        || name.equals("dm_owner") && userName.equals(getOwnerName());
                for (String groupId : repository().idsOf("dm_group")) {
                    Map<String, List<Object>> group = repository().objects.get(groupId);
                    applies |= name.equals(Repository.single(group, "group_name")) && group.get("users_names").contains(userName);
                }
                if (!applies) continue;
                result[0] = Math.max(result[0], (Integer) acl.get("r_accessor_permit").get(i));
                result[1] |= (Integer) acl.get("r_accessor_xpermit").get(i);
            }
        }
        return result;
    }

    public int getPermit() throws DfException {
        return access(session.user)[0];
    }

    /** The extended permits of the accessor (the session's user when null), comma-separated. */
    public String getXPermitNames(String accessorName) throws DfException {
        int bits = access(accessorName == null ? session.user : accessorName)[1];
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < XPERMITS.length; i++) {
            if ((bits & XPERMIT_BITS[i]) != 0) names.append(names.length() > 0 ? "," : "").append(XPERMITS[i]);
        }
        return names.toString();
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
        session.changing(id());
        stored().get("r_lock_owner").set(0, "");
    }

    /** The aspect's name is kept in r_aspect_name; the change is stored on save. */
    public void attachAspect(String aspectName, Object callback) throws DfException {
        // The callback argument is ignored here, whereas DFC calls the given callback once the
        // aspect is attached.
        if (strings("r_aspect_name").contains(aspectName)) {
            throw new DfException("[DM_ASPECT_E_ALREADY_ATTACHED]error:  \"Aspect " + aspectName + " is already attached to " + id() + ".\"");
        }
        appendString("r_aspect_name", aspectName);
    }

    public void detachAspect(String aspectName, Object callback) throws DfException {
        // The callback is ignored here as well, while DFC calls it after the aspect is detached.
        if (!list("r_aspect_name").remove(aspectName)) {
            throw new DfException("[DM_ASPECT_E_NOT_ATTACHED]error:  \"Aspect " + aspectName + " is not attached to " + id() + ".\"");
        }
    }

    public IDfList getAspects() throws DfException {
        return new DfList(strings("r_aspect_name"));
    }

    public void destroyAllVersions() throws DfException {
        synchronized (repository()) {
            checkVersion();
            String chronicle = getString("i_chronicle_id");
            for (String id : repository().idsOf("dm_sysobject")) {
                if (chronicle.equals(Repository.single(repository().objects.get(id), "i_chronicle_id"))) session.store(id, null);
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
        return getInt("r_page_cnt");
    }

    public ByteArrayInputStream getContent() throws DfException {
        return new ByteArrayInputStream(ContentStore.read(this, null, 0));
    }

    public boolean setContent(ByteArrayOutputStream content) throws DfException {
        ContentStore.write(this, content.toByteArray(), getContentType(), 0, false);
        return true;
    }

    public void setFile(String fileName) throws DfException {
        setFileEx(fileName, getContentType(), 0, null);
    }

    private static byte[] readFile(String fileName) throws DfException {
        try {
            return Files.readAllBytes(Paths.get(fileName));
        } catch (IOException e) {
            throw new DfException("[DM_API_E_FILE]error:  \"Cannot read file " + fileName + ": " + e + "\"", e);
        }
    }

    public void setFileEx(String fileName, String format, int pageNumber, String otherFile) throws DfException {
        // The otherFile argument is ignored. In DFC it names a second file, a Macintosh resource
        // fork, to be stored with the content.
        ContentStore.write(this, readFile(fileName), format == null || format.length() == 0 ? getContentType() : format, pageNumber, false);
    }

    public String getFileEx(String fileName, String format, int pageNumber, boolean other) throws DfException {
        // The other flag is ignored, so no resource fork file is ever written. In DFC, passing
        // true fetches that fork.
        byte[] data = ContentStore.read(this, format, pageNumber);
        try {
            Files.write(Paths.get(fileName), data);
        } catch (IOException e) {
            throw new DfException("[DM_API_E_FILE]error:  \"Cannot write file " + fileName + ": " + e + "\"", e);
        }
        return fileName;
    }

    public void removeContent(int pageNumber) throws DfException {
        ContentStore.remove(this, pageNumber, null, true);
    }

    public void addRendition(String fileName, String format) throws DfException {
        ContentStore.write(this, readFile(fileName), format, 0, true);
    }

    public void removeRendition(String format) throws DfException {
        ContentStore.remove(this, 0, format, false);
    }

    public IDfCollection getRenditions(String attrNames) throws DfException {
        return ContentStore.renditions(this, attrNames);
    }

    public boolean isVirtualDocument() throws DfException {
        return getBoolean("r_is_virtual_doc");
    }

    public IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) throws DfException {
        // Both arguments are ignored and nothing is assembled here. DFC uses the late-binding
        // label and the follow-root-assembly flag to choose which component versions to assemble.
        return new VirtualDocument(this);
    }
}
