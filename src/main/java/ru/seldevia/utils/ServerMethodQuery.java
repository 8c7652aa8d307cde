package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic wrapper for running a server side method. Uses DQL 'EXECUTE do_method' syntax.
 */
public class ServerMethodQuery {

	private String m_methodName; // method name

	/**
	 * Names and values are parallel lists: index i of one pairs with index i of the other, and
	 * every append keeps them the same length.
	 */
	private List m_parameterNames; // method parameter names

	private List m_parameterValues; // method parameter values

	// method run options
	private Boolean m_saveResults = null;

	private Boolean m_runAsServer = null;

	private Boolean m_launchDirect = null;

	private Boolean m_launchAsync = null;

	private Boolean m_traceLaunch = null;

	private Integer m_methodTimeout = null;

	private IDfId m_resultsObjectId = null;

	/**
	 * @param p_methodName
	 *            method name
	 */
	public ServerMethodQuery(String p_methodName) {
		m_methodName = p_methodName;
		m_parameterNames = new ArrayList();
		m_parameterValues = new ArrayList();
	}

	/**
	 * Appends int parameters to method's execution query
	 * 
	 * @param p_name
	 *            name of the parameter to call method with
	 * @param p_value
	 *            value of the parameter to call method with
	 */
	public void appendParameter(String p_name, int p_value) {
		appendParameter(p_name, Integer.toString(p_value));
	}

	/**
	 * Appends boolean parameters to method's execution query
	 * 
	 * @param p_name
	 *            name of the parameter to call method with
	 * @param p_value
	 *            value of the parameter to call method with
	 */
	public void appendParameter(String p_name, boolean p_value) {
		appendParameter(p_name, Boolean.toString(p_value));
	}

	/**
	 * Appends Date parameters to method's execution query
	 * 
	 * @param p_name
	 *            name of the parameter to call method with
	 * @param p_value
	 *            value of the parameter to call method with
	 */
	public void appendParameter(String p_name, java.sql.Date p_value) {
		// Sent as milliseconds since the epoch, e.g. a Date of 1000 ms becomes "1000". A null date
		// throws.
		appendParameter(p_name, Long.toString(p_value.getTime()));
	}

	/**
	 * Appends String parameters to method's execution query
	 * 
	 * @param p_name
	 *            name of the parameter to call method with
	 * @param p_value
	 *            value of the parameter to call method with
	 */
	public void appendParameter(String p_name, String p_value) {
		m_parameterNames.add(p_name);
		m_parameterValues.add(p_value);
	}

	/**
	 * Appends String array to method's execution query as several parameters of the same name
	 * 
	 * @param p_name
	 *            parameter name
	 * @param p_valueArray
	 *            array with values of the multiple parameter
	 */
	public void appendParameters(String p_name, String[] p_valueArray) {
		// append each value as separate parameter
		for (int i = 0; i < p_valueArray.length; i++) {
			appendParameter(p_name, p_valueArray[i]);
		}
	}

	/**
	 * Appends int array to method's execution query as several parameters of the same name
	 * 
	 * @param p_name
	 *            parameter name
	 * @param p_valueArray
	 *            array with values of the multiple parameter
	 */
	public void appendParameters(String p_name, int[] p_valueArray) {
		// append each value as separate parameter
		for (int i = 0; i < p_valueArray.length; i++) {
			appendParameter(p_name, p_valueArray[i]);
		}
	}

	/**
	 * Appends String List to method's execution query as several parameters of the same name
	 * 
	 * @param p_name
	 *            parameter name
	 * @param p_valueList
	 *            List with values of the multiple parameter
	 */
	public void appendParameters(String p_name, List p_valueList) {
		// Every element must be a String, or toArray throws ArrayStoreException.
		appendParameters(p_name, (String[])p_valueList.toArray(new String[p_valueList.size()]));
	}

	/**
	 * Adds parameters with names and values as represented in two lists. It is programmer's responsibility to match names and values lists. Resulting query would contain
	 * the combined list of these parameters.
	 * 
	 * @param p_namesList
	 *            list of names of parameters
	 * @param p_valuesList
	 *            list of values of parameters, must be as long as the name list
	 * @throws DfException
	 */
	public void appendParameterList(List p_namesList, List p_valuesList) throws DfException {
		// The sizes are checked before anything is added, so mismatched lists leave the query
		// unchanged.
		if (p_namesList.size() != p_valuesList.size()) {
			throw new DfException("Number of parameters and values should be the same");
		}

		// append each value as separate parameter
		m_parameterNames.addAll(p_namesList);
		m_parameterValues.addAll(p_valuesList);
	}

	/* setter methods for query optional parameters */

	/**
	 * Sets the SAVE_RESULTS flag in the method execution query. If not used in the 'EXECUTE query' generated, server defaults are used
	 * 
	 * @param p_saveResults
	 *            value for the SAVE_RESULTS parameter
	 */
	public void setSaveResults(boolean p_saveResults) {
		m_saveResults = new Boolean(p_saveResults);
	}

	/**
	 * Sets the RUN_AS_SERVER flag in the method execution query. If not used in the 'EXECUTE query' generated, server defaults are used
	 * 
	 * @param p_runAsServer
	 *            value for the RUN_AS_SERVER parameter
	 */
	public void setRunAsServer(boolean p_runAsServer) {
		m_runAsServer = new Boolean(p_runAsServer);
	}

	/**
	 * Sets the LAUNCH_DIRECT flag in the method execution query. If not used in the 'EXECUTE query' generated, server defaults are used
	 * 
	 * @param p_launchDirect
	 *            value for the LAUNCH_DIRECT parameter
	 */
	public void setLaunchDirect(boolean p_launchDirect) {
		m_launchDirect = new Boolean(p_launchDirect);
	}

	/**
	 * Sets the LAUNCH_ASYNC flag in the method execution query. If not used in the 'EXECUTE query' generated, server defaults are used
	 * 
	 * @param p_launchAsync
	 *            value for the LAUNCH_ASYNC parameter
	 */
	public void setLaunchAsync(boolean p_launchAsync) {
		m_launchAsync = new Boolean(p_launchAsync);
	}

	/**
	 * Sets the TRACE_LAUCH flag in the method execution query. If not used in the 'EXECUTE query' generated, server defaults are used
	 * 
	 * @param p_traceLaunch
	 *            value for the TRACE_LAUNCH parameter
	 */
	public void setTraceLaunch(boolean p_traceLaunch) {
		m_traceLaunch = new Boolean(p_traceLaunch);
	}

	/**
	 * Sets the TIME_OUT method run parameter in the method execution query. If not used in the 'EXECUTE query' generated, server defaults are used
	 * 
	 * @param p_timeout
	 *            value for the TIME_OUT parameter
	 */
	public void setMethodTimeout(int p_timeout) {
		m_methodTimeout = new Integer(p_timeout);
	}

	/**
	 * Executes the generated 'EXECUTE' query and returns the method return value. The doc id of the document with results of the method execution is stored
	 * 
	 * @param p_dfSession
	 *            session to run the query
	 * @return method return value
	 * @throws DfException
	 */
	public int execute(IDfSession p_dfSession) throws DfException {
		int result = 0;
		IDfCollection col = null;
		// execute 'execute do_method...' query
		try {
			IDfQuery query = new DfQuery();
			query.setDQL(buildQuery());
			col = query.execute(p_dfSession, IDfQuery.DF_EXEC_QUERY);

			// get execution result and result doc id
			if (col.next()) {
				// check if launch failed
				if (col.getBoolean("launch_failed")) {
					// The message carries the full generated query. If no row comes back, 0 is
					// returned and the previous result id is kept.
					throw new DfException("Error running server method [" + m_methodName + "]. Execution query [" + buildQuery() + "]");
				} else {
					result = col.getInt("method_return_val");
					// Only the last execute that returned a row sets this. Before that it is null.
					m_resultsObjectId = col.getId("result_doc_id");
				}
			}
		} finally {
			if (col != null) {
				col.close();
			}
		}

		return result;
	}

	/**
	 * Returns doc id of method exceution results document
	 * 
	 * @return doc id
	 */
	public IDfId getResultDocumentId() {
		return m_resultsObjectId;
	}

	/**
	 * Returns the content of method exceution results document. Convenience operation.
	 * 
	 * @return text of the content
	 */
	public String getResultDocumentContent(IDfSession p_dfSession) throws DfException {
		IDfSysObject resultDoc = (IDfSysObject)p_dfSession.getObject(m_resultsObjectId);

		// For ByteArrayInputStream, available() is the whole remaining length, so one read fills
		// buf. Bytes are decoded with the platform default charset.
		ByteArrayInputStream contentStream = resultDoc.getContent();
		byte[] buf = new byte[contentStream.available()];
		try {
			contentStream.read(buf);
		} catch (IOException ioEx) {
			throw new DfException("Error reading content of method execution results.", ioEx);
		}

		return new String(buf);
	}

	/**
	 * Composes and returns DQL 'EXECUTE ...' string representing the query
	 * 
	 * @return DQL 'EXECUTE ...' string representing the query
	 */
	protected String buildQuery() {
		StringBuffer result = new StringBuffer();
		// Each call option appends its own trailing ", ", so ARGUMENTS always comes last, e.g.
		// EXECUTE do_method WITH method = 'm', SAVE_RESULTS=true, ARGUMENTS = '-a "1" '.
		result.append("EXECUTE do_method WITH method = '").append(m_methodName).append("', ");

		// append optional method call parameters to the query
		appendCallParameters(result);

		// append method parameters to the query
		result.append("ARGUMENTS = '").append(StringUtils.escapeForDQLString(prepareMethodArguments())).append("'");

		return result.toString();
	}

	/**
	 * Appends method execution run parameters to the query
	 * 
	 * @param p_buffer
	 *            buffer with query under construction
	 */
	protected void appendCallParameters(StringBuffer p_buffer) {
		if (m_saveResults != null) {
			p_buffer.append("SAVE_RESULTS=").append(m_saveResults).append(", ");
		}
		if (m_runAsServer != null) {
			p_buffer.append("RUN_AS_SERVER=").append(m_runAsServer).append(", ");
		}
		if (m_launchDirect != null) {
			p_buffer.append("LAUNCH_DIRECT=").append(m_launchDirect).append(", ");
		}
		if (m_launchAsync != null) {
			p_buffer.append("LAUNCH_ASYNC=").append(m_launchAsync).append(", ");
		}
		if (m_traceLaunch != null) {
			p_buffer.append("TRACE_LAUNCH=").append(m_traceLaunch).append(", ");
		}
		if (m_methodTimeout != null) {
			p_buffer.append("TIME_OUT=").append(m_methodTimeout).append(", ");
		}
	}

	/**
	 * Composes and returns a string representing the parameters passed to a server side method
	 * 
	 * @return formatted parameter list.
	 */
	protected String prepareMethodArguments() {
		StringBuffer result = new StringBuffer();

		// append method's parameters to the list
		for (int i = 0; i < m_parameterNames.size(); i++) {
			// Each argument becomes -name "value" plus a space. For names [a, b] and values ["1",
			// null] this gives: -a "1" -b "NULL" .
			result.append("-").append((String)m_parameterNames.get(i)).append(" \"").append(prepareParameterValue((String)m_parameterValues.get(i))).append("\" ");
		}

		return result.toString();
	}

	/**
	 * Substitutes values of insufficinet parameter value with something appropriate
	 * 
	 * @param p_value
	 *            parameter value
	 * @return value depending on the original value
	 */
	protected String prepareParameterValue(String p_value) {
		String result;

		// special processing if parameter is null
		if (p_value == null) {
			// Null is sent as the literal text NULL, not as an absent value.
			result = "NULL";
		} else if (p_value.length() == 0) {
			// An empty value is sent as a single space between the quotes.
			result = " ";
		} else {
			result = p_value;

			// processing if parameter contains double quote
			try {
				// The replacement puts a backslash before each double quote, so a"b becomes a\"b.
				// The whole argument string is then escaped again for DQL in buildQuery.
				result = result.replaceAll("\"", "\\\\\"");
			} catch (Exception ex) {
				// should never happen
			}
		}

		return result;
	}

}
