/*
 * Runs FileCompare as a separate JVM in a temporary directory holding small source trees, then
 * checks the log it writes: the section header, a subfolder line, the verdicts and the totals. The
 * files are laid out so that each case occurs: equal, changed in place, moved with the same
 * content, differing in both path and content, and absent. One further file, notes.txt, is
 * expected to stay out of the comparison.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program FileCompare, run from its main in a directory laid out as its fields name the trees. */
public class FileCompareTest {
    /**
     * A fresh folder for each test, deleted afterwards, so runs never see each other's trees or
     * logs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private void write(String path, String text) throws Exception {
        // Where "/" is the separator, each backslashed prefix such as the ORD webtop one is a
        // single directory name under the temporary root.
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The Windows paths of its fields are names with backslashes in the working directory. */
    @Test
    public void comparesTrees() throws Exception {
        write("C:\\Projects\\ORD\\webtop\\weblibrary\\/same.jsp", "same");
        write("C:\\Projects\\WEB_LIBRARY\\webtop\\weblibrary\\/same.jsp", "same");
        write("C:\\Projects\\ORD\\webtop\\weblibrary\\/sub/changed.xml", "changed");
        write("C:\\Projects\\WEB_LIBRARY\\webtop\\weblibrary\\/sub/changed.xml", "chg");
        write("C:\\Projects\\ORD\\webtop\\weblibrary\\/moved.js", "moved");
        write("C:\\Projects\\WEB_LIBRARY\\/other/moved.js", "moved");
        write("C:\\Projects\\ORD\\webtop\\weblibrary\\/notes.txt", "not compared");
        write("C:\\Projects\\ORD\\src\\ru\\documentum\\weblibrary\\/A.java", "lnhb");
        write("C:\\Projects\\LNHB_WEBOFFICE\\src\\ru\\documentum\\weblibrary\\/A.java", "lnhb");
        write("C:\\Projects\\ORD\\src\\ru\\documentum\\weblibrary\\/B.java", "lnhb");
        write("C:\\Projects\\LNHB_WEBOFFICE\\/x/B.java", "other size");
        write("C:\\Projects\\ORD\\src\\ru\\documentum\\weblibrary\\/Gone.properties", "gone");

        // The directory or jar FileCompare was loaded from, used as the child's classpath.
        String classes = new File(FileCompare.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The child's default charset is UTF-8, the charset the log is decoded with below. Its
        // working directory is the temporary root, so the program's relative Windows-style paths
        // land in the trees written above; inheritIO passes its output to the test's console.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", classes, FileCompare.class.getName()).directory(temp.getRoot()).inheritIO().start();
        // A non-zero exit status fails the test before the log is read.
        assertEquals(0, process.waitFor());

        String log = new String(Files.readAllBytes(new File(temp.getRoot(), "C:\\log\\search.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith("=====C:\\Projects\\ORD\\webtop\\weblibrary\\=====\n"));
        assertTrue(log, log.contains("|---sub\n"));
        assertTrue(log, log.contains("changed.xml  - нашли в [C:\\Projects\\WEB_LIBRARY\\] путь совпадает, но имеются отличия"));
        assertTrue(log, log.contains(" - C:\\Projects\\WEB_LIBRARY\\/other/moved.js\n"));
        assertTrue(log, log.contains("Gone.properties  - ОТСУТСТВУЕТ!"));
        assertTrue(log, log.contains("Полностью совпадающих файлов (вкл. путь): 1\n"));
        assertTrue(log, log.contains("НЕодинаковым содержанием и с НЕсовп. путем: 1\n"));
        assertTrue(log, log.contains("Отсутствующих файлов в LIBRARY и LNHB :1\n"));
        // Six files are counted, and notes.txt is not among them.
        assertTrue(log, log.endsWith("ИТОГО проверено: 6\n"));
        assertFalse(log.contains("notes.txt"));
    }
}
