/*
 * Static helpers for Documentum (DFC) code: running DQL selects, logging through DfLogger,
 * escaping strings for DQL and method arguments, walking DOM trees, and maintaining directory
 * objects, value-mapping tables and object types. The class keeps no state, so every call depends
 * only on its arguments and the session it is given. Most query builders first pass values through
 * makeStringLiteral and then run them with PerformStringQuery or DfQuery. Logging goes through
 * ExecuteLogDebug, which adds the caller's class and method name. Helpers that return an open
 * collection leave closing to the caller.
 */
package ru.seldevia.utils;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;
import com.documentum.fc.common.IDfLoginInfo;
import com.documentum.fc.common.IDfValue;
import com.documentum.operations.IDfFormatRecognizer;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Utils {
    /**
     * Runs a DQL select and collects the first result column as strings. It reads that column by
     * the name of attribute 0, so any later columns are ignored. Null values are skipped. Any
     * failure is logged at debug level and returns null instead of a Vector, so callers can tell a
     * failed query from an empty one.
     */
    public final static Vector PerformStringQuery(String Query, IDfSession session) {
        Vector r = new Vector();
        DfQuery dfquery = new DfQuery();
        dfquery.setDQL(Query);
        IDfCollection coll = null;
        try {
            coll = dfquery.execute(session, IDfQuery.DF_QUERY);
            String Attr = coll.getAttr(0).getName();
            while (coll.next()) {
                String s = coll.getString(Attr);
                if (s != null)
                    r.add(s);
            }
        } catch (Exception x) {
            Utils.LogDebug(null, "Cannot perform query {0}", new String[] { Query });
            r = null;
        } finally {
            try {
                if (coll != null)
                    coll.close();
            } catch (DfException ex) {
            }
        }
        return r;
    }

    /**
     * Builds a one-line description that prefixes the exception's class name, e.g.
     * "[java.io.IOException] disk full". It always returns a string, even for a null throwable or
     * a null message.
     */
    public static String getErrorMessage(Throwable tr) {
        String s = "";
        if (tr == null) {
            s = "Exception object is null";
        } else {
            s = tr.getMessage();
            if (s == null) {
                s = "Message of the exception object is null";
            }
            s = "[" + tr.getClass().getName() + "] " + s;
        }
        return s;
    }

    /**
     * The stack trace goes to standard error before any level check, so it prints even when error
     * logging is off. A null c is replaced with a Utils instance so DfLogger has a category
     * object.
     */
    public static void LogError(Object c, Throwable tr) {
        if (tr != null) {
            tr.printStackTrace();
        }
        String s = getErrorMessage(tr);
        if (c == null) {
            c = new Utils();
        }
        DfLogger.error(c, s, null, tr);
    }

    /**
     * Unlike the two-argument form, this overload returns before formatting when error logging is
     * disabled for c. The message reads "description, [Class] message".
     */
    public static void LogError(Object c, Throwable tr, String description) {
        if (tr != null) {
            tr.printStackTrace();
        }
        if (c == null) {
            c = new Utils();
        }
        if (!DfLogger.isErrorEnabled(c)) {
            return;
        }
        String s = getErrorMessage(tr);
        s = description + ", " + s;
        DfLogger.error(c, s, null, tr);
    }

    /**
     * Each of these LogDebug overloads and the four-argument LogError funnel into ExecuteLogDebug.
     * The boolean chooses between the debug and error levels.
     */
    public static void LogDebug(Object c, Throwable tr) {
        ExecuteLogDebug(c, getErrorMessage(tr), null, tr, false);
    }

    public static void LogDebug(Object c, String s) {
        ExecuteLogDebug(c, s, null, null, false);
    }

    public static void LogDebug(Object c, String s, String[] arguments) {
        ExecuteLogDebug(c, s, arguments, null, false);
    }

    public static void LogDebug(Object c, String s, String[] arguments, Throwable tr) {
        ExecuteLogDebug(c, s, arguments, tr, false);
    }

    public static void LogError(Object c, String s, String[] arguments, Throwable tr) {
        ExecuteLogDebug(c, s, arguments, tr, true);
    }

    /**
     * Prefixes the message with the calling class and method, found from a fresh stack trace.
     * Frame 0 is this method, frame 1 is the public LogDebug/LogError overload, and frame 2 is its
     * caller. If the trace is too short, the class of c (or an empty name) is used.
     */
    private static void ExecuteLogDebug(Object c, String s, String[] arguments, Throwable exception, boolean error) {
        // A null message becomes "NULL" so the string concatenation and the quote scan below never
        // fail.
        if (s == null) {
            s = "NULL";
        }
        try {
            String className = "";
            String methodName = "";
            // With a null c the class name stays empty unless the stack trace supplies one. The
            // Utils instance only serves as the logging category.
            if (c == null) {
                c = new Utils();
            } else {
                className = c.getClass().getName();
            }
            // Each variant stops here when its own level is off for c.
            if (error ? !DfLogger.isErrorEnabled(c) : !DfLogger.isDebugEnabled(c)) {
                return;
            }
            try {
                // Throwing and catching an exception is how the current stack trace is captured
                // here.
                throw new Exception();
            } catch (Throwable tr) {
                if (tr.getStackTrace().length > 2) {
                    StackTraceElement caller = tr.getStackTrace()[2];
                    className = caller.getClassName();
                    methodName = caller.getMethodName();
                }
                s = className + "." + methodName + ": " + s;
                // double apostrophes so the logger's message formatting keeps them
                String t = "";
                // Example: "can't open" becomes "can''t open". DfLogger formats messages with
                // arguments, where a single apostrophe would start a quoted section and be
                // dropped.
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == '\'') {
                        t += "''";
                    } else {
                        t += s.charAt(i);
                    }
                }
                // END OF FORMATTING
                if (error) {
                    DfLogger.error(c, t, arguments, exception);
                } else {
                    DfLogger.debug(c, t, arguments, exception);
                }
            }
        } catch (Throwable tr) {
            c = new Utils();
            DfLogger.debug(c, "Internal error in Utils::LogDebug", null, exception);
        }
    }

    /**
     * Reports the debug level for the Utils category only, not for any caller's class.
     */
    public static boolean isDebugEnabled() {
        return DfLogger.isDebugEnabled(new Utils());
    }

    /**
     * Accepts any 16-character string except sixteen zeros. The characters themselves are not
     * checked, so "abcdefghijklmnop" passes.
     */
    public static boolean isId(String s) {
        return s != null && s.length() == 16 && !s.equalsIgnoreCase("0000000000000000");
    }

    public static boolean isId(IDfId id) {
        return id != null && isId(id.toString());
    }

    /**
     * Replaces %s and %d placeholders in order with the entries of values. Any other letter after
     * '%' is removed together with the '%' and still uses up a value. It returns early when no
     * placeholder is left or the string ends in '%'. Placeholders left over after the values run
     * out stay as they are.
     */
    public static String format(String format, Object[] values) {
        String s = format;
        for (int i = 0; i < values.length; i++) {
            int j = 0;
            // A '%' followed by another '%' is skipped and the search moves to the second one. So
            // "%%s" with "x" gives "%x".
            do {
                j = s.indexOf("%", j);
                if (j == -1)
                    return s;
                j++;
                if (j >= s.length())
                    return s;
            } while (s.charAt(j) == '%');
            String t = s;
            s = t.substring(0, j - 1);
            if (t.charAt(j) == 's') {
                // %s calls toString(), so a null value throws here. %d goes through String.valueOf
                // and yields "null".
                s += values[i].toString();
            } else if (t.charAt(j) == 'd') {
                s += String.valueOf(values[i]);
            }
            j++;
            if (j < t.length()) {
                s += t.substring(j);
            }
        }
        return s;
    }

    /**
     * Replaces every occurrence of search, left to right. The scan resumes after the inserted
     * text, so a replacement that contains search is not replaced again. For example, replacing
     * "a" with "aa" in "ab" gives "aab" and stops.
     */
    public static String ReplaceAll(String text, String search, String value) {
        int from = 0;
        while (true) {
            int i = text.indexOf(search, from);
            if (i == -1)
                return text;
            text = text.substring(0, i) + value + text.substring(i + search.length(), text.length());
            from = i + String.valueOf(value).length();
        }
    }

    /**
     * Fills every {VALUE} marker in a query template. The value must already be escaped, as
     * FindSimpleDirectoryValue does.
     */
    public static String ConvertQuery(String query, String value) {
        return ReplaceAll(query, "{VALUE}", value);
    }

    /**
     * Loads the whole object by id for a single attribute. An invalid id or a missing object
     * surfaces as a DfException from the session.
     */
    public static String getString(String id, String attribute, IDfSession session) throws DfException {
        return session.getObject(new DfId(id)).getString(attribute);
    }

    public static IDfId getId(String id, String attribute, IDfSession session) throws DfException {
        return session.getObject(new DfId(id)).getId(attribute);
    }

    /**
     * Parsing uses the default locale's integer format and reads only the leading number. "1,234"
     * can give 1234 under locales that group with commas, and "12abc" gives 12. Text with no
     * leading digits throws ParseException.
     */
    public static int StringToInt(String value) throws Exception {
        return NumberFormat.getIntegerInstance().parse(value).intValue();
    }

    /**
     * Prints level*2 copies of two spaces, i.e. four spaces per level. Level 3 gives 12 spaces.
     */
    static void indent(int level, PrintStream out) {
        int spaces = level * 2;
        for (int i = 0; i < spaces; i++) {
            out.print("  ");
        }
    }

    /**
     * Writes a rough XML rendering of a DOM subtree. A node with children gets open and close tags
     * around its indented children. A childless node with a non-empty value gets its value on its
     * own line. Anything else is self-closed. Text nodes print as elements named "#text", and
     * attribute values are printed without escaping.
     */
    public static void outXML(Node node, int level, PrintStream out) {
        indent(level, out);
        out.print("<" + node.getNodeName());
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            int length = map.getLength();
            for (int i = 0; i < length; i++) {
                Node attr = map.item(i);
                out.print(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
            }
        }

        Node child = node.getFirstChild();
        if (child != null) {
            out.println(">");
            while (child != null) {
                outXML(child, level + 1, out);
                child = child.getNextSibling();
            }
            indent(level, out);
            out.println("</" + node.getNodeName() + ">");
            return;
        }
        String s = node.getNodeValue();
        if (s != null && s.length() > 0) {
            out.println(">");
            indent(level + 1, out);
            out.println(s);
            indent(level, out);
            out.println("</" + node.getNodeName() + ">");
            return;
        }
        out.println("/>");
    }

    /**
     * Returns "" when the path finds no node. A found element node usually has a null node value,
     * so this is mainly useful for paths that end at an attribute.
     */
    public static String getNodeValue(Node root, String Path) {
        Node n = getNode(root, Path);
        if (n != null) {
            return n.getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Walks a slash-separated path such as "order/item/id". At each level it takes the first child
     * whose name matches.
     */
    public static Node getNode(Node root, String Path) {
        try {
            String[] v = Path.split("/");
            Node c = root;
            String s = v[0].trim();
            // Names are compared case-insensitively, and the first path segment must name root
            // itself. Any exception, such as an attribute lookup on a node without attributes,
            // yields null.
            if (!c.getNodeName().equalsIgnoreCase(s)) {
                return null;
            }
            for (int i = 1; i < v.length; i++) {
                s = v[i].trim();
                Node child;
                for (child = c.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeName().equalsIgnoreCase(s)) {
                        break;
                    }
                }
                // When no child matches, the segment is looked up as an attribute of the current
                // node and returned at once. Later path segments are then ignored.
                if (child == null) {
                    return c.getAttributes().getNamedItem(s);
                }
                c = child;
            }
            return c;
        } catch (Throwable tr) {
            return null;
        }
    }

    /**
     * Returns the id of the first simple-directory row of the given type whose name, code or
     * Russian name matches value, ignoring case. It returns null when nothing matches or the query
     * fails.
     */
    public static String FindSimpleDirectoryValue(String directoryType, String value, IDfSession session) throws DfException {
        String Query = "select r_object_id from ddt_simple_directory where dss_directory_type = '" + (directoryType != null ? makeStringLiteral(directoryType) : directoryType) + "' and (UPPER(dss_name)=UPPER('{VALUE}') or UPPER(dss_value_code)=UPPER('{VALUE}') or UPPER(dss_name_ru)=UPPER('{VALUE}'))";
        String Id = null;
        Vector v = PerformStringQuery(ConvertQuery(Query, value != null ? makeStringLiteral(value) : value), session);
        if (v != null && v.size() > 0) {
            Id = (String) v.get(0);
        }
        return Id;
    }

    /**
     * Find-or-create. An empty value that finds nothing is retried as a single space. If that also
     * fails, a new directory object is saved with value in all three name/code attributes, and its
     * new id is returned.
     */
    public static String QuerySimpleDirectoryValue(String directoryType, String value, IDfSession session) throws DfException {
        String Type = "ddt_simple_directory";
        String Id = FindSimpleDirectoryValue(directoryType, value, session);
        if (Id == null && value.length() == 0) {
            Id = FindSimpleDirectoryValue(directoryType, " ", session);
        }
        if (Id == null) {
            IDfPersistentObject t = session.newObject(Type);
            t.setString("dss_directory_type", directoryType);
            t.setString("dss_name_ru", value);
            t.setString("dss_name", value);
            t.setString("dss_value_code", value);
            t.save();
            Id = t.getObjectId().toString();
        }
        return Id;
    }

    /**
     * Fetches then destroys. Any DfException, for example from a locked or already deleted object,
     * propagates unchanged.
     */
    public static void DestroyObject(String id, IDfSession session) throws DfException {
        IDfPersistentObject p = session.getObject(new DfId(id));
        p.destroy();
    }

    /**
     * Ids are destroyed in vector order. The first failure stops the loop and leaves the later ids
     * untouched.
     */
    public static void DestroyObjects(Vector v, IDfSession session) throws DfException {
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                DestroyObject((String) v.get(i), session);
            }
        }
    }

    public static String getObjectTypeName(String Id, IDfSession session) throws DfException {
        return getObjectType(Id, session).getName();
    }

    public static IDfType getObjectType(String Id, IDfSession session) throws DfException {
        IDfPersistentObject p = session.getObject(new DfId(Id));
        return p.getType();
    }

    /**
     * Returns one format name for a file. The DFC format recognizer's default suggestion comes
     * first. Failing that, a dm_format whose extension exactly matches the text after the last dot
     * is used. Otherwise it returns "unknown". DfExceptions are swallowed, so the result is never
     * null.
     */
    public static String getFileContentType(String filePath, IDfSession session) {
        IDfClientX clientx = new DfClientX();
        IDfFormatRecognizer formatRec = null;
        String Format = null;
        try {
            formatRec = clientx.getFormatRecognizer(session, filePath, "");
            Format = formatRec.getDefaultSuggestedFileFormat();
            if (Format == null) {
                // try to extract format from file extension
                if (filePath == null || filePath.length() == 0)
                    return "unknown";
                String extension = StringUtils.getSubstringAfterLastPoint(filePath);
                if (extension == null)
                    return "unknown";
                extension = extension.trim();
                IDfQuery q = new DfQuery();
                IDfCollection coll = null;
                // The extension is escaped and compared exactly, so case matters here, unlike in
                // getFileContentTypes.
                q.setDQL("SELECT name FROM dm_format WHERE dos_extension='" + makeStringLiteral(extension) + "'");
                try {
                    coll = q.execute(session, IDfQuery.DF_READ_QUERY);
                    if (coll != null) {
                        if (coll.next()) {
                            Format = coll.getString("name");
                        }
                    }
                } finally {
                    if (coll != null) {
                        try {
                            coll.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (DfException ex) {
        }
        if (Format == null) {
            Format = "unknown";
        }
        return Format;
    }

    /**
     * Same fallback chain as getFileContentType, but it returns every suggested or matching
     * format. The extension comparison ignores case, and the result always holds at least one
     * entry ("unknown" when nothing is found).
     */
    public static Vector getFileContentTypes(String filePath, IDfSession session) {
        IDfClientX clientx = new DfClientX();
        IDfFormatRecognizer formatRec = null;
        Vector r = new Vector();
        try {
            formatRec = clientx.getFormatRecognizer(session, filePath, "");
            IDfList list = formatRec.getSuggestedFileFormats();
            if (list != null && list.getCount() > 0) {
                for (int i = 0; i < list.getCount(); i++) {
                    r.add(list.getString(i));
                }
            }
            if (r.size() == 0 && filePath != null && filePath.length() > 0) {
                String extension = StringUtils.getSubstringAfterLastPoint(filePath);
                if (extension != null) {
                    r = PerformStringQuery(Utils.format("SELECT name FROM dm_format WHERE UPPER(dos_extension)=UPPER('%s')", new String[] { makeStringLiteral(extension.trim()) }), session);
                    // A failed query gives null, which falls back to "unknown" below.
                    if (r == null)
                        r = new Vector();
                }
            }
        } catch (DfException ex) {
        }
        if (r.size() == 0) {
            r.add("unknown");
        }
        return r;
    }

    /**
     * Walks the type and its supertypes. It returns false as soon as dm_sysobject appears in the
     * chain and true otherwise.
     */
    public static boolean isPersistentType(String type, IDfSession session) throws DfException {
        IDfType t;
        for (t = session.getType(type); t != null; t = t.getSuperType()) {
            if ("dm_sysobject".equalsIgnoreCase(t.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the data-dictionary value map of one type attribute for one locale. Each row is {data
     * string, display string, description}. Rows with an empty data string are dropped. Query
     * errors are rethrown wrapped in a plain Exception.
     */
    public static Vector getValueMapping(String TypeName, String AttributeName, String Language, IDfSession session) throws Exception {
        Vector r = new Vector();
        String query = "select map_data_string, map_display_string, map_description from dmi_dd_attr_info where attr_name='" + makeStringLiteral(AttributeName) + "' and type_name='" + makeStringLiteral(TypeName) + "' and nls_key='" + makeStringLiteral(Language) + "'";
        DfQuery dfquery = new DfQuery();
        dfquery.setDQL(query);
        IDfCollection coll = null;
        try {
            coll = dfquery.execute(session, IDfQuery.DF_READ_QUERY);
            while (coll.next()) {
                String strName = coll.getString("map_data_string");
                String strDisplay = coll.getString("map_display_string");
                String strDescription = coll.getString("map_description");
                if (strName == null || strName.length() == 0) {
                    continue;
                }
                String[] currentRecord = new String[] { strName, strDisplay, strDescription };
                r.add(currentRecord);
            }
        } catch (DfException dfexception) {
            dfexception.printStackTrace();
            throw new Exception("Unable to query attribute from docbase!", dfexception);
        } finally {
            try {
                if (coll != null)
                    coll.close();
            } catch (DfException ex) {
            }
        }
        return r;
    }

    /**
     * Rewrites an attribute's mapping table and value-assistance list with ALTER TYPE ... PUBLISH,
     * in a session opened from the given credentials and released in the finally block. Data,
     * Value and Comment are parallel arrays of equal length. It returns false only when
     * saveOldKeys is set and every given row already exists unchanged.
     */
    public static boolean UpdateValueMapping(String docbaseName, String userName, String password, String language, String type, String attribute, String[] Data, String[] Value, String[] Comment, boolean saveOldKeys) throws Exception {
        IDfClient client = DfClient.getLocalClient();
        IDfSessionManager sMgr = client.newSessionManager();
        IDfLoginInfo login = new DfLoginInfo();
        if (userName != null) {
            login.setUser(userName);
        } else {
            // A null user name is sent as a single space, not left unset.
            login.setUser(" ");
        }
        if (password != null) {
            login.setPassword(password);
        }
        sMgr.setIdentity(docbaseName, login);
        sMgr.setLocale(language);
        IDfSession session = sMgr.getSession(docbaseName);
        try {
            String mapping = "";
            String assistance = "";
            // Merge mode: existing rows keep their positions, changed keys are overwritten in
            // place and new keys are appended. For example, an existing A,B plus input B',C
            // becomes A,B',C.
            if (saveOldKeys) {
                Vector v = getValueMapping(type, attribute, language, session);
                if (v == null) {
                    throw new Exception(Utils.format("Cannot query value-mapping for type %s and attribute %s", new String[] { type, attribute }));
                }
                Hashtable values = new Hashtable();
                for (int i = 0; i < v.size(); i++) {
                    String[] row = (String[]) v.get(i);
                    values.put(row[0], new Integer(i));
                }
                int skipped = 0;
                for (int i = 0; i < Data.length; i++) {
                    Integer index = (Integer) values.get(Data[i]);
                    if (index == null) {
                        // The new key is indexed at once, so a repeated key later in the input
                        // overwrites this appended row rather than adding another.
                        values.put(Data[i], new Integer(v.size()));
                        v.add(new String[] { Data[i], Value[i], Comment[i] });
                    } else {
                        int position = index.intValue();
                        String[] row = (String[]) v.get(position);
                        if (row[0].equals(Data[i]) && row[1].equals(Value[i]) && row[2].equals(Comment[i])) {
                            skipped++;
                        } else {
                            v.set(position, new String[] { Data[i], Value[i], Comment[i] });
                        }
                    }
                }
                // Also true for an empty Data array, which therefore returns false without
                // altering the type.
                if (skipped == Data.length) {
                    return false;
                }
                String[] newData = new String[v.size()];
                String[] newValue = new String[v.size()];
                String[] newComment = new String[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    String[] row = (String[]) v.get(i);
                    newData[i] = row[0];
                    newValue[i] = row[1];
                    newComment[i] = row[2];
                }
                Data = newData;
                Value = newValue;
                Comment = newComment;
            } else {
                // Replace mode: only the given rows are kept, and for a repeated key the first
                // occurrence wins.
                Hashtable values = new Hashtable();
                Vector v = new Vector();
                for (int i = 0; i < Data.length; i++) {
                    if (values.get(Data[i]) == null) {
                        values.put(Data[i], "");
                        v.add(new String[] { Data[i], Value[i], Comment[i] });
                    }
                }
                String[] newData = new String[v.size()];
                String[] newValue = new String[v.size()];
                String[] newComment = new String[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    String[] row = (String[]) v.get(i);
                    newData[i] = row[0];
                    newValue[i] = row[1];
                    newComment[i] = row[2];
                }
                Data = newData;
                Value = newValue;
                Comment = newComment;
            }
            for (int i = 0; i < Data.length; i++) {
                // Every value is escaped with makeStringLiteral. The type and attribute names are
                // inserted as given.
                mapping += (mapping.length() > 0 ? "," : "") + Utils.format("VALUE='%s' DISPLAY='%s' COMMENT='%s'", new Object[] { makeStringLiteral(Data[i]), makeStringLiteral(Value[i]), makeStringLiteral(Comment[i]) });
                assistance += (assistance.length() > 0 ? "," : "") + "'" + makeStringLiteral(Data[i]) + "'";
            }
            // Example result: ALTER TYPE t MODIFY (a(MAPPING TABLE (VALUE='1' DISPLAY='One'
            // COMMENT=''), VALUE ASSISTANCE IS LIST ('1') IS COMPLETE)) PUBLISH.
            String query = Utils.format("ALTER TYPE %s MODIFY (%s(", new Object[] { type, attribute }) + "MAPPING TABLE (" + mapping + "), " + "VALUE ASSISTANCE IS LIST (" + assistance + ") IS COMPLETE" + ")) PUBLISH";
            DfQuery dfquery = new DfQuery();
            dfquery.setDQL(query);
            IDfCollection coll = null;
            try {
                coll = dfquery.execute(session, IDfQuery.DF_QUERY);
            } catch (Throwable x) {
                // The thrown message carries the full query text, which helps when the server
                // rejects it.
                throw new Exception("Error perform query: " + query + ", " + Utils.getErrorMessage(x));
            } finally {
                try {
                    if (coll != null)
                        coll.close();
                } catch (DfException ex) {
                }
            }
        } finally {
            sMgr.release(session);
        }
        return true;
    }

    /**
     * Converts each object whose id the query returns into an object of newType. The listed
     * attributes are copied to a new object, it is saved, and only then is the old object
     * destroyed. Objects already of newType are skipped and not counted. The result is the number
     * of objects converted.
     */
    public static int changeType(String type, String query, String newType, String[] attributes, IDfSession session) throws Exception {
        Utils.LogDebug(null, "query: " + query);
        int Created = 0;
        Vector V = Utils.PerformStringQuery(query, session);
        if (V == null) {
            throw new Exception("Invalid query");
        }
        for (int k = 0; k < V.size(); k++) {
            String id = (String) V.get(k);
            IDfPersistentObject p = session.newObject(newType);
            IDfPersistentObject o = session.getObject(new DfId(id));
            String currentType = o.getType().getName();
            if (currentType.equalsIgnoreCase(newType)) {
                continue;
            }
            for (int i = 0; i < attributes.length; i++) {
                // Whether an attribute is repeating is decided from the new type, then values are
                // read the same way from the old object.
                if (p.isAttrRepeating(attributes[i])) {
                    int c = o.getValueCount(attributes[i]);
                    for (int j = 0; j < c; j++) {
                        IDfValue value = o.getRepeatingValue(attributes[i], j);
                        p.appendValue(attributes[i], value);
                    }
                } else {
                    IDfValue value = o.getValue(attributes[i]);
                    p.setValue(attributes[i], value);
                }
            }
            // Saving before destroying means a failed save leaves the original object in place.
            p.save();
            o.destroy();
            Created++;
        }
        Utils.LogDebug(null, "Objects created");
        return Created;
    }

    /**
     * For a repeating attribute the target's values are cleared first, so the result replaces them
     * rather than appending. A single-valued attribute is copied as one value.
     */
    public static void copyAttribute(IDfPersistentObject o, IDfPersistentObject p, String attribute) throws DfException {
        if (p.isAttrRepeating(attribute)) {
            p.removeAll(attribute);
            int c = o.getValueCount(attribute);
            for (int j = 0; j < c; j++) {
                IDfValue value = o.getRepeatingValue(attribute, j);
                p.appendValue(attribute, value);
            }
        } else {
            IDfValue value = o.getValue(attribute);
            p.setValue(attribute, value);
        }
    }

    /**
     * Copies every attribute of the source's type that dm_document does not define, so only custom
     * attributes are carried over.
     */
    public static void copyAdditionalAttributes(IDfPersistentObject s, IDfPersistentObject d, IDfSession session) throws DfException {
        IDfType t = s.getType();
        IDfType sysObject = session.getType("dm_document");
        for (int i = 0; i < t.getTypeAttrCount(); i++) {
            String a = t.getTypeAttrNameAt(i);
            boolean isSysObjectAttribute = sysObject.findTypeAttrIndex(a) > -1;
            if (isSysObjectAttribute) {
                continue;
            }
            copyAttribute(s, d, a);
        }
    }

    public static String formatStringByAttributes(String format, IDfPersistentObject p, Hashtable table) throws DfException {
        return formatStringByAttributes(format, p, table, false);
    }

    /**
     * Expands {name} or {name,modifier} markers. The value is taken from the object's attribute
     * first, then from table, and is otherwise "". The modifier "String" doubles quotes and "Like"
     * escapes LIKE wildcards. With forQuery set, a marker without a modifier is quote-escaped. An
     * unknown modifier leaves the value raw. Example: "'{object_name,String}'" with O'Neil gives
     * "'O''Neil'".
     */
    public static String formatStringByAttributes(String format, IDfPersistentObject p, Hashtable table, boolean forQuery) throws DfException {
        String s = format;
        int position = 0;
        while (true) {
            int i = s.indexOf("{", position);
            if (i == -1)
                break;
            int k = s.indexOf("}", i);
            // An unclosed "{" ends expansion and leaves the rest of the text as it is.
            if (k == -1)
                break;
            String attribute = s.substring(i + 1, k);
            String modifier = "";
            String value;
            int modifierPosition = attribute.indexOf(',');
            if (modifierPosition > -1) {
                modifier = attribute.substring(modifierPosition + 1);
                attribute = attribute.substring(0, modifierPosition);
            }
            if (p != null && p.hasAttr(attribute)) {
                value = p.getString(attribute);
            } else if (table != null && table.containsKey(attribute)) {
                value = (String) table.get(attribute);
            } else {
                value = "";
            }
            if (modifier.length() > 0) {
                if ("String".equalsIgnoreCase(modifier)) {
                    value = makeStringLiteral(value);
                } else if ("Like".equalsIgnoreCase(modifier)) {
                    value = makeLikeLiteral(value);
                }
            } else if (forQuery) {
                value = makeStringLiteral(value);
            }
            // Scanning resumes after the inserted value, so braces inside substituted text are not
            // expanded again.
            position = i + value.length();
            s = s.substring(0, i) + value + s.substring(k + 1);
        }
        return s;
    }

    /**
     * Doubles each apostrophe so the value can sit inside a DQL '...' literal: "O'Neil" becomes
     * "O''Neil". A null value throws.
     */
    public static String makeStringLiteral(String value) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            if (currentChar == '\'') {
                result.append("''");
            } else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    /**
     * Puts a backslash before %, _ and backslash itself: "50%_x" becomes "50\%\_x". Quotes are not
     * touched, which is why the "Like" modifier does not also apply makeStringLiteral.
     */
    public static String makeLikeLiteral(String value) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            if (currentChar == '%' || currentChar == '_' || currentChar == '\\') {
                result.append("\\" + currentChar);
            } else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    /**
     * Encodes a method argument so it holds no quotes: ' becomes \a, " becomes \q and \ becomes
     * \\. decodeMethodLiteral reverses this exactly.
     */
    public static String makeMethodLiteral(String value) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            if (currentChar == '\'') {
                result.append("\\a");
            } else if (currentChar == '"') {
                result.append("\\q");
            } else if (currentChar == '\\') {
                result.append("\\\\");
            } else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    /**
     * Any backslash must be followed by a, q or another backslash. A trailing backslash or any
     * other escape throws "Invalid argument".
     */
    public static String decodeMethodLiteral(String value) throws Exception {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            if (currentChar == '\\') {
                i++;
                if (i >= value.length()) {
                    throw new Exception("Invalid argument");
                }
                currentChar = value.charAt(i);
                if (currentChar == 'a') {
                    result.append('\'');
                } else if (currentChar == 'q') {
                    result.append('"');
                } else if (currentChar == '\\') {
                    result.append('\\');
                } else {
                    throw new Exception("Invalid argument");
                }
            } else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    /**
     * The pattern contains no quotes or backslashes, so the escaping leaves the date text
     * unchanged. That is why decodeMethodDateLiteral can parse the text directly.
     */
    public static String makeMethodLiteral(Date value) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
        return makeMethodLiteral(dateFormat.format(value));
    }

    /**
     * Expects exactly the "yyyy.MM.dd HH.mm.ss" form written by makeMethodLiteral(Date), read in
     * the default time zone.
     */
    public static Date decodeMethodDateLiteral(String value) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
        return dateFormat.parse(value);
    }

    /**
     * Accepts either a folder id, as judged by isId, or a repository path. A path that resolves to
     * no folder throws a DfException naming the path.
     */
    public static IDfId getFolderId(String folderPath, IDfSession session) throws DfException {
        if (isId(folderPath)) {
            return new DfId(folderPath);
        }
        LogDebug(null, "Folder is not id, convertion");
        IDfFolder folder = session.getFolderByPath(folderPath);
        if (folder == null) {
            throw new DfException("Cannot obtain folder {0}", new String[] { folderPath });

        }
        folderPath = folder.getObjectId().toString();
        LogDebug(null, "Folder id {0}", new String[] { folderPath });
        return new DfId(folderPath);
    }

    /**
     * Returns the open collection, which the caller must close with closeSelect. Any failure is
     * printed, logged and turned into null.
     */
    public static IDfCollection runSelect(String p_query, int p_qtype, IDfSession p_sess) {
        IDfQuery a_query = new DfQuery();
        a_query.setDQL(p_query);

        try {
            return a_query.execute(p_sess, p_qtype);
        } catch (Exception ex) {
            ex.printStackTrace();
            DfLogger.error(null, ex.getMessage(), null, ex);
            return null;
        }
    }

    /**
     * Null-safe. Errors while closing are printed and logged, but not rethrown.
     */
    public static void closeSelect(IDfCollection p_col) {
        if (p_col == null)
            return;
        try {
            p_col.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            DfLogger.error(null, ex.getMessage(), null, ex);
        }
    }
}
