/*
 * Checks the repository-free text helpers by feeding fixed inputs and comparing exact outputs, so
 * each assertion pins down one formatting, escaping or cutting rule. No session is opened; every
 * method under test works on plain strings, dates, ids or exceptions. The last test builds a
 * server-method EXECUTE statement step by step and compares the whole text, so every option and
 * argument added shows up in one expected string.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Transliteration, byte lengths, map text, literals and templates, server-method call text. */
public class TextUtilsTest {

    @Test
    public void transliteration() {
        // Parentheses are dropped and the dot becomes an underscore, with the result lower-cased.
        assertEquals("otchyot f_1", StringTransliterationUtils.transliterateString("Отчёт (ф.1)"));
        // Commas vanish, while both the slash and the backslash turn into underscores between
        // words.
        assertEquals("schuka yozhik_yula_kh", StringTransliterationUtils.transliterateString("Щука, Ёжик/Юла\\Х"));
        // Cyrillic letters that look like Latin ones become Latin, others stay.
        assertEquals("KOT y Accы", AttributeUtils.transliterateValue("КОТ у Ассы"));
    }

    /** Text cut to a UTF-8 byte length, never inside a character. */
    @Test
    public void byteLength() throws Exception {
        // 'a' takes one UTF-8 byte and each 'é' two, so 3 bytes hold "aé" and 5 bytes hold all
        // three characters.
        assertEquals("aé", AttributeUtils.checkStringLength("aéé", 3));
        assertEquals("aéé", AttributeUtils.checkStringLength("aéé", 5));
        // 'a' and 'b' take two bytes and '€' three, so with a limit of 4 the euro sign is left out
        // whole.
        assertEquals("ab", FolderNameHelper.checkStringLength("ab€", 4));
        // The slash becomes a backslash. Cutting to 5 bytes would leave a\b and two blanks, and
        // the expected name has no trailing blanks.
        assertEquals("a\\b", FolderNameHelper.checkObjectName("a/b  c", 5));
        // A name made only of blanks yields "-" rather than an empty name.
        assertEquals("-", FolderNameHelper.checkObjectName("   ", 5));
        // The leading blank and the slash are gone. 'я' takes two bytes, so the expected name is 1
        // + 121 × 2 = 243 bytes long.
        String name = NameUniquenessUtil.initObjectName(" a/" + String.join("", Collections.nCopies(200, "я")));
        assertEquals("a" + String.join("", Collections.nCopies(121, "я")), name);
    }

    /** A map as "k=v;" text and back, reserved characters escaped, as its main does. */
    @Test
    public void mapText() {
        Map<String, String> map = new HashMap<String, String>();
        // Each key or value holds one of the reserved characters =, ; or \, one of them at the
        // very end, so the round trip covers every escape.
        map.put("ke=y\\1", "val;1");
        map.put("ke;y2", "va=l2");
        map.put("ke\\y3", "va\\l3");
        map.put("key4\\", "val4\\");
        Map<String, String> result = new HashMap<String, String>();
        assertTrue(MapFormatterUtils.formatStringToMap(MapFormatterUtils.formatMapParametersToString(map), result));
        assertEquals(map, result);
        // Each reserved character gets a backslash before it, and every pair ends with ';', the
        // last one included.
        assertEquals("a\\=b=c\\;d;", MapFormatterUtils.formatMapParametersToString(Collections.singletonMap("a=b", "c;d")));
        result.clear();
        // The last pair is still read when the text has no closing ';'.
        MapFormatterUtils.formatStringToMap("a=1;b=2", result);
        assertEquals("2", result.get("b"));
        // Only checks that the demo entry point runs without throwing.
        MapFormatterUtils.main(new String[0]);
    }

    /** Templates and the DQL, LIKE and method literals. */
    @Test(timeout = 10000)
    public void literals() throws Exception {
        // Placeholders beyond the supplied arguments stay as written.
        assertEquals("a X b 5 c %s", Utils.format("a %s b %d c %s", new Object[] { "X", 5 }));
        // Every {VALUE} is replaced, and the single quote inside the literal is doubled.
        assertEquals("x='O''Neil' or y='O''Neil'",
                Utils.ConvertQuery("x='{VALUE}' or y='{VALUE}'", Utils.makeStringLiteral("O'Neil")));
        // The pattern is taken literally; as a regular expression, "." would match every
        // character.
        assertEquals("a..b..c", Utils.ReplaceAll("a.b.c", ".", ".."));
        // %, _ and the backslash itself each get a backslash in front.
        assertEquals("50\\%\\_a\\\\", Utils.makeLikeLiteral("50%_a\\"));
        String method = Utils.makeMethodLiteral("It's \"x\" \\");
        // A single quote is written as \a, a double quote as \q and a backslash as \\.
        assertEquals("It\\as \\qx\\q \\\\", method);
        assertEquals(method, MethodUtils.formatStringforMethodArguments("It's \"x\" \\"));
        assertEquals("It's \"x\" \\", Utils.decodeMethodLiteral(method));
        Date date = new Date(1334067345000L);
        assertEquals(date, Utils.decodeMethodDateLiteral(Utils.makeMethodLiteral(date)));
        // Leading digits are read and the rest of the text is ignored.
        assertEquals(12, Utils.StringToInt("12abc"));
        // Each value is quoted, with inner quotes doubled, and the values are joined by commas
        // without spaces.
        assertEquals("'a','O''b'", DqlUtils.makeINStatementFromList(Arrays.asList("a", "O'b")));
        assertEquals(Arrays.asList("a", "b"), ServiceUtils.parseResultList("a;b", ";"));
        // Null input gives an empty list, not an exception.
        assertTrue(ServiceUtils.parseResultList(null, ";").isEmpty());
        assertEquals("[java.io.IOException] disk full", LoggingUtils.getErrorMessage(new IOException("disk full")));
        // A null exception message is replaced by a fixed text after the class name.
        assertEquals("[java.io.IOException] Message of the exception object is null", Utils.getErrorMessage(new IOException()));
    }

    /** Ids and bad method literals. */
    @Test
    public void idsAndBadLiterals() {
        assertTrue(Utils.isId("0900000180000001"));
        assertFalse(Utils.isId("0000000000000000"));
        assertFalse(DocbaseUtils.isId("09000001"));
        // "zz" is not an id and the all-zero id is not accepted, so only the first entry survives.
        assertEquals(Arrays.asList(new DfId("0900000180000001")),
                DocbaseUtils.convertToListIds(new String[] { "0900000180000001", "zz", "0000000000000000" }));
        // A lone backslash at the end and an unknown escape letter must both be rejected with the
        // same message.
        for (String bad : new String[] { "a\\", "a\\x" }) {
            try {
                Utils.decodeMethodLiteral(bad);
                fail(bad);
            } catch (Exception e) {
                assertEquals("Invalid argument", e.getMessage());
            }
        }
    }

    /** The EXECUTE do_method text with options and every kind of argument. */
    @Test
    public void serverMethodText() throws Exception {
        ServerMethodQuery query = new ServerMethodQuery("mtd_X");
        query.appendParameter("i", 1);
        query.appendParameter("b", true);
        // A date argument is written as its milliseconds, here "1000".
        query.appendParameter("d", new java.sql.Date(1000));
        // For the DQL string the single quote is doubled and each double quote gets a backslash.
        query.appendParameter("s", "O'Neil \"q\"");
        // Null is written as "NULL", and the empty string on the next line as a single blank.
        query.appendParameter("n", (String) null);
        query.appendParameter("e", "");
        // A list or an int array repeats the flag once per element, giving -l "1" -l "2".
        query.appendParameters("l", Arrays.asList("1", "2"));
        query.appendParameters("k", new int[] { 3 });
        query.appendParameterList(Arrays.asList("p"), Arrays.asList("v"));
        try {
            // Two names with one value must raise DfException, and the expected text shows that no
            // x or y argument was added.
            query.appendParameterList(Arrays.asList("x", "y"), Arrays.asList("1"));
            fail("names and values of different lengths");
        } catch (DfException expected) {
        }
        query.setSaveResults(true);
        query.setRunAsServer(false);
        query.setLaunchDirect(true);
        query.setLaunchAsync(false);
        query.setTraceLaunch(true);
        query.setMethodTimeout(30);
        // Each flag set above appears after the method name. Every argument is followed by a
        // blank, so the ARGUMENTS text ends with one.
        assertEquals("EXECUTE do_method WITH method = 'mtd_X', SAVE_RESULTS=true, RUN_AS_SERVER=false, LAUNCH_DIRECT=true, "
                + "LAUNCH_ASYNC=false, TRACE_LAUNCH=true, TIME_OUT=30, ARGUMENTS = '-i \"1\" -b \"true\" -d \"1000\" "
                + "-s \"O''Neil \\\"q\\\"\" -n \"NULL\" -e \" \" -l \"1\" -l \"2\" -k \"3\" -p \"v\" '", query.buildQuery());
        // With no options and no arguments, only the method and an empty ARGUMENTS remain.
        assertEquals("EXECUTE do_method WITH method = 'm', ARGUMENTS = ''", new ServerMethodQuery("m").buildQuery());
    }
}
