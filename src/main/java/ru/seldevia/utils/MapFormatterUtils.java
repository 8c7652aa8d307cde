package ru.seldevia.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Для работы со строками в формате "parameter1=[value1];...;parameterN=[valueN]"
 */

public class MapFormatterUtils {

	/**
	 * Символ экранирования
	 */
	public static final String ESCAPE_SYMBOLL = "\\";
	
	/**
	 * Символ разделяющий параметр и его значение.
	 */
	public static final String PARAMETER_NAME_AND_VALUE_SEPARATOR = "=";
	
	/**
	 * Экранированние последовательности. Соответствующее значение - PARAMETER_NAME_AND_VALUE_SEPARATOR
	 */
	public static final String ESCAPE_SECUENCE_PARAMETER_AND_VALUE_SEPARATOR = ESCAPE_SYMBOLL + PARAMETER_NAME_AND_VALUE_SEPARATOR;
	
	/**
	 * Символ разделящий параметры.
	 */
	public static final String PARAMETERS_SEPARATOR = ";";
	
	/**
	 * Экранированние последовательности. Соответствующее значение - PARAMETERS_SEPARATOR
	 */
	public static final String ESCAPE_SECUENCE_PARAMETERS_SEPARATOR = ESCAPE_SYMBOLL + PARAMETERS_SEPARATOR;
	
	
	/**
	 * Преобразован мапы в строку типа "parameter1=[value1];...;parameterN=[valueN]"
	 */

	public static String formatMapParametersToString(Map map){
		StringBuffer result = new StringBuffer();
		
		Iterator keysIter = map.keySet().iterator();
		
		String key=null;
		Object value = null;
		while ( keysIter != null && keysIter.hasNext() ){
			Object keyObject = keysIter.next();
			key = keyObject.toString();
			// Pairs with a null value are left out. A non-null value must be a String.
			value = map.get(keyObject);
			if ( value != null ){
				result.append(replaceReservedSymbolsWithEscSequence(key));
				result.append(PARAMETER_NAME_AND_VALUE_SEPARATOR);
				result.append(replaceReservedSymbolsWithEscSequence((String)value));
				// Every pair ends with ';', so {a=b} becomes "a=b;" and an empty map gives "".
				result.append(PARAMETERS_SEPARATOR);
			}
		}
		
		return result.toString();
	}


	public static String replaceReservedSymbolsWithEscSequence(String srcStr){
		String resultStr = srcStr;
		// Backslashes are doubled first. If this ran later, it would also double the backslashes
		// just added before ';' and '='. For example, "x;y" becomes "x\;y".
		resultStr = resultStr.replaceAll("\\\\", "\\\\\\\\");
		resultStr = resultStr.replaceAll(";", "\\\\;");
		resultStr = resultStr.replaceAll("=", "\\\\=");
		
		return resultStr;
	}

	public static String restoreReservedSymbolsWithEscSequence(String srcStr){
		String resultStr = srcStr;
		resultStr = resultStr.replaceAll("\\\\;", ";");
		resultStr = resultStr.replaceAll("\\\\=", "=");
		resultStr = resultStr.replaceAll("\\\\\\\\", "\\\\");

		return resultStr;
	}

	/**
	 * Преобразует строку типа "parameter1=[value1];...;parameterN=[valueN]" в объекты поданной на вход map 
	 */
	
	public static boolean formatStringToMap(String parametersString, Map result){
		String sourceStr = parametersString;
		
		String key = null;
		String value = null;
		
		while ( sourceStr != null && sourceStr.length() > 0){
			int skip = 0;
			// The key ends at the first '=' that has no backslash before it. skip counts the
			// separator only when one was found, so a last pair without ';' still parses.
			key = getSubStringByFinalStr(sourceStr, PARAMETER_NAME_AND_VALUE_SEPARATOR);
			if ( sourceStr.length() > key.length() )
				skip = 1;
			sourceStr = sourceStr.substring(key.length() + skip);
			skip = 0;
			value = getSubStringByFinalStr(sourceStr, PARAMETERS_SEPARATOR);
			if (sourceStr.length() > value.length())
				skip = 1;
			sourceStr= sourceStr.substring(value.length() + skip);
			// A repeated key overwrites the earlier value. The method always returns true.
			result.put(restoreReservedSymbolsWithEscSequence(key), restoreReservedSymbolsWithEscSequence(value));
		}
		
		return true;
	}
	
	private static String getSubStringByFinalStr(String sourceStr, String finalStr){
		String subStr = sourceStr;
		
		String escFinalStr = ESCAPE_SYMBOLL + finalStr; 
		int escStrIndex = sourceStr.indexOf(escFinalStr);
		int endIndex = sourceStr.indexOf(finalStr);
		
		if (endIndex == -1)
			endIndex = sourceStr.length();
		
		// While the separator found is the escaped one, the search moves on past it. For example,
		// in "a\=b=c" the '=' at index 2 is escaped, so the key is "a\=b". A separator is escaped
		// only behind an odd run of backslashes: in "a\\=b" the key is "a\\".
		while ( escStrIndex + 1 == endIndex && endIndex > 0
				&& (endIndex - sourceStr.substring(0, endIndex).replaceFirst("\\\\+$", "").length()) % 2 == 1){
			escStrIndex = sourceStr.indexOf(escFinalStr, endIndex + 1);
			endIndex = sourceStr.indexOf(finalStr, endIndex + 1);
		}
		
		// only escaped separators were found: take the rest of the string
		if (endIndex == -1)
			endIndex = sourceStr.length();
		
		return subStr.substring(0, endIndex);
	}
	
	/**
	 * Round-trip demo. The result is neither checked nor printed.
	 */
	public static void main(String[] args){
		HashMap map = new HashMap();
		map.put("ke=y\\1","val;1");
		map.put("ke;y2","va=l2");
		map.put("ke\\y3", "va\\l3");
		
		String mapStr = formatMapParametersToString(map);
		HashMap resMap = new HashMap();
		
		formatStringToMap(mapStr, resMap);
	}

}
