package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class contains a set of routines to perform dql operations
 *
 */
public class DqlUtils
{
    /**
     * executes given string query and returns a list of string result.
     * @param queryString dql query string.
     * @param session reference to a session object.
     * @throws DfException
     * @return result list.
     */
    public Vector<String> performStringQuery(String queryString, IDfSession session) throws DfException
    {
        Vector<String> result = new Vector<String>();
        IDfQuery query = new DfQuery();
        query.setDQL(queryString);
        IDfCollection coll = null;
        try
        {
            // Only the first column is read, and null values are skipped. The query exception is
            // logged and rethrown.
            coll = query.execute(session, IDfQuery.DF_QUERY);
            String attribute = coll.getAttr(0).getName();
            while (coll.next())
            {
                String value = coll.getString(attribute);
                if (value != null)
                {
                    result.add(value);
                }
            }
        }
        catch (DfException dfEx)
        {
            DfLogger.error(null, "Cannot perform query {0} ", new String[] { queryString }, dfEx);
            throw dfEx;
        }
        finally
        {
            // A failure while closing is logged but not thrown, so it cannot replace an exception
            // from the query.
            try
            {
                if (coll != null)
                {
                    coll.close();
                }
            }
            catch (DfException dfEx)
            {
                DfLogger.error(null, "Error while release session", null, dfEx);
            }
        }
        return result;
    }

    /**
     * Creates IN statement from the list of string
     *
     * @param stringList list of strings
     * @return String in format 'string1','string2',...
     */
    public static String makeINStatementFromList(List<String> stringList)
    {
        // Each value is escaped and wrapped in single quotes, with commas between values and no
        // parentheses. ["a","b"] becomes 'a','b'. An empty list gives an empty string, and a null
        // list throws NullPointerException.
        final StringBuilder inStatement = new StringBuilder();
        final ListIterator<String> listIterator = stringList.listIterator();
        while (listIterator.hasNext())
        {
            final String stringValue = listIterator.next();
            inStatement.append("'");  //NOSONAR
            inStatement.append(QueryUtils.makeStringLiteral(stringValue));
            inStatement.append("'");  //NOSONAR
            if (listIterator.hasNext())
            {
                inStatement.append(",");  //NOSONAR
            }
        }
        return inStatement.toString();  //NOSONAR
    }

}
