package ru.seldevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfTypedObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Content kept in the file store: configuration documents, renditions, the store check. */
public class ContentTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("content_test");
    }

    private static String tempFile(String text) throws Exception {
        File file = File.createTempFile("content_test", ".tmp");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static IDfSysObject newDocument(String type, String name, String format, String text) throws Exception {
        IDfSysObject doc = (IDfSysObject) session.newObject(type);
        doc.setObjectName(name);
        doc.setContentType(format);
        if (text != null) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(text.getBytes(StandardCharsets.UTF_8));
            doc.setContent(content);
        }
        doc.save();
        return doc;
    }

    private static String primaryText(IDfSysObject doc) throws Exception {
        return new String(doc.getContent().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Values read from an XML document kept in /System/Config. */
    @Test
    public void configFromRepository() throws Exception {
        IDfSysObject config = (IDfSysObject) session.newObject("dm_document");
        config.setObjectName("app_config");
        config.link("/System/Config");
        config.setContentType("xml");
        config.setFile(tempFile("<root><timeout>30</timeout>"
                + "<document type=\"dm_document\"><folder>/docs</folder></document>"
                + "<document type=\"dm_sysobject\"><folder>/sys</folder><format>pdf</format></document></root>"));
        config.save();
        IDfPersistentObject doc = session.newObject("dm_document");
        IDfPersistentObject form = session.newObject("dm_xfm_form");

        assertNotNull(ConfigUtils.getConfig("app_config", session));
        assertNull(ConfigUtils.getConfig("missing_config", session));
        assertEquals("30", ConfigUtils.getConfigString("app_config", "timeout", session));
        assertEquals("60", ConfigUtils.getConfigString("app_config", "retries", "60", session));
        assertEquals("/docs", ConfigUtils.getConfigString("app_config", "folder", doc, session));
        // a type without a configuration of its own takes its supertype's
        assertEquals("/sys", ConfigUtils.getConfigString("app_config", "folder", form, "/none", session));
        assertEquals("/none", ConfigUtils.getConfigString("app_config", "format", doc, "/none", session));
        Hashtable<String, String> folders = ConfigUtils.selectConfigAttribute("app_config", "folder", session);
        assertEquals("/docs", folders.get("dm_document"));
        assertEquals("/sys", folders.get("dm_sysobject"));
        assertEquals("/docs", ConfigUtils.getConfigFromNode(ConfigUtils.getConfigNode("app_config", null, session), "folder"));
        assertEquals("pdf", ConfigUtils.getObjectConfig("app_config", form, session).getString("format"));
    }

    /** A rendition becomes the primary content and the old primary content a rendition. */
    @Test
    public void renditions() throws Exception {
        IDfSysObject doc = newDocument("dm_document", "rendition_doc", "crtext", "plain text");
        doc.addRendition(tempFile("%PDF"), "pdf");
        doc.save();
        assertEquals(Arrays.asList("crtext", "pdf"), RenditionUtils.getRenditionFormats(doc));
        assertTrue(RenditionUtils.isRenditionExists(doc, "pdf"));
        assertFalse(RenditionUtils.isRenditionExists(doc, "msw8"));
        assertFalse(RenditionUtils.isRenditionExist(doc, "msw8"));

        assertFalse(RenditionUtils.interchangeContentAndRendition(doc, "msw8"));
        assertTrue(RenditionUtils.interchangeContentAndRendition(doc, "pdf"));
        assertEquals("pdf", doc.getContentType());
        assertEquals("%PDF", primaryText(doc));
        assertEquals(2, RenditionUtils.getRenditionsCount(doc));
        String text = RenditionUtils.getTempFile("txt");
        assertEquals("plain text", new String(Files.readAllBytes(new File(doc.getFileEx(text, "crtext", 0, false)).toPath()), StandardCharsets.UTF_8));
        RenditionUtils.deleteTempFile(text);

        String word = tempFile("word");
        RenditionUtils.setNewContent(doc, word, "msw8");
        assertFalse(new File(word).exists());
        IDfSysObject stored = (IDfSysObject) session.getObject(doc.getObjectId());
        assertEquals("word", primaryText(stored));
        assertEquals(new HashSet<String>(Arrays.asList("msw8", "pdf", "crtext")), new HashSet<Object>(RenditionUtils.getRenditionFormats(stored)));
        assertTrue(RenditionUtils.areAllObjectHaveSuchRenditionFormat(Arrays.asList(doc.getObjectId().getId()), "pdf", session));
    }

    /** The store check reports a removed file and a file of another size, not intact ones. */
    @Test
    public void contentFileCheck() throws Exception {
        IDfSysObject removed = newDocument("dm_document", "store_removed", "crtext", "12345");
        IDfSysObject resized = newDocument("dm_document", "store_resized", "crtext", "12345");
        newDocument("dm_document", "store_intact", "crtext", "12345");
        IDfSysObject otherType = newDocument("dm_xfm_form", "store_other", "crtext", "12345");
        ContentFileHelper helper = new ContentFileHelper(session);
        String removedPath = filePath(helper, removed);
        String resizedPath = filePath(helper, resized);
        assertTrue(new File(removedPath).delete());
        Files.write(new File(resizedPath).toPath(), "123".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(filePath(helper, otherType)).delete());
        assertEquals("12" + File.separator + "34" + File.separator + "3", helper.getFilePath(0x12343));

        File out = File.createTempFile("content_check", ".txt");
        out.deleteOnExit();
        helper.setOutputFile(out.getPath());
        helper.setCheckExists(true);
        helper.setCheckSize(true);
        helper.setLogDelta(100);
        helper.addCheckType("dm_document");
        helper.checkFiles();
        assertArrayEquals(new String[] {
                removed.getString("i_contents_id") + "=" + removed.getObjectId() + "=" + removedPath,
                resized.getString("i_contents_id") + "=" + resized.getObjectId() + "=" + resizedPath + "=FILE SIZE DIFFERENCE, in database 5, file 3" },
                Files.readAllLines(out.toPath()).toArray());
        helper.process();
        final int[] rows = new int[1];
        helper.setMaxSize(2);
        helper.process(new IQueryProcessor() {
            public boolean process(IDfTypedObject obj) {
                return ++rows[0] > 0;
            }
        });
        assertEquals(2, rows[0]);
    }

    private static String filePath(ContentFileHelper helper, IDfSysObject doc) throws Exception {
        IDfPersistentObject content = session.getObject(doc.getId("i_contents_id"));
        return helper.getFilePath(content.getObjectId(), content.getInt("data_ticket"), content.getId("storage_id"));
    }
}
