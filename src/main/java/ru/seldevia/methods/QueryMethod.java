package ru.seldevia.methods;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfLogger;

import java.io.PrintWriter;
import java.util.Map;

import ru.seldevia.utils.MethodUtils;
import ru.seldevia.utils.Utils;

/**
 * mtd_QueryMethod: runs the query (written by MethodUtils.formatStringforMethodArguments) on the
 * docbase and writes its rows as its output: one line per row, the values of its columns
 * separated by tabs. Arguments: docbase, query, optional max_results and query_type.
 */
public class QueryMethod {

	public int execute(Map<String, String[]> args, PrintWriter output) throws Exception {
		String query = Utils.decodeMethodLiteral(MethodSupport.argument(args, "query"));
		String maxResults = MethodSupport.argument(args, "max_results");
		String queryType = MethodSupport.argument(args, "query_type");
		int max = maxResults == null ? -1 : Integer.parseInt(maxResults);
		DfLogger.debug(this, "Query: {0}", new Object[] { query }, null);

		IDfSession session = MethodSupport.connect(args, MethodSupport.argument(args, MethodUtils.common_arguments.docbase));
		IDfCollection col = null;
		try {
			IDfQuery dfQuery = new DfQuery();
			dfQuery.setDQL(query);
			col = dfQuery.execute(session, queryType == null ? IDfQuery.DF_READ_QUERY : Integer.parseInt(queryType));
			// max_results of 0 or less sets no limit.
			for (int rows = 0; (max <= 0 || rows < max) && col.next(); rows++) {
				for (int i = 0; i < col.getAttrCount(); i++) {
					if (i > 0)
						output.print('\t');
					output.print(col.getString(col.getAttr(i).getName()));
				}
				output.println();
			}
		} finally {
			if (col != null)
				col.close();
			session.disconnect();
		}
		return 0;
	}
}
