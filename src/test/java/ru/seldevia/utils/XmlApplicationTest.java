package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** XML applications installed under /System/Applications. */
public class XmlApplicationTest {

    private static String content(IDfSession session, String qualification) throws Exception {
        IDfSysObject obj = (IDfSysObject) session.getObjectByQualification(qualification);
        return new String(obj.getContent().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** An application installed from files is replaced by one of the same name installed from streams. */
    @Test
    public void replaceApplication() throws Exception {
        IDfSession session = TestSessions.open("xml_application_test");
        File config = File.createTempFile("app_config", ".xml");
        File sample = File.createTempFile("app_sample", ".xml");
        config.deleteOnExit();
        sample.deleteOnExit();
        Files.write(config.toPath(), "<application version=\"1\"/>".getBytes(StandardCharsets.UTF_8));
        Files.write(sample.toPath(), "<sample/>".getBytes(StandardCharsets.UTF_8));
        XmlApplicationUtils utils = new XmlApplicationUtils();
        utils.createXmlApplication("xml_app", config.getPath(), sample.getPath(), session);
        IDfFolder first = session.getFolderByPath("/System/Applications/xml_app");
        assertEquals("dm_xml_application", first.getTypeName());
        assertEquals("<application version=\"1\"/>", content(session, "dm_xml_config where object_name='xml_app'"));
        assertEquals("xml", ((IDfSysObject) session.getObjectByQualification("dm_xml_config where object_name='xml_app'")).getContentType());
        String query = "select object_name from dm_sysobject where FOLDER('/System/Applications/xml_app')";
        assertEquals(Arrays.asList("xml_app", "Application Support Documents", "XML Sample Documents"),
                QueryUtils.performStringQuery(query, session));
        assertEquals(Arrays.asList("xml_app_sample"), QueryUtils.performStringQuery(
                "select object_name from dm_document where FOLDER('/System/Applications/xml_app/XML Sample Documents')", session));

        utils.createXmlApplication("xml_app", new ByteArrayInputStream("<application version=\"2\"/>".getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream("<sample/>".getBytes(StandardCharsets.UTF_8)), session);
        IDfFolder second = session.getFolderByPath("/System/Applications/xml_app");
        assertNotEquals(first.getObjectId(), second.getObjectId());
        assertEquals(Arrays.asList(second.getObjectId().getId()), QueryUtils.performStringQuery("select r_object_id from dm_xml_application where object_name = 'xml_app'", session));
        assertEquals(1, QueryUtils.performStringQuery("select r_object_id from dm_xml_config where object_name = 'xml_app'", session).size());
        assertEquals("<application version=\"2\"/>", content(session, "dm_xml_config where object_name='xml_app'"));
        assertEquals(3, QueryUtils.performStringQuery(query, session).size());
    }
}
