package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers that run server methods through DQL "EXECUTE do_method" and read back either the
 * method's return value or its saved result document.
 */
public class MethodUtils {
	
	//
	// Constants
	//
	public interface common_arguments {	

		// Name of source docbase
		public final static String docbase = "docbase";		
		
		// Name of docbase
		public final static String docbase_name = "docbase_name";		
		
	}

	
	/**
	 * Method with arguments: 1) docbase_name; 2) folderPath; 3)
	 * setACLOnlyEnd; 4) ACL; 5) endOwnerName.
	 */
	public final static String mtd_MakeFolderMethod = "mtd_MakeFolderMethod";


	/**
	 * Method with service arguments; 1) service_name; 2)
	 * parameters_count; 3) parameter_type_prefix; 4)
	 * parameter_value_prefix.
	 */
	public final static String mtd_ServiceMethod = "mtd_ServiceMethod";

	/**
	 * Method with arguments: 1) docbase; 2) query; 3) max_results; 4)
	 * query_type.
	 */
	public final static String mtd_QueryMethod = "mtd_QueryMethod";

	/**
	 * Service method arguments.
	 */
	public interface service_method_args {
		public final static String service_name = "service_name";

		public final static String method_name = "method_name";

		public final static String parameters_count = "parameters_count";

		public final static String parameter_type_prefix = "parameter_type_prefix";

		public final static String parameter_value_prefix = "parameter_value_prefix";

		public final static String run_in_transaction = "run_in_transaction";

	}

	//
	// Method for execution modularization
	//

	public static boolean runMethod(IDfSession session, String mtdName,
			List paramNames, List paramValues) {
		// True only when the method returned 0. Rejected arguments, a DQL failure, no result row
		// and any non-zero exit code all give false.
		return (runMethodAndReturnValue(session, mtdName, paramNames,
				paramValues) == 0);
	}


	public static boolean runMethod(IDfSession session, String mtdName,
			List paramNames, List paramValues, boolean runAsynch) {
		return (runMethodAndReturnValue(session, mtdName, paramNames,
				paramValues, runAsynch) == 0);
	}


	public static int runMethodAndReturnValue(IDfSession session,
			String mtdName, List paramNames, List paramValues) {
		// The call is synchronous (launch_async = FALSE).
		return runMethodAndReturnValue(session, mtdName, paramNames, paramValues, false);
	}

	/**
	 * @param session
	 * @param mtdName
	 * @param paramNames
	 * @param paramValues
	 * @return method resultcode (DM_EXIT_CODE)
	 */

	public static int runMethodAndReturnValue(IDfSession session,
			String mtdName, List paramNames, List paramValues, boolean runAsynch) {

		// Stays -1 when the arguments are rejected, the query throws, or no row comes back.
		// Callers cannot tell these cases from a method that itself returns -1.
		int result = -1;
		// Names and values are paired by index, so a null list or lists of different length skip
		// the call entirely. Every element must be a String. A null value throws
		// NullPointerException at the length check.
		if (mtdName != null && paramNames != null && paramValues != null
				&& paramNames.size() == paramValues.size()) {

			StringBuffer strQuery = new StringBuffer();
			strQuery.append("EXECUTE do_method WITH method = '");
			// Every piece goes through toDqlLiteral, which doubles single quotes so they do not
			// end the ARGUMENTS literal early.
			strQuery.append(toDqlLiteral(mtdName)).append("', ARGUMENTS = '");
			// Each pair becomes -name "value" plus a space. For example, names [docbase, query]
			// with values [db1, x] give ARGUMENTS = '-docbase "db1" -query "x" '.
			for (int i = 0; i < paramNames.size(); i++) {
				strQuery.append("-");
				strQuery.append(toDqlLiteral((String) paramNames.get(i))).append(" \"");
				// An empty value is written as one space, giving -name " " rather than an empty
				// pair of quotes.
				if (((String) paramValues.get(i)).length() > 0)
					strQuery.append(toDqlLiteral((String) paramValues.get(i)));
				else
					strQuery.append(" ");
				strQuery.append("\" ");
			}
			// This option comes after the closing quote of ARGUMENTS, as a separate do_method
			// parameter.
			strQuery.append("', launch_async =");
			strQuery.append(runAsynch? "TRUE": "FALSE");
			String queryString = strQuery.toString();
			debug("Query: {0}", queryString);
			IDfCollection col = null;
			try {
				IDfQuery query = new DfQuery();
				query.setDQL(queryString);
				col = query.execute(session, IDfQuery.DF_EXEC_QUERY);

				// Only the first row is read, and only its method_return_val.
				if (col.next()) {
					result = col.getInt("method_return_val");
				}
			} catch (DfException ex) {
				// Failures are logged and swallowed; the method then returns -1.
				ex.printStackTrace();				
				error(ex.getMessage(), ex);
			} finally {
				// The collection is closed on every path. A failure to close is only logged, so it
				// cannot replace the result.
				try {
					if (col != null)
						col.close();
				} catch (DfException ex) {
					ex.printStackTrace();					
					error(ex.getMessage(), ex);
				}
			}
		}
		return result;
	}

	/**
	 * Method execution (save result) model execution modularization
	 */
	public static IDfId runMethodSave(IDfSession session, String mtdName,
			List paramNames, List paramValues) {
		// Index 0 of the list is the result document id.
		List resultList = runMethodSaveEx(session, mtdName, paramNames,
				paramValues);
		// An empty list means the call was skipped, failed or returned no row.
		if (resultList.size() == 0) {
			return null;
		}
		return (IDfId) resultList.get(0);
	}

	/**
	 * Method execution (file) model execution modularization.
	 */
	public static List<Object> runMethodSaveEx(IDfSession session,
			String mtdName, List paramNames, List paramValues) {
		// Holds either nothing or exactly two entries: [0] result_doc_id as IDfId and [1]
		// method_return_val as Integer.
		List<Object> resultList = new ArrayList<Object>();

		if (mtdName != null && paramNames != null && paramValues != null
				&& paramNames.size() == paramValues.size()) {

			StringBuffer strQuery = new StringBuffer();
			strQuery.append("EXECUTE do_method WITH method = '");
			// SAVE_RESULTS=TRUE makes the server store the method output as a document, whose id
			// comes back in result_doc_id.
			strQuery.append(toDqlLiteral(mtdName)).append(
					"', SAVE_RESULTS=TRUE, RUN_AS_SERVER=TRUE, ARGUMENTS = '");
			for (int i = 0; i < paramNames.size(); i++) {
				strQuery.append("-");
				strQuery.append(toDqlLiteral((String) paramNames.get(i))).append(" \"");
				if (((String) paramValues.get(i)).length() > 0)
					strQuery.append(toDqlLiteral((String) paramValues.get(i)));
				else
					strQuery.append(" ");
				strQuery.append("\" ");
			}
			strQuery.append("'");
			String queryString = strQuery.toString();
			debug("Query: {0}", queryString);
			IDfCollection col = null;
			try {
				IDfQuery query = new DfQuery();
				query.setDQL(queryString);
				col = query.execute(session, IDfQuery.DF_EXEC_QUERY);
				if (col.next()) {
					IDfId resultDocId = col.getId("result_doc_id");
					int resultReturnVal = col.getInt("method_return_val");

					resultList.add(resultDocId);
					resultList.add(new Integer(resultReturnVal));
				}
			} catch (DfException ex) {
				ex.printStackTrace();				
				error(ex.getMessage(), ex);
			} finally {
				try {
					if (col != null)
						col.close();
				} catch (DfException ex) {
					ex.printStackTrace();					
					error(ex.getMessage(), ex);
				}
			}
		}

		return resultList;

	}


	/**
	 * Method for retrieving result as string: before call of query method,
	 * common method should be saved method results.
	 */

	public static final String queryMethodResultContent(IDfId id, IDfSession session) throws DfException {
		// Stays null when the id is null or is a null id (isNull).
		String r = null;

		if (id != null && !id.isNull()) {
			try {

				// The object must be a sysobject. A cast or read failure is rethrown wrapped in
				// DfException.
				IDfSysObject sys = (IDfSysObject) session.getObject(id);
				ByteArrayInputStream content = sys.getContent();
				// available() of a ByteArrayInputStream is its full remaining length, so one read
				// takes all of it. The bytes are decoded with the JVM default charset.
				byte[] b = new byte[content.available()];
				content.read(b);
				r = new String(b);
			} catch (Throwable tr) {
				throw new DfException(tr);
			} finally {
				// The result document is removed through mtd_RemoveObject whether or not reading
				// succeeded, so each id can be read only once. The removal result is ignored.
				removeObjectMethod(id.toString(), session);								
			}
		}

		return r;
	}


	public static String runMethodStr(IDfSession session, String mtdName,
			List paramNames, List paramValues) throws DfException {
		List resultList = runMethodSaveEx(session, mtdName, paramNames,
				paramValues);
		// Returns "" when nothing came back, but null when the returned id is null.
		if (resultList.size() == 0) {
			return "";
		}
		IDfId id = (IDfId) resultList.get(0);
		return queryMethodResultContent(id, session);

	}


	/**
	 * Escapes the ARGUMENTS special characters: ' becomes \a, " becomes \q, and \ is doubled. For
	 * example, a'b"c\ becomes a\ab\qc\\.
	 */
	public static final String formatStringforMethodArguments(String s) {
		String r = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				r += "\\a";
			else if (c == '"')
				r += "\\q";
			else if (c == '\\')
				r += "\\\\";
			else
				r += c;
		}

		return r;
	}

	public static String queryMethod(String query, IDfSession session)
			throws DfException {
		// -1 means no max_results argument is sent.
		return queryMethod(query, session, -1);
	}

	public static String queryMethod(String query, IDfSession session,
			int maxResults) throws DfException {
		// A query type of 0 means no query_type argument is sent.
		return queryMethod(query, session, maxResults, 0);
	}

	public static String queryMethod(String query, IDfSession session,
			int maxResults, int queryType) throws DfException {

		// Arguments go in this order: docbase, query, then optional max_results and query_type.
		List ParamNames = new ArrayList();
		List ParamValues = new ArrayList();

		try {

			ParamNames.add(MethodUtils.common_arguments.docbase);
			ParamValues.add(session.getDocbaseName());

			ParamNames.add("query");
			ParamValues.add(MethodUtils.formatStringforMethodArguments(query));

			if (maxResults > -1) {
				ParamNames.add("max_results");
				ParamValues.add(String.valueOf(maxResults));
			}
			if (queryType != 0) {
				ParamNames.add("query_type");
				ParamValues.add(String.valueOf(queryType));
			}

		} catch (Throwable tr) {
			// Any failure while building the arguments, such as reading the docbase name, yields
			// null instead of an exception.
			return null;
		}
		// Returns mtd_QueryMethod's saved output text, which runMethodStr reads and then removes.
		return runMethodStr(session, MethodUtils.mtd_QueryMethod, ParamNames, ParamValues);

	}

    /**
     * Linking object to folder
     *
     * @param p_Object document
     * @param p_Folder folder ID
     * @return true - success, false - error
     * @throws com.documentum.fc.common.DfException
     */
    public static boolean linkObject(IDfSysObject p_Object,
                                     String p_Folder) throws DfException {
        return linkObject(p_Object.getObjectId(), p_Folder, p_Object.getSession());
    }

    /**
     * Linking object to folder
     *
     * @param p_ObjectId document OID
     * @param p_Folder   folder ID
     * @param p_Session  session
     * @return true - success, false - error
     */
    public static boolean linkObject(IDfId p_ObjectId, String p_Folder, IDfSession p_Session) {
        return linkObject(p_ObjectId.getId(), p_Folder, p_Session);
    }

    /**
     * Linking object to folder. For it need execute a method.
     * Following method arguments are require for this method:
     * - object_id - object identifier of document
     * - folder - folder identifier
     * - link - boolean variable, that set the sign of linking or unlinking.
     * If true - it's linking, otherwise - unlinking.
     *
     * @param p_ObjectId document OID
     * @param p_Folder   folder ID
     * @param p_Session  session
     * @return true - success, false - error
     */
    public static boolean linkObject(String p_ObjectId, String p_Folder, IDfSession p_Session) {
        // true selects linking in mtd_LinkUnlink.
        return linkUnlinkObject(p_ObjectId, p_Folder, true, p_Session);
    }

    /**
     * Unlinking object to folder
     *
     * @param p_Object document
     * @param p_Folder folder ID
     * @return true - success, false - error
     * @throws com.documentum.fc.common.DfException
     */
    public static boolean unlinkObject(IDfSysObject p_Object,
                                       String p_Folder) throws DfException {
        return unlinkObject(p_Object.getObjectId(), p_Folder, p_Object.getSession());
    }

    /**
     * Unlinking object to folder
     *
     * @param p_ObjectId document OID
     * @param p_Folder   folder ID
     * @param p_Session  session
     * @return true - success, false - error
     */
    public static boolean unlinkObject(IDfId p_ObjectId, String p_Folder, IDfSession p_Session) {
        return unlinkObject(p_ObjectId.getId(), p_Folder, p_Session);
    }

    /**
     * Unlinking object to folder. For it need execute a method.
     * Following method arguments are require for this method:
     * - object_id - object identifier of document
     * - folder - folder identifier
     * - link - boolean variable, that set the sign of linking or unlinking.
     * If true - it's linking, otherwise - unlinking.
     *
     * @param p_ObjectId document OID
     * @param p_Folder   folder ID
     * @param p_Session  session
     * @return true - success, false - error
     */
    public static boolean unlinkObject(String p_ObjectId, String p_Folder, IDfSession p_Session) {
        // false selects unlinking in mtd_LinkUnlink.
        return linkUnlinkObject(p_ObjectId, p_Folder, false, p_Session);
    }

    /**
     * Unlinking or linking object. For it need execute a method.
     * Following method arguments are require for this method:
     * - object_id - object identifier of document
     * - folder - folder identifier
     * - link - boolean variable, that set the sign of linking or unlinking.
     * If it true - it's linking, otherwise - unlinking.
     *
     * @param p_ObjectId document OID
     * @param p_Folder   folder ID
     * @param p_Link     - boolean variable, that set the sign of linking or unlinking.
     *                   If it true - it's linking, otherwise - unlinking.
     * @param p_Session  session
     * @return true - success, false - error
     */
    protected static boolean linkUnlinkObject(String p_ObjectId, String p_Folder,
                                              boolean p_Link, IDfSession p_Session) {
        List a_ParamNames = new ArrayList(3);
        List a_ParamValues = new ArrayList(3);
        a_ParamNames.add("object_id");
        a_ParamValues.add(p_ObjectId);
        a_ParamNames.add("folder");
        a_ParamValues.add(p_Folder);
        a_ParamNames.add("link");
        // Sent as the text "true" or "false".
        a_ParamValues.add(Boolean.toString(p_Link));

        // true only when mtd_LinkUnlink returns 0.
        return MethodUtils.runMethod(p_Session, "mtd_LinkUnlink", a_ParamNames, a_ParamValues);
    }

    /**
     * Remove object
     * @param objectId object ID
     * @param session session
     * @return true - success, false - error
     */
    public static boolean removeObjectMethod(String objectId, IDfSession session){
        try{
            List paramNames = new ArrayList(1);
            List paramValues = new ArrayList(1);

            // Names and values are matched by position: object_id first, then docbase.
            paramNames.add("object_id");
            paramNames.add("docbase");

            paramValues.add(objectId);
            paramValues.add(session.getDocbaseName());

            return MethodUtils.runMethod(session, "mtd_RemoveObject", paramNames, paramValues);

        }catch(Exception ex){
            // Any exception, including one from reading the docbase name, is logged and reported
            // as false.
            error("Error in MethodUtils.removeObjectMethod", ex);
        }

        return false;
    }

    /**
     * Creation folder structure
     *
     * @param session - session
     * @param folderPath - folder path
     * @param ACL - ACL name
     * @param setACLOnlyEnd - set ACL only in last folder
     * @param endOwnerName - owner name of last folder
     * @return true - success, false - error
     * @throws DfException
     */
    public static boolean createFolderStructure(IDfSession session, String folderPath, String ACL,
            boolean setACLOnlyEnd, String endOwnerName) throws DfException{
        // ACL and endOwnerName must not be null, because runMethodAndReturnValue calls length() on
        // every value. setACLOnlyEnd is sent as "true" or "false".
        return runMethod(session, "mtd_MakeFolderMethod",
                Arrays.asList("docbase_name", "folderPath", "setACLOnlyEnd", "ACL", "endOwnerName"),
                Arrays.asList(session.getDocbaseName(), folderPath, setACLOnlyEnd?"true":"false", ACL, endOwnerName)
                );
    }

	public static boolean runMethodWithDebug(IDfSession session, String mtdName, List paramNames, List paramValues) throws DfException {
		debug("Execute method: {0}", mtdName);
		// Only with debug logging on does it save results, read the output text and remove the
		// result document. Otherwise it makes a plain synchronous call.
		if (DfLogger.isDebugEnabled(new MethodUtils())) {
			List resultList = MethodUtils.runMethodSaveEx(session, mtdName, paramNames, paramValues);
			if (resultList.size() == 0) {
				return false;
			}
			IDfId id = (IDfId) resultList.get(0);
			String resultString =  MethodUtils.queryMethodResultContent(id, session);
			// Entry 1 is present whenever entry 0 is. The content read above throws before the
			// code is checked if reading fails.
			Integer resultCode = (Integer) resultList.get(1);
			debug("method result code: {0}, result text: {1}", resultCode, resultString);
			return resultCode == 0;
		}
		else 
			return runMethod(session, mtdName, paramNames, paramValues);
	}
	
	/**
	 * Writes one name, optional index and value per attribute, all read by the same position.
	 * attrIndexs (when given) and attrValues need at least as many elements as attrNames. Names and
	 * values are written by formatStringforMethodArguments, so quotes in them stay inside.
	 * Exceptions propagate, and the returned collection is only closed.
	 */
	public static void runSetAttributeMethod(String objectId, List<String> attrNames, List<Integer> attrIndexs, List<String> attrValues, IDfSession session) throws DfException{
		StringBuffer strQuery = new StringBuffer();
		strQuery.append("EXECUTE do_method WITH method = 'mtd_SetAttributeValue', ARGUMENTS = '");
		strQuery.append("-object_id \"").append(toDqlLiteral(objectId)).append("\" ");
		strQuery.append("-docbase \"").append(toDqlLiteral(session.getDocbaseName())).append("\" ");
		for (int i = 0; i < attrNames.size(); i++) {
			strQuery.append("-attribute_name_list \"").append(formatStringforMethodArguments(attrNames.get(i))).append("\" "); 
			if (attrIndexs != null){
				// toDqlLiteral takes Object, so an Integer index becomes its decimal text.
				strQuery.append("-attribute_index_list \"").append(toDqlLiteral(attrIndexs.get(i))).append("\" "); 
			}
			strQuery.append("-attribute_value_list \"").append(formatStringforMethodArguments(attrValues.get(i))).append("\" "); 
		}
		strQuery.append("'");
		
		IDfCollection col = null;
		try{
			IDfQuery query = new DfQuery();
			query.setDQL(strQuery.toString());
			col = query.execute(session, IDfQuery.DF_EXEC_QUERY);
		}finally{
			if (col != null) 
				col.close();
		}
	}

	/**
	 * Doubles single quotes so that the value stays inside a DQL string literal.
	 */
	private static String toDqlLiteral(Object value) {
		// A null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	//
	// Logging
	//
	protected static void debug(String message, Object... params) {
		// A new instance is passed so the message is logged under this class.
		DfLogger.debug(new MethodUtils(), message, params, null);
	}
	

	protected static void error(String message, Throwable t, Object... params) {
		DfLogger.error(new MethodUtils(), message, params, t);
	}
	
}
