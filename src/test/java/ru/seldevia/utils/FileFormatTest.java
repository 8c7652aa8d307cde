package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The repository format of a local file. */
public class FileFormatTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("file_format_test");
        // a format whose extension is kept in upper case: the recognizer does not suggest it
        IDfPersistentObject format = session.newObject("dm_format");
        format.setString("name", "upper_case_format");
        format.setString("dos_extension", "UPX");
        format.save();
    }

    /** The recognizer's suggestion for a local file. */
    @Test
    public void recognizedFormat() throws Exception {
        File file = File.createTempFile("recognized", ".pdf");
        file.deleteOnExit();
        assertEquals("pdf", DocbaseUtils.getFileContentType(file.getPath(), session));
        assertEquals(Arrays.asList("pdf"), DocbaseUtils.getFileContentTypes(file.getPath(), session));
        assertEquals("pdf", Utils.getFileContentType(file.getPath(), session));
        assertEquals(Arrays.asList("pdf"), Utils.getFileContentTypes(file.getPath(), session));
    }

    /** Without a suggestion, dm_format by extension: DocbaseUtils and the list ignore case, Utils.getFileContentType does not. */
    @Test
    public void formatByExtension() throws Exception {
        assertEquals("upper_case_format", DocbaseUtils.getFileContentType("/tmp/sample.upx", session));
        assertEquals(Arrays.asList("upper_case_format"), DocbaseUtils.getFileContentTypes("/tmp/sample.upx", session));
        assertEquals(Arrays.asList("upper_case_format"), Utils.getFileContentTypes("/tmp/sample.upx", session));
        assertEquals("upper_case_format", Utils.getFileContentType("/tmp/sample.UPX", session));
        assertEquals("unknown", Utils.getFileContentType("/tmp/sample.upx", session));
    }

    /** A file with no extension, or one no format has, is of format "unknown". */
    @Test
    public void unknownFormat() throws Exception {
        for (String path : new String[] { "/tmp/readme", "/tmp/sample.none" }) {
            assertEquals("unknown", DocbaseUtils.getFileContentType(path, session));
            assertEquals(Arrays.asList("unknown"), DocbaseUtils.getFileContentTypes(path, session));
            assertEquals("unknown", Utils.getFileContentType(path, session));
            assertEquals(Arrays.asList("unknown"), Utils.getFileContentTypes(path, session));
        }
    }
}
