/* Stand-in for the repository server: content files of sysobjects in a file store on disk. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.common.DfException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each content is a dmr_content object (parent_id, page, rendition 0 for the primary content, 1 for
 * a rendition, full_format, full_content_size) whose file lies in the file store's location: the
 * data ticket's hex digits, one directory per leading pair, the rest as the file name.
 */
public class ContentStore {

    /** Points the seeded locations that have no directory yet at the repository's store directory. */
    static void install(Repository repository) {
        for (String id : repository.idsOf("dm_location")) {
            List<Object> path = repository.objects.get(id).get("file_system_path");
            if (String.valueOf(path.get(0)).length() == 0) path.set(0, repository.storeDir.getPath());
        }
    }

    /** The path of the content's file in the store, answered by EXECUTE GET_PATH. */
    public static String getPath(Session session, String contentId, String storeName) throws DfException {
        Repository repository = session.repository;
        Map<String, List<Object>> content = repository.objects.get(contentId);
        if (content == null || !repository.type(Repository.single(content, "r_object_type")).isA("dmr_content")) {
            throw new DfException("[DM_CONTENT_E_NOT_FOUND]error:  \"Content " + contentId + " does not exist.\"");
        }
        for (String id : repository.idsOf("dm_filestore")) {
            if (Repository.single(repository.objects.get(id), "name").equals(storeName)) return file(repository, id, content).getPath();
        }
        throw new DfException("[DM_STORAGE_E_NOT_FOUND]error:  \"Store " + storeName + " does not exist.\"");
    }

    private static File file(Repository repository, String storeId, Map<String, List<Object>> content) throws DfException {
        String root = Repository.single(repository.objects.get(storeId), "root");
        for (String id : repository.idsOf("dm_location")) {
            Map<String, List<Object>> location = repository.objects.get(id);
            if (Repository.single(location, "object_name").equals(root)) {
                return new File(Repository.single(location, "file_system_path"), relativePath((Integer) content.get("data_ticket").get(0)));
            }
        }
        throw new DfException("[DM_STORAGE_E_NO_LOCATION]error:  \"Location " + root + " does not exist.\"");
    }

    private static String relativePath(int dataTicket) {
        String hex = Integer.toHexString(dataTicket);
        StringBuilder path = new StringBuilder();
        for (; hex.length() > 2; hex = hex.substring(2)) path.append(hex, 0, 2).append(File.separator);
        return path.append(hex).toString();
    }

    /** The contents of the object, primary ones and renditions, of every page. */
    static List<Map<String, List<Object>>> contents(SysObject object) {
        List<Map<String, List<Object>>> result = new ArrayList<Map<String, List<Object>>>();
        for (String id : object.repository().idsOf("dmr_content")) {
            Map<String, List<Object>> content = object.repository().objects.get(id);
            if (content.get("parent_id").contains(object.id())) result.add(content);
        }
        return result;
    }

    private static int intValue(Map<String, List<Object>> content, String attr) {
        return (Integer) content.get(attr).get(0);
    }

    /** The content of the page in the format (the primary content when the format is empty). */
    static byte[] read(SysObject object, String format, int page) throws DfException {
        for (Map<String, List<Object>> content : contents(object)) {
            boolean matches = format == null || format.length() == 0 ? intValue(content, "rendition") == 0
                    : format.equals(Repository.single(content, "full_format"));
            if (matches && intValue(content, "page") == page) {
                try {
                    return Files.readAllBytes(file(object.repository(), Repository.single(content, "storage_id"), content).toPath());
                } catch (IOException e) {
                    throw new DfException("[DM_CONTENT_E_READ]error:  \"Cannot read content " + Repository.single(content, "r_object_id") + ": " + e + "\"", e);
                }
            }
        }
        throw new DfException("[DM_SYSOBJECT_E_NO_CONTENT]error:  \"Object " + object.id() + " has no content of format '" + format + "' on page " + page + ".\"");
    }

    /** Stores a new content of the object: a primary one replaces the page with its renditions, a rendition one of the same format. */
    static void write(SysObject object, byte[] data, String format, int page, boolean rendition) throws DfException {
        Repository repository = object.repository();
        synchronized (repository) {
            remove(object, page, rendition ? format : null, false);
            String storeId = repository.idsOf("dm_filestore").get(0);
            int ticket = Integer.MIN_VALUE;
            for (String id : repository.idsOf("dmr_content")) ticket = Math.max(ticket, intValue(repository.objects.get(id), "data_ticket"));
            PersistentObject content = (PersistentObject) object.session.newObject("dmr_content");
            content.appendString("parent_id", object.id());
            content.setInt("page", page);
            content.setInt("rendition", rendition ? 1 : 0);
            content.setString("full_format", format);
            content.setInt("data_ticket", ticket + 1);
            content.setString("storage_id", storeId);
            content.setDouble("full_content_size", data.length);
            File file = file(repository, storeId, content.values);
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data);
            } catch (IOException e) {
                throw new DfException("[DM_CONTENT_E_WRITE]error:  \"Cannot write " + file + ": " + e + "\"", e);
            }
            content.save();
            if (!rendition && page == 0) object.setString("a_content_type", format);
            object.setString("a_storage_type", Repository.single(repository.objects.get(storeId), "name"));
            refresh(object);
        }
    }

    /** Removes the page's contents, or only its rendition of the format; movePages moves the later pages down. */
    static void remove(SysObject object, int page, String renditionFormat, boolean movePages) throws DfException {
        Repository repository = object.repository();
        synchronized (repository) {
            for (Map<String, List<Object>> content : contents(object)) {
                int contentPage = intValue(content, "page");
                if (renditionFormat != null ? contentPage == page && intValue(content, "rendition") > 0
                        && renditionFormat.equals(Repository.single(content, "full_format")) : contentPage == page) {
                    object.session.store(Repository.single(content, "r_object_id"), null);
                    file(repository, Repository.single(content, "storage_id"), content).delete();
                } else if (movePages && contentPage > page) {
                    object.session.changing(Repository.single(content, "r_object_id"));
                    content.get("page").set(0, contentPage - 1);
                }
            }
            refresh(object);
        }
    }

    /** Sets the object's page count and the id and size of its first page from its contents. */
    private static void refresh(SysObject object) throws DfException {
        int pages = 0;
        object.setString("i_contents_id", Repository.NULL_ID);
        object.setInt("r_content_size", 0);
        for (Map<String, List<Object>> content : contents(object)) {
            if (intValue(content, "rendition") != 0) continue;
            pages = Math.max(pages, intValue(content, "page") + 1);
            if (intValue(content, "page") == 0) {
                object.setString("i_contents_id", Repository.single(content, "r_object_id"));
                object.setInt("r_content_size", ((Double) content.get("full_content_size").get(0)).intValue());
            }
        }
        object.setInt("r_page_cnt", pages);
    }

    /** The object's contents as rows of the named dmr_content attributes. */
    static IDfCollection renditions(SysObject object, String attrNames) throws DfException {
        TypeDef type = object.repository().type("dmr_content");
        List<AttrDef> columns = new ArrayList<AttrDef>();
        for (String name : attrNames.split(",")) {
            AttrDef a = type.attr(name.trim());
            if (a == null) throw new DfException("[DM_API_E_BADATTRNAME]error:  \"Bad attribute name '" + name.trim() + "' for dmr_content.\"");
            columns.add(a);
        }
        List<Map<String, List<Object>>> rows = new ArrayList<Map<String, List<Object>>>();
        for (Map<String, List<Object>> content : contents(object)) rows.add(Repository.copy(content));
        return new Collection(columns, rows);
    }
}
