/*
 * Wraps common Documentum DFC session operations behind helpers that mostly log a DfException and
 * return null or false instead of throwing. Objects are looked up by id string, checked for
 * existence first, then cast to the expected interface. File formats come from the DFC format
 * recognizer, with a DQL lookup on dm_format by file extension as a fallback. Attribute values are
 * copied between persistent objects by dispatching on repeating versus single and on data type.
 * Template strings have brace placeholders filled from object attributes or a table. No fields
 * exist, so no state is shared between calls.
 */
package ru.seldevia.utils;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.DfIdNotFoundException;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;
import com.documentum.fc.common.IDfTime;
import com.documentum.operations.IDfFormatRecognizer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * This class contains a set of routines for data retrieval and basic manipulation with object 
 *
 */

public class DocbaseUtils
{
    /**
     * extract docbase name from given object id
     * @param objectId object id
     * @throws DfException
     * @return docbase name
     */
    public static final String getDocbaseNameFromId(IDfId objectId) throws DfException
    {
        // The docbase name is resolved from the id through the process-local DFC client, so no
        // session is needed.
        IDfClient client = DfClient.getLocalClient();
        return client.getDocbaseNameFromId(objectId);
    }

    /**
     * retrieve session current docbase
     * @param session reference to session object
     * @return docbase name
     */
    public static final String getDocbaseName(IDfSession session)
    {
        try
        {
            // A DfException is turned into a null return rather than thrown, so callers must check
            // for null instead of catching.
            return session.getDocbaseName();
        }
        catch (DfException e)
        {
            return null;
        }
    }

    /**
     * retrieve current user name
     * @param session reference to session object
     * @return user name
     */
    public static final String getLoginUserName(IDfSession session)
    {
        try
        {
            // As with the docbase name, failure yields null instead of an exception.
            return session.getLoginUserName();
        }
        catch (DfException e)
        {
            return null;
        }
    }

    /**
     * check whether given string is documentum object id
     * @deprecated
     * @param value string to check
     * @return true if ok otherwise return false
     */
    @Deprecated
    public static boolean isId(String value)
    {
        // Only the length and one excluded literal are checked. The characters are not validated,
        // so any other 16-character string passes; prefer DfId.isObjectId, which getObjectType and
        // convertToListIds use.
        return value != null && value.length() == 16 && !value.equalsIgnoreCase("0000000000000000");
    }

    public boolean isObjectExist(IDfSession session, String objectId) throws DfException
    {
        try
        {
            // An id the repository cannot find raises DfIdNotFoundException, which is mapped to
            // false. Any other DfException propagates to the caller, and the getters below log it.
            return session.getObject(new DfId(objectId)) != null;
        }

        catch (DfIdNotFoundException e)
        {
            return false;
        }
    }

    public IDfSysObject getSysObject(IDfSession session, String objectId)
    {
        try
        {
            // The object is fetched twice, once by the existence check and once for the result.
            // The id must denote a sysobject, because a ClassCastException from the cast is not
            // caught here.
            return !isObjectExist(session, objectId) ? null : (IDfSysObject) session.getObject(new DfId(objectId));
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
            return null;
        }
    }

    public IDfFolder getFolderObject(IDfSession session, String objectId)
    {
        try
        {
            // Same lookup as getSysObject, but the object must be a folder or the cast throws
            // ClassCastException.
            return !isObjectExist(session, objectId) ? null : (IDfFolder) session.getObject(new DfId(objectId));
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
            return null;
        }
    }

    public static String getObjectType(IDfSession session, String objectId)
    {
        // A malformed id string is rejected locally with null, before any call to the repository.
        if (!DfId.isObjectId(objectId))
        {
            return null;
        } else
        {
            try
            {
                // Here a missing object is not checked separately, so a not-found error is logged
                // and reported as null like any other DfException.
                return session.getObject(new DfId(objectId)).getType().getName();
            }

            catch (DfException e)
            {
                DfLogger.error(null, e.getMessage(), null, e);
                return null;
            }
        }
    }

    public IDfPersistentObject getPersistentObject(IDfSession session, String objectId)
    {
        try
        {
            // Unlike the two getters above, the result is not cast, so any object type is
            // returned.
            return !isObjectExist(session, objectId) ? null : session.getObject(new DfId(objectId));
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
            return null;
        }
    }

    public IDfPersistentObject newObject(IDfSession session, String objectType)
    {
        try
        {
            // The new object is only created in the session and not saved. Null means creation
            // failed and the error was logged.
            return session.newObject(objectType);
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
            return null;
        }
    }

    public boolean saveObject(IDfSession session, String objectId)
    {
        // If the id does not resolve (missing or failed lookup), the object overload receives null
        // and returns false without saving.
        return saveObject(session, getPersistentObject(session, objectId));
    }

    public IDfId getObjectId(IDfPersistentObject obj)
    {
        try
        {
            if (obj == null)
            {
                return null;
            }

            return obj.getObjectId();
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
            return null;
        }
    }

    public String getObjectName(IDfSysObject obj)
    {
        try
        {
            if (obj == null)
            {
                return null;
            }

            return obj.getObjectName();
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
            return null;
        }
    }

    public boolean saveObject(IDfSession session, IDfPersistentObject obj)
    {
        boolean result = false;

        try
        {
            if (obj != null)
            {
                // True is returned only when save completes; a null object gives false with
                // nothing logged.
                obj.save();
                result = true;
            }
        }

        catch (DfException e)
        {
            DfLogger.error(null, e.getMessage(), null, e);
        }

        return result;
    }

    public static List<IDfId> convertToListIds(String[] ids)
    {
        List<IDfId> list = new ArrayList<IDfId>();

        // The array must not be null, since its length is read directly. Entries that are not
        // valid object ids are skipped silently, order is kept and duplicates stay, so {validId,
        // "abc", validId} gives a list of two.
        for (int i = 0; i < ids.length; i++)
        {
            if (DfId.isObjectId(ids[i]))
                list.add(new DfId(ids[i]));
        }

        return list;
    }

    public static final List<String> getFileContentTypes(String filePath, IDfSession session) throws DfException
    {

        IDfClientX clientx = new DfClientX();
        IDfFormatRecognizer formatRec = null;
        List<String> result = new ArrayList<String>();

        // The format recognizer is asked with an empty format hint, so its suggestions depend on
        // the file at filePath alone.
        formatRec = clientx.getFormatRecognizer(session, filePath, "");

        // Suggested formats are copied in the recognizer's order.
        IDfList list = formatRec.getSuggestedFileFormats();
        if(list != null && list.getCount() > 0)
        {
            for(int i = 0; i < list.getCount(); i++)
            {
                result.add(list.getString(i));
            }
        }

        // The extension fallback runs only when the recognizer suggested nothing and a non-empty
        // path was given.
        if(result.size() == 0 && filePath != null && filePath.length() > 0)
        {
            String extension = StringUtils.getSubstringAfterLastPoint(filePath);
            if(extension != null)
            {
                extension = extension.trim();
            // The doubled single quotes in the MessageFormat pattern produce literal quotes, so
            // the escaped extension sits inside a DQL string. UPPER on both sides makes the match
            // case-insensitive, and the query's result replaces the empty list.
            result = QueryUtils.performStringQuery(MessageFormat
                    .format(
                            "SELECT name FROM dm_format WHERE UPPER(dos_extension)=UPPER(''{0}'')",
                            QueryUtils.makeStringLiteral(extension)),
                    session);
            }
        }
        // The returned list is never empty: "unknown" is added when neither the recognizer nor the
        // extension lookup found a format.
        if(result.size() == 0)
        {
            result.add("unknown");
        }
        return result;
    }

    public static final String getFileContentType(String filePath, IDfSession session) throws DfException
    {

        IDfClientX clientx = new DfClientX();
        IDfFormatRecognizer formatRec = null;

        formatRec = clientx.getFormatRecognizer(session, filePath, "");

        // The recognizer's default suggestion wins outright; the path checks and the extension
        // query below run only when it is null.
        String format = formatRec.getDefaultSuggestedFileFormat();
        if(format != null)
        {
            return format;
        }

        // The string "unknown" is the result for an empty path, a path with no extension, and an
        // extension with no matching dm_format row.
        if(filePath == null || filePath.length() == 0)
            return "unknown";

        String extension = StringUtils.getSubstringAfterLastPoint(filePath);
        if(extension == null)
            return "unknown";
        extension = extension.trim();
        List<String> formats = QueryUtils.performStringQuery(MessageFormat
                .format(
                        "SELECT name FROM dm_format WHERE UPPER(dos_extension)=UPPER(''{0}'')",
                        QueryUtils.makeStringLiteral(extension)),
                session);
        if(formats.size() == 0)
            return "unknown";

        // When several formats share the extension, the first row the query returns is used.
        return formats.get(0);
    }
    /**
     * Check if object type equals to passed string or this object type is a subtype of the type passed
     *
     * @param typeName type name
     * @param type     object type
     * @return boolean
     * @throws DfException
     */
    public static final boolean isTypeOf(String typeName, IDfType type) throws DfException {
        if (typeName == null)
            return false;

        if (type == null)
            return false;

        // An exact name match is checked before the subtype test, so the type itself counts as
        // being of its own type.
        if (type.getName().equals(typeName)) {
            return true;
        }

        if (type.isSubTypeOf(typeName)) {
            return true;
        }

        return false;
    }
    /**
     * Check if object type equals to passed string or this object type is a subtype of the type passed
     *
     * @param typeName type name
     * @param object   object
     * @return boolean
     * @throws DfException
     */
    public static final boolean isTypeOf(String typeName, IDfPersistentObject object) throws DfException {
        // A null object is reported as not of any type rather than causing an exception.
        if (object == null)
            return false;

        return isTypeOf(typeName, object.getType());
    }

    /**
     * Copy given attributes
     *
     * @param source
     * @param dest
     * @param copyAttributes
     * @param session
     * @throws DfException
     */
    public void copyAttributes(IDfPersistentObject source, IDfPersistentObject dest, List<String> copyAttributes,
                               IDfSession session) throws DfException {
        // Attributes are copied in list order, each one through copyAttribute, so an unsupported
        // data type stops the loop part way with earlier attributes already copied.
        for (String attribute : copyAttributes) {
            copyAttribute(attribute, source, dest);
        }
    }

    /**
     * Copies all custom object attributes from source to destination, that is attributes not defined in dm_document.
     *
     * @param source
     * @param dest
     * @param session
     * @throws DfException
     */
    public static void copyCustomAttributes(IDfPersistentObject source, IDfPersistentObject dest, IDfSession session)
            throws DfException {

        // Every attribute of the source type is visited, and any whose name dm_document also
        // defines is skipped. The destination must define each remaining attribute.
        IDfType objectType = source.getType();
        IDfType sysObject = session.getType("dm_document");
        for (int i = 0; i < objectType.getTypeAttrCount(); i++) {
            String attributeName = objectType.getTypeAttrNameAt(i);
            // findTypeAttrIndex returns a non-negative index when dm_document has the attribute,
            // so -1 marks a custom one.
            boolean isSysObjectAttribute = sysObject.findTypeAttrIndex(attributeName) > -1;
            if (isSysObjectAttribute) {
                continue;
            }
            copyAttribute(attributeName, source, dest);
        }
    }

    /**
     * Copies one attribute.
     *
     * @param attrName
     * @param source
     * @param dest
     * @throws DfException
     */
    private static void copyAttribute(String attrName, IDfPersistentObject source, IDfPersistentObject dest)
            throws DfException {
        // Repeating attributes need the append methods and value counts, so they are handled apart
        // from single-valued ones.
        if (source.isAttrRepeating(attrName)) {
            copyRepeatingAttribute(attrName, source, dest);
        } else {
            copySingleAttribute(attrName, source, dest);
        }
    }

    private static void copyRepeatingAttribute(String attrName, IDfPersistentObject source, IDfPersistentObject dest)
            throws DfException {
        // Clearing first makes the destination end with exactly the source's values in the same
        // order, instead of the source values added after its old ones.
        dest.removeAll(attrName);
        int attrDataType = source.getAttrDataType(attrName);
        switch (attrDataType) {
            case IDfType.DF_BOOLEAN:
                for (int i = 0; i < source.getValueCount(attrName); i++) {
                    dest.appendBoolean(attrName, source.getRepeatingBoolean(attrName, i));
                }
                break;
            case IDfType.DF_INTEGER:
                for (int i = 0; i < source.getValueCount(attrName); i++) {
                    dest.appendInt(attrName, source.getRepeatingInt(attrName, i));
                }
                break;
            case IDfType.DF_STRING:
            // An undefined data type is copied as a string.
            case IDfType.DF_UNDEFINED:
                for (int i = 0; i < source.getValueCount(attrName); i++) {
                    dest.appendString(attrName, source.getRepeatingString(attrName, i));
                }
                break;
            case IDfType.DF_ID:
                for (int i = 0; i < source.getValueCount(attrName); i++) {
                    dest.appendId(attrName, source.getRepeatingId(attrName, i));
                }
                break;
            case IDfType.DF_TIME:
                for (int i = 0; i < source.getValueCount(attrName); i++) {
                    dest.appendTime(attrName, source.getRepeatingTime(attrName, i));
                }
                break;
            case IDfType.DF_DOUBLE:
                for (int i = 0; i < source.getValueCount(attrName); i++) {
                    dest.appendDouble(attrName, source.getRepeatingDouble(attrName, i));
                }
                break;
            // The destination's values were already removed above, so an unsupported type leaves
            // that attribute empty on dest when this exception is thrown.
            default:
                throw new DfException(MessageFormat.format("Unknown value type {0}", attrDataType));
        }
    }

    private static void copySingleAttribute(String attrName, IDfPersistentObject source, IDfPersistentObject dest)
            throws DfException {
        int attrDataType = source.getAttrDataType(attrName);
        switch (attrDataType) {
            case IDfType.DF_BOOLEAN:
                dest.setBoolean(attrName, source.getBoolean(attrName));
                break;
            case IDfType.DF_INTEGER:
                dest.setInt(attrName, source.getInt(attrName));
                break;
            case IDfType.DF_STRING:
            case IDfType.DF_UNDEFINED:
                dest.setString(attrName, source.getString(attrName));
                break;
            case IDfType.DF_ID:
                dest.setId(attrName, source.getId(attrName));
                break;
            case IDfType.DF_TIME:
                dest.setTime(attrName, source.getTime(attrName));
                break;
            case IDfType.DF_DOUBLE:
                dest.setDouble(attrName, source.getDouble(attrName));
                break;
            default:
                throw new DfException(MessageFormat.format("Unknown value type {0}", attrDataType));
        }
    }

    /**
     * Use method for log methods or filename generation and other stuff
     *
     * @param format
     * @param object
     * @param table
     * @return
     */
    public static String formatStringByAttributes(String format, IDfPersistentObject object,
                                                  Hashtable<String, String> table) throws DfException {
        // With forQuery false, placeholders without a modifier are inserted as raw values.
        return formatStringByAttributes(format, object, table, false);
    }

    /**
     * Use method for query composition Attributes in format.
     *
     * @param format
     * @param object
     * @param table
     * @return
     */
    public static String formatStringByAttributes(String format, IDfPersistentObject object,
                                                  Hashtable<String, String> table, boolean forQuery) throws DfException {
        // Placeholders have the form {name} or {name,modifier}. The name is looked up first as an
        // attribute of the object, then as a key in the table, and otherwise becomes an empty
        // string.
        String s = format;
        int currentPosition = 0;
        while (true) {
            int i = s.indexOf("{", currentPosition);
            // Text after the last opening brace, or after an opening brace with no closing one, is
            // left unchanged.
            if (i == -1)
                return s;
            int k = s.indexOf("}", i);
            if (k == -1)
                return s;

            String attribute = s.substring(i + 1, k);
            String modifier = "";
            int modifierPosition = attribute.indexOf(',');
            if (modifierPosition > -1) {
                modifier = attribute.substring(modifierPosition + 1);
                attribute = attribute.substring(0, modifierPosition);
            }


            String value;
            if (object != null && object.hasAttr(attribute))
                value = object.getString(attribute);
            else if (table != null && table.containsKey(attribute))
                value = table.get(attribute);
            else
                value = "";

            if (modifier.length() > 0) {
                // Modifiers are compared case-insensitively. An unrecognised modifier inserts the
                // raw value, even when forQuery is true, because the escaping branch below runs
                // only when no modifier was given.
                if ("String".equalsIgnoreCase(modifier)) {
                    value = QueryUtils.makeStringLiteral(value);
                } else if ("Like".equalsIgnoreCase(modifier)) {
                    value = QueryUtils.makeLikeLiteral(value);
                }
            }
            else {
                if (forQuery) {
                    value = QueryUtils.makeStringLiteral(value);
                }
            }

            // The next search starts after the inserted text, so braces inside a substituted value
            // are never expanded. For example, "{n}-{m}" with n = "ab" becomes "ab-{m}", and the
            // search resumes at 2, which finds {m} at 3.
            currentPosition = i + value.length();
            s = s.substring(0, i) + value + s.substring(k + 1);
        }
    }

    /**
     * set time part of date value to 12:00:00.000 if it differs
     *
     * @param pf            object
     * @param attributeName date typer name
     * @throws DfException
     */
    public static void checkDateValue(IDfTypedObject pf, String attributeName) throws DfException {
        // The time is moved to noon in the default time zone, keeping the date. For example, a
        // value at 10:30:15 becomes 12:00:00.000 on the same day.
        IDfTime value = pf.getTime(attributeName);
        java.util.Date dateValue = value.getDate();
        if (dateValue != null) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(dateValue);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            java.util.Date newDateValue = calendar.getTime();

            // setTime is called only when the value actually changes, so a value already at noon
            // leaves the object untouched.
            if (!newDateValue.equals(dateValue)) {
                value = new DfTime(newDateValue);
                pf.setTime(attributeName, value);
            }
        }
    }
    /**
     * check if this id is valid ID of object
     *
     * @param id
     * @return id != null && id.isObjectId()
     */
    public static boolean isObjectId(IDfId id) {
        // A null id counts as invalid instead of throwing, unlike calling id.isObjectId()
        // directly.
        return id != null && id.isObjectId();
    }
}
