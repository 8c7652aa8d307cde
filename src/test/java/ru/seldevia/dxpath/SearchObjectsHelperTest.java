package ru.seldevia.dxpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;

import java.util.Collections;

import ru.seldevia.utils.TestSessions;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seldevia.utils.FolderUtils;

/** XPath over the folder tree: children by type, mode_* keys, variables and the search: functions. */
public class SearchObjectsHelperTest {
    private static IDfSession session;
    private static SearchObjectsHelper helper;
    private static IDfSysObject root;
    private static IDfSysObject deep;
    private static IDfSysObject top;

    private static IDfSysObject newDocument(String name, String title, String path) throws Exception {
        IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
        doc.setObjectName(name);
        doc.setString("title", title);
        doc.link(path);
        doc.save();
        return doc;
    }

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("search_objects_test");
        helper = new SearchObjectsHelper(session);
        FolderUtils.createFolderStructure(session, "/Search/Root/Sub");
        root = session.getFolderByPath("/Search/Root");
        deep = newDocument("Deep", "deep title", "/Search/Root/Sub");
        top = newDocument("Top", "top title", "/Search/Root");
        top.setString("subject", deep.getObjectId().getId());
        top.save();
    }

    @Test
    public void b16FindsAnAttributeDownTheTree() throws Exception {
        assertEquals("deep title", helper.search(root, "dm_folder[object_name='Sub']/dm_document/title"));
    }

    @Test
    public void modeKeys() throws Exception {
        assertNull(helper.search(root, "dm_document[object_name='Deep']/title"));
        assertEquals("deep title", helper.search(root, "mode_descend/dm_document[object_name='Deep']/title"));
        SearchObjectsHelper.ObjectAttributeDescriptor d = (SearchObjectsHelper.ObjectAttributeDescriptor) helper.search(root, "dm_document/mode_description/title");
        assertEquals("title", d.getAttrName());
        assertEquals("top title", d.getAttrValue());
        assertEquals(top.getObjectId(), d.getObjectId());
        assertEquals("", helper.search(root, "dm_document/mode_description/no_such_attr"));
        assertTrue(helper.search(root, "mode_null") instanceof SearchObjectsHelper.NullNode);
    }

    @Test
    public void variablesFromTheMapThenFromTheObject() throws Exception {
        assertEquals("deep title", helper.search(root, "mode_descend/dm_document[object_name=$name]/title",
                Collections.singletonMap("name", "Deep"), null));
        assertEquals("top title", helper.search(root, "mode_descend/dm_document[object_name=$object_name]/title", null, top));
        assertEquals("deep title", helper.search(root, "mode_descend/dm_document[object_name=$object_name]/title",
                Collections.singletonMap("object_name", "Deep"), top));
    }

    @Test
    public void queryFindsOrCreatesAndSwitchesTheNode() throws Exception {
        String path = ".[search:query(., \"dm_document where object_name='Made'\", 'dm_document', 'object_name=Made;title=made title;x')]/title";
        assertEquals("made title", helper.search(root, path));
        IDfSysObject made = (IDfSysObject) session.getObjectByQualification("dm_document where object_name='Made'");
        made.setString("title", "changed");
        made.save();
        assertEquals("changed", helper.search(root, path));
    }

    @Test
    public void getStringReadsAnotherObject() throws Exception {
        assertEquals("deep title", helper.search(root, "search:getString(., '" + deep.getObjectId().getId() + "', 'title')"));
        assertEquals("", helper.search(root, "search:getString(., 'not an id', 'title')"));
    }

    @Test
    public void requestTBOChildNodeOnAChild() throws Exception {
        assertEquals("Deep", helper.search(root, "dm_document[search:requestTBOChildNode(., 'getString', 'subject')]/object_name"));
    }
}
