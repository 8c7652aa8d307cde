package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;

import java.util.HashMap;
import java.util.Map;

public class TypeUtils {
	/**
	 * Отладочный префикс
	 */
	private final static String DEBUG_PREFIX = "TypeUtils: ";

	/**
	 * Hashmap с кешированными данными по valuemapping
	 */
	private static Map ms_ValueMappingLists = new HashMap();

	/**
	 * Проверяет принадлежность полученного типа объекта к заданному типу
	 * 
	 * @param p_type - тип объекта
	 * @param p_typeName - тип, к которому сравниваем
	 * @throws DfException 
	 * @return принадлежит ли
	 */
	public static boolean isA(IDfType p_type, String p_typeName) throws DfException {
		// Null arguments give false instead of throwing.
		if ((null == p_type) || (null == p_typeName)) {
			return false;
		}

		// True for the type itself or any of its subtypes.
		return p_typeName.equals(p_type.getName()) || p_type.isSubTypeOf(p_typeName);
	}

	/**
	 * Проверяет принадлежность типа переданного объекта к заданному типу
	 * 
	 * @param p_obj - IDfPersistenObject объект
	 * @param p_typeName - тип, к которому сравниваем
	 * @throws DfException 
	 * @return принадлежит ли
	 */
	public static boolean isA(IDfPersistentObject p_obj, String p_typeName) throws DfException {
		if ((null == p_obj) || (null == p_typeName)) {
			return false;
		}

		IDfType type = p_obj.getType();
		return isA(type, p_typeName);
	}

	/**
	 * Экранирование одинарных кавычек для строкового литерала DQL
	 */
	private static String escapeLiteral(String p_value) {
		// Doubles single quotes for a DQL literal: O'Brien becomes O''Brien.
		return p_value == null ? null : p_value.replace("'", "''");
	}

	/**
	 * Возвращает соответствующую значению метасвойства строку из словаря,
	 * на основе значения в таблице dmi_dd_attr_info,
	 * например: "62" => "Доверенность"
	 * 
	 * @param p_typeName - имя типа, к которому принадлежит свойство с mapping'ом
	 * @param p_attrName - имя свойства с mapping'ом
	 * @param p_origValue - чему оно равно сейчас
	 * @param p_locale - текущая локаль
	 * @param p_Session - DocumentumSession
	 *
	 * @return результирующая строка (соответствующая p_origValue если mapping
	 * был не найден, либо сообщение об ошибке
	 */
	public static String getStringMapping(String p_typeName, String p_attrName,
			String p_origValue, String p_locale, IDfSession p_Session) {
		// An unmapped value is returned unchanged; on DfException the exception message is
		// returned instead.
		String result = p_origValue;

		try {
			String sessionLocale = p_locale;

			// The cache key is repository, type, attribute and locale joined by "__", for example
			// "repo1__my_type__status__ru".
			StringBuffer strVMKeyBuff = new StringBuffer();
			strVMKeyBuff.append(p_Session.getDocbaseName()).append("__");
			strVMKeyBuff.append(p_typeName).append("__");
			strVMKeyBuff.append(p_attrName).append("__");
			strVMKeyBuff.append(sessionLocale);

			String strVMKey = strVMKeyBuff.toString();
			Map mapList = null;

			// A cached key is reused for the life of the class, so later edits in dmi_dd_attr_info
			// are not reread.
			if (ms_ValueMappingLists.containsKey(strVMKey)) {
				mapList = (Map) ms_ValueMappingLists.get(strVMKey);
			} else {
				mapList = new HashMap();

				StringBuffer dqlVM = new StringBuffer();
				dqlVM.append("SELECT map_data_string, map_display_string FROM dmi_dd_attr_info ");
				dqlVM.append("WHERE type_name='").append(escapeLiteral(p_typeName)).append(
						"' AND attr_name='").append(escapeLiteral(p_attrName));
				dqlVM.append("' AND nls_key='").append(escapeLiteral(sessionLocale)).append(
						"' AND NOT map_data_string IS NULLSTRING ");
				// ENABLE(ROW_BASED) returns one row per repeating-value position, keeping each
				// data string next to its display string.
				dqlVM.append("ENABLE(ROW_BASED)");

				IDfQuery query = new DfQuery();
				query.setDQL(dqlVM.toString());

				IDfCollection queryRes = query.execute(p_Session, IDfQuery.DF_READ_QUERY);

				try {
					while (queryRes.next()) {
						// If a data string occurs twice, the later row wins.
						mapList.put(queryRes
								.getString("map_data_string"), queryRes
								.getString("map_display_string"));
					}
				} finally {
					queryRes.close();
				}

				// The map is cached only after the whole result is read, so a failed query caches
				// nothing and the next call queries again.
				ms_ValueMappingLists.put(strVMKey, mapList);
			}

			if (mapList.containsKey(p_origValue)) {
				result = (String) mapList.get(p_origValue);
			}
		} catch (DfException ex) {
			result = ex.getMessage();
			DfLogger.error(null, DEBUG_PREFIX + "Error in getStringMapping",
					null, ex);
		} finally {
		}

		return result;
	}

	/**
	 * Возвращает соответствующую значению метасвойства строку из словаря, с
	 * локалью по умолчанию ru
	 * 
	 * @param p_typeName - имя типа, к которому принадлежит свойство с mapping'ом
	 * @param p_attrName - имя свойства с mapping'ом
	 * @param p_origValue - чему оно равно сейчас
	 * @param p_Session - DocumentumSession
	 *
	 * @return результирующая строка (соответствующая p_origValue если mapping
	 * был не найден, либо сообщение об ошибке
	 */
	public static String getStringMapping(String p_typeName, String p_attrName,
			String p_origValue, IDfSession p_Session) {
		// Same lookup with the locale fixed to "ru".
		return getStringMapping(p_typeName, p_attrName, p_origValue, "ru", p_Session);
	}
}
