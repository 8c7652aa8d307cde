package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** XML files and XPath, XForm field values, configuration from a document. */
public class XmlUtilsTest {
    private static final String CONFIG = "<root><option>global</option>"
            + "<document type=\"dm_document\"><folder>/Docs</folder><format>msw8</format></document>"
            + "<document type=\"ddt_card\"><folder>/Cards</folder><nested><x/></nested></document>"
            + "<document><folder>/NoType</folder></document></root>";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** A file and a stream read, then XPath values, nodes and lists; DOM paths and output. */
    @Test
    public void xmlFilesAndXPath() throws Exception {
        File file = temp.newFile("config.xml");
        Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        XmlConfig config = new XmlConfig();
        config.init(file.getPath());
        assertFalse(config.documentIsNull());
        assertEquals("/Cards", config.getXPathValue("/root/document[@type='ddt_card']/folder"));
        assertEquals("folder", config.getXPathNode("//folder").getNodeName());
        assertEquals(3, config.getXPathList("//folder").getLength());
        assertEquals("", config.getXPathValue("/root/none"));

        config.init(new ByteArrayInputStream("<a><b>1</b><b>2</b></a>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, config.getXPathList("/a/b").getLength());
        config.init(new ByteArrayInputStream("<a>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(config.documentIsNull());

        Document doc = parse(CONFIG);
        XPathUtils xpath = new XPathUtils();
        assertEquals("msw8", xpath.getXPathString("//format", doc));
        assertEquals("format", xpath.getXPathNode("//format", doc).getNodeName());
        assertEquals(3, xpath.getXPathNodeList("//document", doc).getLength());
        Node card = xpath.getXPathNode("/root/document[2]", doc);
        assertEquals(1, xpath.getXPathNodeList("folder", card).getLength());

        // Names match case-insensitively; a missing child gives the attribute of that name.
        assertEquals("ddt_card", Utils.getNodeValue(card, "Document/type"));
        assertEquals("/Cards", Utils.getNodeValue(card, "document/folder/#text"));
        assertEquals("", Utils.getNodeValue(card, "other/folder"));
        assertEquals("x", Utils.getNode(card, "document/nested/x").getNodeName());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.outXML(xpath.getXPathNode("/root/document[1]", doc), 0, new PrintStream(out, true, "UTF-8"));
        assertEquals("<document type=\"dm_document\">\n    <folder>\n        <#text>\n            /Docs\n"
                + "        </#text>\n    </folder>\n    <format>\n        <#text>\n            msw8\n"
                + "        </#text>\n    </format>\n</document>\n", out.toString("UTF-8").replace("\r", ""));
    }

    /** Field values of an XForm instance read and written through JXPath. */
    @Test
    public void xformFields() throws Exception {
        Document doc = parse("<form><name>old</name><group><code>7</code></group><item>first</item></form>");
        XFormsDocumentHelper helper = new XFormsDocumentHelper(doc);
        assertEquals("7", helper.getAttributeValue("group/code"));
        assertEquals("new", helper.setAttributeValue("name", "new"));
        assertEquals("new", helper.getAttributeValue("name"));
        assertEquals("null", helper.getAttributeValue("missing", false));
        assertEquals("v", helper.setAttributeValueNoRequired("missing", "v"));

        helper.setAttributeValues("item", Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "firstb"), helper.getAttributeValues("item"));
    }

    /** The document tag of a type, its options, and one option over all types. */
    @Test
    public void configFromDocument() throws Exception {
        Document doc = parse(CONFIG);
        Node card = ConfigUtils.getConfigForType("DDT_CARD", doc);
        assertEquals("/Cards", ConfigUtils.getConfigFromNode(card, "Folder"));
        assertNull(ConfigUtils.getConfigFromNode(card, "nested"));
        assertNull(ConfigUtils.getConfigForType("ddt_other", doc));

        Hashtable<String, String> folders = ConfigUtils.selectConfigAttributeFromDocument(doc, "folder");
        assertEquals(2, folders.size());
        assertEquals("/Docs", folders.get("dm_document"));
        assertEquals(1, ConfigUtils.selectConfigAttributeFromDocument(doc, "format").size());

        // Without an object the dm_document configuration is taken.
        ConfigUtils.ObjectConfig config = ConfigUtils.getObjectConfig(doc, null, null);
        assertEquals("msw8", config.getString("format"));
        assertEquals("none", config.getString("filename", "none"));
    }
}
