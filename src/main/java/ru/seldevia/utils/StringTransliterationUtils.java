/*
 * Turns text into a lowercase Latin form: a static block fills two parallel lists with 33 Cyrillic
 * letters and their Latin spellings, and transliterateString lowers the input, swaps each letter
 * for the spelling at the same index, then drops or underscores some punctuation.
 */
package ru.seldevia.utils;

import java.util.ArrayList;
import java.util.List;

public class StringTransliterationUtils {
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Entry i pairs with entry i of ms_Eng, so both lists must grow in step.
     */
    private static List ms_Rus = null;

    private static List ms_Eng = null;

    static {
        final int sz = 33;
        ms_Rus = new ArrayList(sz);
        ms_Eng = new ArrayList(sz);

        ms_Rus.add("а");
        ms_Eng.add("a");

        ms_Rus.add("б");
        ms_Eng.add("b");

        ms_Rus.add("в");
        ms_Eng.add("v");

        ms_Rus.add("г");
        ms_Eng.add("g");

        ms_Rus.add("д");
        ms_Eng.add("d");

        ms_Rus.add("е");
        ms_Eng.add("e");

        ms_Rus.add("ё");
        ms_Eng.add("yo");

        ms_Rus.add("ж");
        ms_Eng.add("zh");

        ms_Rus.add("з");
        ms_Eng.add("z");

        ms_Rus.add("и");
        ms_Eng.add("i");

        ms_Rus.add("й");
        ms_Eng.add("y");

        ms_Rus.add("к");
        ms_Eng.add("k");

        ms_Rus.add("л");
        ms_Eng.add("l");

        ms_Rus.add("м");
        ms_Eng.add("m");

        ms_Rus.add("н");
        ms_Eng.add("n");

        ms_Rus.add("о");
        ms_Eng.add("o");

        ms_Rus.add("п");
        ms_Eng.add("p");

        ms_Rus.add("р");
        ms_Eng.add("r");

        ms_Rus.add("с");
        ms_Eng.add("s");

        ms_Rus.add("т");
        ms_Eng.add("t");

        ms_Rus.add("у");
        ms_Eng.add("u");

        ms_Rus.add("ф");
        ms_Eng.add("f");

        ms_Rus.add("х");
        ms_Eng.add("kh");

        ms_Rus.add("ц");
        ms_Eng.add("ts");

        ms_Rus.add("ч");
        ms_Eng.add("ch");

        ms_Rus.add("ш");
        ms_Eng.add("sh");

        ms_Rus.add("щ");
        ms_Eng.add("sch");

        ms_Rus.add("ь");
        ms_Eng.add("");

        ms_Rus.add("ы");
        ms_Eng.add("y");

        ms_Rus.add("ъ");
        ms_Eng.add("");

        ms_Rus.add("э");
        ms_Eng.add("e");

        ms_Rus.add("ю");
        ms_Eng.add("yu");

        ms_Rus.add("я");
        ms_Eng.add("ya");
    }

    public static String transliterateString(String p_Str) {
        // Lowering first lets the table hold only lowercase letters; a null argument throws
        // NullPointerException here.
        String result = p_Str.toLowerCase();

        for (int i = 0; i < ms_Rus.size(); i++) {
            // Each pattern is one Cyrillic letter with no regex metacharacters, so this acts as a
            // plain replace; soft and hard signs map to empty strings and vanish. Example: "Щука"
            // becomes "щука" and then "schuka".
            result = result.replaceAll((String) ms_Rus.get(i), (String) ms_Eng.get(i));
        }

        // Spaces and digits stay, so "щука, 2" ends as "schuka 2".
        result = result.replaceAll(",", "");
        result = result.replaceAll("\\(", "");
        result = result.replaceAll("\\)", "");
        result = result.replaceAll("'", "");
        result = result.replaceAll("&", "");
        result = result.replaceAll("%", "");
        result = result.replaceAll("\\.", "_");
        result = result.replaceAll("/", "_");
        // Four backslashes form a regex that matches one backslash.
        result = result.replaceAll("\\\\", "_");
        result = result.replaceAll("\"", "_");

        return result;
    }
}
