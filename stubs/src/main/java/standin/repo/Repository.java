/*
 * Stand-in for the repository server (the Content Server): one small in-memory repository per
 * docbase name, seeded with built-in types and formats, then with the schemas on the class path.
 * Not the real product.
 */
package standin.repo;

import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Repository {
    /** The schema files that are installed, in this order, into every new repository. */
    static final String[] SCHEMAS = { "standin/repo/seed.dql", "ru/seldevia/schema.dql" };
    public static final String INSTALL_OWNER = "dmadmin";
    public static final String NULL_ID = "0000000000000000";

    private static final Map<String, Repository> repositories = new HashMap<String, Repository>();

    public final String name;
    public final String docbaseId;
    public final Map<String, TypeDef> types = new LinkedHashMap<String, TypeDef>();
    public final Map<String, Map<String, List<Object>>> objects = new LinkedHashMap<String, Map<String, List<Object>>>();
    private long nextId = 1;
    public final File storeDir;

    public static synchronized Repository get(String docbaseName) throws DfException {
        Repository repository = repositories.get(docbaseName);
        if (repository == null) {
            repository = new Repository(docbaseName, String.format("%06x", repositories.size() + 1));
            repositories.put(docbaseName, repository);
            repository.install();
        }
        return repository;
    }

    public static synchronized Repository byDocbaseId(String docbaseId) {
        for (Repository r : repositories.values()) {
            if (r.docbaseId.equalsIgnoreCase(docbaseId)) return r;
        }
        return null;
    }

    private Repository(String name, String docbaseId) {
        this.name = name;
        this.docbaseId = docbaseId;
        String root = System.getProperty("standin.filestore");
        try {
            storeDir = root != null ? new File(root, name) : Files.createTempDirectory("standin-" + name).toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        storeDir.mkdirs();
    }

    private void install() throws DfException {
        Session admin = new Session(this, INSTALL_OWNER, null);
        for (String schema : SCHEMAS) {
            InputStream in = Repository.class.getClassLoader().getResourceAsStream(schema);
            if (in == null) continue;
            try {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Statements end with a line that holds "go", as in a script for the query tool.
                for (String statement : text.split("(?m)^\\s*go\\s*$")) {
                    String dql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
                    if (dql.length() > 0) Dql.execute(admin, dql).close();
                }
            } catch (IOException e) {
                throw new DfException(e);
            }
        }
        ContentStore.install(this);
    }

    public TypeDef type(String typeName) throws DfException {
        TypeDef t = typeName == null ? null : types.get(typeName.toLowerCase());
        if (t == null) throw new DfException("[DM_API_E_EXIST]error:  \"Type " + typeName + " does not exist.\"");
        return t;
    }

    public TypeDef findType(String typeName) {
        return typeName == null ? null : types.get(typeName.toLowerCase());
    }

    public synchronized String newId(TypeDef type) {
        String tag = type.isA("dm_cabinet") ? "0c" : type.isA("dm_folder") ? "0b" : type.isA("dm_document") ? "09"
                : type.isA("dm_sysobject") ? "08" : type.isA("dm_user") ? "11" : type.isA("dm_group") ? "12"
                : type.isA("dmr_content") ? "06" : "00";
        return tag + docbaseId + String.format("%08x", nextId++);
    }

    /** The values of a new object of the type: every attribute at its default. */
    public static Map<String, List<Object>> defaults(TypeDef type) {
        Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
        for (AttrDef a : type.attrs()) {
            List<Object> list = new ArrayList<Object>();
            if (!a.repeating) list.add(defaultValue(a.dataType));
            values.put(a.name, list);
        }
        return values;
    }

    public static Object defaultValue(int dataType) {
        switch (dataType) {
        case IDfType.DF_BOOLEAN: return Boolean.FALSE;
        case IDfType.DF_INTEGER: return Integer.valueOf(0);
        case IDfType.DF_ID: return NULL_ID;
        case IDfType.DF_DOUBLE: return Double.valueOf(0);
        case IDfType.DF_TIME: return null;
        default: return "";
        }
    }

    /** Ids of the stored objects of the type or of its subtypes. */
    public List<String> idsOf(String typeName) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Map<String, List<Object>>> e : objects.entrySet()) {
            TypeDef t = findType(single(e.getValue(), "r_object_type"));
            if (t != null && t.isA(typeName)) ids.add(e.getKey());
        }
        return ids;
    }

    public static String single(Map<String, List<Object>> values, String attr) {
        List<Object> list = values.get(attr);
        return list == null || list.isEmpty() || list.get(0) == null ? null : list.get(0).toString();
    }

    /** A copy deep enough that changes to the copy leave the original as it is. */
    public static Map<String, List<Object>> copy(Map<String, List<Object>> values) {
        Map<String, List<Object>> copy = new LinkedHashMap<String, List<Object>>();
        for (Map.Entry<String, List<Object>> e : values.entrySet()) copy.put(e.getKey(), new ArrayList<Object>(e.getValue()));
        return copy;
    }

    /** The paths of a folder whose values are given: its cabinet's name, or each parent's paths and its name. */
    public List<String> folderPaths(Map<String, List<Object>> folder) {
        List<String> paths = new ArrayList<String>();
        String name = single(folder, "object_name");
        List<Object> parents = folder.get("i_folder_id");
        if (parents.isEmpty()) paths.add("/" + name);
        for (Object parentId : parents) {
            Map<String, List<Object>> parent = objects.get(String.valueOf(parentId));
            if (parent != null) {
                for (String parentPath : folderPaths(parent)) paths.add(parentPath + "/" + name);
            }
        }
        return paths;
    }

    /** Sets r_folder_path of every folder anew, after a folder was renamed, moved or made. */
    public void refreshFolderPaths() {
        for (String id : idsOf("dm_folder")) {
            Map<String, List<Object>> folder = objects.get(id);
            folder.put("r_folder_path", new ArrayList<Object>(folderPaths(folder)));
        }
    }

    public String folderIdByPath(String path) {
        for (String id : idsOf("dm_folder")) {
            if (objects.get(id).get("r_folder_path").contains(path)) return id;
        }
        return null;
    }

    public static Date now() {
        return new Date();
    }
}
