package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Help operations for get a unique name of object
 *
 */
public class NameUniquenessUtil
{

    private static final String OBJECT_MUST_BE_SAVED_EXCEPTION = "Object must be saved.";

    /**
     * MessageFormat turns '' into one quote, so ''{2}'' puts the value inside single quotes in the
     * DQL.
     */
    private static final String GET_OBJECT_WITH_SAME_NAME_QUERY = "select object_name from {0} where any i_folder_id in({1}) " +
            "and object_name like ''{2}'' and r_object_id <> ''{3}''";

    /**
     * Query for max number of documents with same names and number in format <name> [<number>];
     */
    private static final String MAX_NUM_QUERY = "select object_name from {0} where any i_folder_id in({1}) " +
            "and object_name like ''{2} [%]'' and r_object_id <> ''{3}''";

    //****************************************
    //* hasObjectsWithSameName
    //****************************************

    /**
     * Returns true if there are objects with same type, name and folder
     * (excluding the object itself)
     */
    public static boolean hasObjectsWithSameName(IDfSession session, IDfSysObject object, String objectName)
            throws DfException
    {
        final String typeName = object.getTypeName();
        final String objectId = object.getObjectId().getId();
        final List<String> foldersIdsList = getFoldersIdsList(object);

        return hasObjectsWithSameName(session, objectId, typeName, objectName, foldersIdsList);
    }

    /**
     * Returns true if there are objects with same type, name and folder
     */
    public static boolean hasObjectsWithSameName(IDfSession session, String typeName,
                                                 String objectName, String folderId) throws DfException
    {
        final String objectId = "0000000000000000";
        final List<String> foldersIdsList = Arrays.asList(folderId);

        return hasObjectsWithSameName(session, objectId, typeName, objectName, foldersIdsList);
    }

    /**
     * Returns true if there are objects with same type, name and folders
     */
    public static boolean hasObjectsWithSameName(IDfSession session, String objectId, String typeName,
                                                 String objectName, List<String> folderIds) throws DfException
    {
        final String query = MessageFormat.format(GET_OBJECT_WITH_SAME_NAME_QUERY, typeName,
                DqlUtils.makeINStatementFromList(folderIds), QueryUtils.makeStringLiteral(objectName), objectId);

        Vector<String> resQuery = QueryUtils.performStringQuery(query, session);

        // Only whether a row exists matters.
        if (resQuery.size() > 0)
        {
            return true;
        }

        return false;
    }

    //****************************************
    //* getUniqueName
    //****************************************

    /**
     * Returns unique name automatically generated
     * for base name
     */
    public static String getUniqueName(IDfSession session, IDfSysObject object, String objectName) throws DfException
    {
        // Only saved objects are accepted, since their id and folder links feed the query.
        if (object.isNew())
        {
            throw new IllegalArgumentException(OBJECT_MUST_BE_SAVED_EXCEPTION);
        }

        final String objectId = object.getObjectId().getId();
        final List<String> foldersIdsList = getFoldersIdsList(object);
        final String typeName = object.getTypeName();

        return getUniqueName(session, typeName, objectId, objectName, foldersIdsList);
    }

    /**
     * Returns unique name automatically generated
     * for base name
     */
    public static String getUniqueName(IDfSession session, String typeName,
                                       String objectName, String folderId) throws DfException
    {
        /**
         * If no objectId is provided for compare, then use the objectId with all 0s
         */
        return getUniqueName(session, typeName, "0000000000000000", objectName, Arrays.asList(folderId));
    }

    /**
     * Returns unique name automatically generated
     * for base name
     */
    public static String getUniqueName(IDfSession session, String typeName, String objectId,
                                       String objectName, List<String> foldersIdsList) throws DfException
    {
        String query = MessageFormat.format(MAX_NUM_QUERY, typeName,
                DqlUtils.makeINStatementFromList(foldersIdsList), QueryUtils.makeStringLiteral(objectName), objectId);
        Vector<String> resQuery = QueryUtils.performStringQuery(query, session);

        // Numbering starts at 1 when no "name [n]" exists, so the first generated name is "name
        // [1]".
        int newNumber = 1;

        if (resQuery.size() > 0)
        {
            for (String name : resQuery)
            {
                // Only trailing [digits] count. For example, "Report [2]" and "Report [10]" give
                // 11.
                Pattern p = Pattern.compile("^.*\\[(\\d+)\\]$");
                Matcher m = p.matcher(name);

                if (m.matches())
                {
                    String sNumber = m.group(1);
                    try
                    {
                        // Digit runs too large for int fail to parse, and that name is skipped.
                        int iNumber = Integer.parseInt(sNumber);
                        if (newNumber <= iNumber)
                        {
                            newNumber = iNumber + 1;
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        // Do nothing
                    }
                }
            }
        }

        // A suffix is always appended; the bare objectName is never returned.
        return objectName + " [" + String.valueOf(newNumber) + "]";
    }

    /**
     * Return a list of folders
     */
    private static List<String> getFoldersIdsList(IDfSysObject object) throws DfException
    {
        // Folder ids of the object's links, in link order.
        List<String> folderIdsList = new LinkedList<String>();

        for (int folderIndex = 0; folderIndex < object.getFolderIdCount(); folderIndex++)
        {
            String folderId = object.getFolderId(folderIndex).getId();

            if (!folderId.equals("0000000000000000")) // It's a linked object
            {
                folderIdsList.add(folderId);
            }
        }

        return folderIdsList;
    }

    /**
     * The length cut runs first, so removing '/' and trimming whitespace afterwards can only
     * shorten the result further.
     */
    public static String initObjectName(String name)
    {
        //---
        // Limit name length
        //---
        name = StringUtils.utf8Trim(name, 245);

        //---
        // Exclude / character
        //---
        name = name.replace("/", "");

        //---
        // Trim "space" characters
        //---
        name = name.trim();

        return name;
    }
}
