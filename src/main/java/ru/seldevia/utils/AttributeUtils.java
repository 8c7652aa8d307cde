/*
 * Static string helpers for attribute values: swapping look-alike characters, trimming a string to
 * a UTF-8 byte budget, and setting an attribute after cutting the value to the attribute's allowed
 * length.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;

public class AttributeUtils {

    /**
     * Each char found in symbols is replaced by the char at the same index in replacements. Both
     * strings must keep the same length and order.
     */
    public static String transliterateValue(String value) {
        String symbols = "уКЕеНХхВАарОоСсМТ";
        String replacements = "yKEeHXxBAapOoCcMT";
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Characters missing from symbols keep their original value.
            int j = symbols.indexOf(c);
            if (j > -1) {
                c = replacements.charAt(j);
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Checks actual length of string in bytes
     */
    public static String checkStringLength(String value, int maxLength)
            throws DfException {
        int lengthInBytes = 0;
        int limit = value.length();
        for (int i = 0; i < limit; i++) {
            int charNum = value.charAt(i);
            // These widths follow UTF-8 (1, 2 or 3 bytes); each half of a surrogate pair is
            // counted as 3.
            if (charNum <= 127) {
                lengthInBytes++;
            } else if (charNum <= 2047) {
                lengthInBytes += 2;
            } else {
                lengthInBytes += 3;
            }
            if (lengthInBytes > maxLength) {
                // The cut is made before the character that overflowed. For example, with
                // maxLength 3, "aбв" counts 1, then 3, then 5, so "aб" is returned.
                return value.substring(0, i);
            }
        }
        return value;
    }

    public static void setStringWithCheck(IDfTypedObject obj,
            String attrName, String value) throws DfException {
        // The allowed length reported for this value by the attribute is compared with the
        // character count, and the value is cut to that many characters.
        int maxLength = obj.getAttr(obj.findAttrIndex(attrName))
                .getAllowedLength(value);
        if (maxLength < value.length()) {
            value = value.substring(0, maxLength);
        }
        obj.setString(attrName, value);
    }

}
