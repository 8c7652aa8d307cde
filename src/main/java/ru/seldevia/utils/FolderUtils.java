/*
 * Static helpers that build, search and reorganise folder trees in a Documentum repository through
 * DFC sessions and DQL. The path builders split a slash-separated path and resolve or create a
 * cabinet for the first name. They then resolve or create a folder for each later name under the
 * path built so far, usually returning the last folder's ID. The query helpers return r_object_id
 * lists, which the move helpers load and relink. renameFolder combines all of these to rename a
 * folder, or to merge it into an existing sibling that already has the target name.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class FolderUtils {

    /**
     * Object type of archive folders. The dispatching createFolderStructure overloads compare
     * against it ignoring case, and the archive builders search and create folders of this type.
     */
    public static String ARHIVE_FOLDER_TYPE = "ddt_file_archive";

    public FolderUtils() {
    }

    /**
     * Doubles each single quote so the value can sit inside a DQL string literal, e.g. it's
     * becomes it''s. Null is returned unchanged.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Renames every folder named strSourceFolderName under strRootFolder, taking direct children
     * only or all descendants when bSubFolder is true. When no sibling already has the destination
     * name, the folder is simply renamed. Otherwise its content is merged into that sibling and
     * the source folder is destroyed.
     */
    public static void renameFolder(
      IDfSession dfSession,
      String strRootFolder,
      String strSourceFolderName,
      String strDestinationFolderName,
      boolean bSubFolder) throws DfException {
        List foldersForName = getSubFolders(dfSession, strRootFolder, strSourceFolderName, bSubFolder);
        // The null check is defensive, since getSubFolders always returns a list, possibly empty.
        for(int k = 0; foldersForName != null && k < foldersForName.size(); k++) {
            String strFolderId = (String) foldersForName.get(k);
            // Loading by qualification yields null for an ID that no longer resolves to a folder,
            // and such an ID is then skipped.
            IDfFolder folderObj = (IDfFolder) dfSession.getObjectByQualification("dm_folder WHERE r_object_id='" + strFolderId + "'");
            if(folderObj != null) {
                // Only the first folder path is used. The parent path is everything before the
                // last slash, so /Cab/Docs/Old with destination New gives /Cab/Docs/New.
                String strFolderPath = folderObj.getFolderPath(0);
                int iPos = strFolderPath.lastIndexOf("/");
                String strRootFolderPath = strFolderPath.substring(0, iPos);
                String strNewFolderPath = strRootFolderPath + "/" + strDestinationFolderName;
                // A folder already at the target path means a plain rename would collide with it,
                // so the merge branch runs instead.
                IDfFolder folderCheckedObj = dfSession.getFolderByPath(strNewFolderPath);
                if(folderCheckedObj == null) {
                    folderObj.setString("object_name", strDestinationFolderName);
                    folderObj.save();
                } else {
                    // Collects every descendant of the source folder at all depths, whatever
                    // bSubFolder is.
                    List folders = getSubFolders(dfSession, strFolderPath, null, true);
                    // Emptied descendants by path, the deepest first, so that each is destroyed
                    // after its sub-folders.
                    TreeMap emptied = new TreeMap(Comparator.comparingInt((String path) -> -path.split("/").length).thenComparing(path -> path));
                    int i = 0;
                    do {
                        if(folders == null || i >= folders.size())
                            break;
                        String strObjectId = (String) folders.get(i);
                        IDfFolder object = (IDfFolder) dfSession.getObject(new DfId(strObjectId));
                        // Descendants are merged only when bSubFolder is true; with it false the
                        // loop queues nothing.
                        if(object != null && bSubFolder) {
                            // Nested folders carrying the source name are renamed as well.
                            if(object.getString("object_name").equals(strSourceFolderName)) {
                                object.setString("object_name", strDestinationFolderName);
                                object.save();
                            }
                            String fullOldFolderPath = object.getFolderPath(0);
                            // The part below the source folder is re-rooted under the destination.
                            // For example, /Cab/Old/X/Y under /Cab/Old with target /Cab/New
                            // becomes /Cab/New/X/Y.
                            String lastPathPart = fullOldFolderPath.substring(strFolderPath.length(), fullOldFolderPath.length());
                            String fullNewFolderPath = strNewFolderPath + lastPathPart;
                            // Missing levels of the re-rooted path are created before the
                            // documents held directly in this descendant are relinked there.
                            createFolderStructure(dfSession, fullNewFolderPath);
                            moveObjects(dfSession, fullOldFolderPath, fullNewFolderPath, false);
                            // Destroyed after the loop, once its sub-folders are gone too.
                            emptied.put(fullOldFolderPath, object);
                        }
                        i++;
                    } while(true);
                    for(Object emptiedFolder : emptied.values())
                        ((IDfFolder) emptiedFolder).destroyAllVersions();
                    // The source folder's own documents move last, and its descendants are already
                    // destroyed when the folder itself is destroyed.
                    moveObjects(dfSession, strFolderPath, strNewFolderPath, false);
                    folderObj.destroyAllVersions();
                }
            }
        }

    }

    /**
     * Runs a read query for dm_folder IDs under the given path. FOLDER with descend matches every
     * depth, while without it only direct children match. A null folderName drops the name filter.
     * Returns a new list of r_object_id strings, empty when nothing matches.
     */
    public static List getSubFolders(
      IDfSession dfSession,
      String strRootFolderPath,
      String folderName,
      boolean subFolder) throws DfException {
        List folders = new ArrayList();
        String strQuery = "SELECT r_object_id FROM dm_folder WHERE ";
        if(subFolder)
            strQuery += "FOLDER('" + quote(strRootFolderPath) + "', descend)";
        else
            strQuery += "FOLDER('" + quote(strRootFolderPath) + "')";
        if(folderName != null)
            strQuery += " AND object_name='" + quote(folderName) + "'";
        IDfQuery query = new DfQuery();
        query.setDQL(strQuery);
        IDfCollection coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
        while(coll.next()) {
            String strObjectId = coll.getString("r_object_id");
            folders.add(strObjectId);
        }
        // The collection is closed once every row has been copied into the list.
        coll.close();

        return folders;
    }

    /**
     * Uses the same query shape as getSubFolders but over dm_document, so folders themselves are
     * never returned.
     */
    public static List getObjectsFromFolder(IDfSession dfSession, String strRootFolderPath, String objectName, boolean subFolder)
	    throws DfException {
        List objects = new ArrayList();
        String strQuery = "SELECT r_object_id FROM dm_document WHERE ";
        if(subFolder)
            strQuery += "FOLDER('" + quote(strRootFolderPath) + "', descend)";
        else
            strQuery += "FOLDER('" + quote(strRootFolderPath) + "')";
        if(objectName != null)
            strQuery += " AND object_name='" + quote(objectName) + "'";
        IDfQuery query = new DfQuery();
        query.setDQL(strQuery);
        IDfCollection coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
        while(coll.next()) {
            String strObjectId = coll.getString("r_object_id");
            objects.add(strObjectId);
        }
        coll.close();

        return objects;
    }

    /**
     * Moves each document found in pathSource, and below it when subFolder is true, to
     * pathDestination through moveAllLinksToLocation.
     */
    public static void moveObjects(IDfSession dfSession, String pathSource, String pathDestination, boolean subFolder) throws DfException {
        List objects = getObjectsFromFolder(dfSession, pathSource, null, subFolder);
        for(int i = 0; objects != null && i < objects.size(); i++) {
            String strObjectId = (String) objects.get(i);
            IDfSysObject object = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
            if(object != null)
                moveAllLinksToLocation(object, pathDestination);
        }

    }

    /**
     * Removes obj's folder links, then links it to strNewLocation and saves. A link is removed
     * only when its ID loads as a dm_folder. A null obj does nothing.
     */
    public static void moveAllLinksToLocation(IDfSysObject obj, String strNewLocation) throws DfException {
        if(obj == null)
            return;
        int folderCount = obj.getFolderIdCount();
        // Walks from the last index down, so unlinking an entry does not shift the indexes still
        // to be read.
        for(int i = folderCount - 1; i >= 0; i--) {
            String folderId = obj.getFolderId(i).toString();
            IDfFolder folder = (IDfFolder) obj.getSession().getObjectByQualification("dm_folder WHERE r_object_id='" + folderId + "'");
            if(folder != null)
                obj.unlink(folderId);
        }

        obj.link(strNewLocation);
        obj.save();
    }

    /**
     * Works like moveAllLinksToLocation, but links to folders whose type is typeName or a subtype
     * of it are kept. obj ends up in those folders plus strNewLocation.
     */
    public static void moveAllLinksToLocationDontUnlinkFromType(IDfSysObject obj, String strNewLocation, String typeName) throws DfException {
        if(obj == null)
            return;
        int folderCount = obj.getFolderIdCount();
        for(int i = folderCount - 1; i >= 0; i--) {
            String folderId = obj.getFolderId(i).toString();
            IDfFolder folder = (IDfFolder) obj.getSession().getObjectByQualification("dm_folder WHERE r_object_id='" + folderId + "'");
            if(folder != null && (!folder.getTypeName().equals(typeName) && !folder.getType().isSubTypeOf(typeName)))
                obj.unlink(folderId);
        }

        obj.link(strNewLocation);
        obj.save();
    }

    /**
     * Chooses the builder by type name, ignoring case. The archive type goes to the archive
     * builder and any other type to the generic one, both without applying the folder ACL.
     */
    public static String createFolderStructure(IDfSession dfSession, String folderPath, String p_folderType) throws DfException {
        if(p_folderType.equalsIgnoreCase(ARHIVE_FOLDER_TYPE))
            return createArchiveFolderStructure(dfSession, folderPath, false);
        else
            return createFolderStructure(dfSession, folderPath, p_folderType, false);
    }

    /**
     * attrNames and separator only affect the archive branch; for other types they are ignored.
     */
    public static String createFolderStructure(IDfSession dfSession, String folderPath, String p_folderType, List attrNames, String separator)
	    throws DfException {
        if(p_folderType.equalsIgnoreCase(ARHIVE_FOLDER_TYPE))
            return createArchiveFolderStructure(dfSession, folderPath, false, attrNames, separator);
        else
            return createFolderStructure(dfSession, folderPath, p_folderType, false);
    }

    /**
     * Builds a plain dm_folder path without folder ACLs and discards the returned ID.
     */
    public static void createFolderStructure(IDfSession dfSession, String folderPath) throws DfException {
        createFolderStructure(dfSession, folderPath, "dm_folder", false);
    }

    /**
     * Walks the path from the cabinet down, resolving each name and creating what is missing.
     * Returns the ID of the last folder resolved or created, or null when the path holds no names.
     * Empty segments from leading or doubled slashes are skipped.
     */
    public static String createArchiveFolderStructure(IDfSession dfSession, String folderPath, boolean useACLFolder) throws DfException {
        String pathArr[] = folderPath.split("/");
        StringBuffer currPath = new StringBuffer();
        StringBuffer prevPath = new StringBuffer();
        String linkFolderId = null;
        for(int i = 0; i < pathArr.length; i++) {
            String pathPart = pathArr[i];
            if(pathPart.length() > 0) {
                currPath.append("/").append(pathPart);
                IDfId folderId = null;
                if(prevPath.length() > 0) {
                    // A segment first matches an archive folder by dss_description and only then
                    // any folder by object_name. Both lookups consider only direct children of the
                    // path built so far.
                    IDfPersistentObject folder = dfSession.getObjectByQualification(ARHIVE_FOLDER_TYPE + " WHERE FOLDER('" + quote(prevPath.toString()) + "') AND dss_description = '" + quote(pathPart) + "'");
                    if(folder == null)
                        folder = dfSession.getObjectByQualification("dm_folder WHERE FOLDER('" + quote(prevPath.toString()) + "') AND object_name='" + quote(pathPart) + "'");
                    if(folder != null) {
                        folderId = folder.getObjectId();
                        // The stored object_name replaces the segment, so prevPath follows the
                        // real repository path even when the segment matched a description.
                        pathPart = folder.getString("object_name");
                        linkFolderId = folderId.getId();
                    }
                } else {
                    // The first name is always looked up as a cabinet.
                    folderId = dfSession.getIdByQualification("dm_cabinet WHERE object_name='" + quote(pathPart) + "'");
                    linkFolderId = folderId.getId();
                }
                if(folderId == null || folderId.isNull()) {
                    if(prevPath.length() > 0) {
                        DfLogger.debug(null, "new object " + ARHIVE_FOLDER_TYPE, null, null);
                        IDfFolder folder = (IDfFolder) dfSession.newObject(ARHIVE_FOLDER_TYPE);
                        DfLogger.debug(null, "setObjectName " + pathPart, null, null);
                        folder.setObjectName(pathPart);
                        // A segment that parses as an object ID is treated as a reference, and the
                        // new folder copies that object's dss_description. Otherwise the segment
                        // itself becomes the description.
                        if((new DfId(pathPart)).isObjectId()) {
                            IDfPersistentObject nomenclatureObj = dfSession.getObject(new DfId(pathPart));
                            DfLogger.debug(null, "set dss_description " + pathPart, null, null);
                            folder.setString("dss_description", nomenclatureObj.getString("dss_description"));
                        } else {
                            folder.setString("dss_description", pathPart);
                        }
                        DfLogger.debug(null, "link " + prevPath.toString(), null, null);
                        folder.link(prevPath.toString());
                        // useACL with FOLDER gives the new folder the ACL of the folder it is
                        // linked into.
                        if(useACLFolder) {
                            DfLogger.debug(null, "useACL FOLDER", null, null);
                            folder.useACL("FOLDER");
                        }
                        DfLogger.debug(null, "folder.save()", null, null);
                        folder.save();
                        // object_name is read back from the saved folder so the next lookup uses
                        // the stored name.
                        pathPart = folder.getString("object_name");
                        linkFolderId = folder.getObjectId().getId();
                    } else {
                        // A missing first name becomes a new cabinet, which gets no ACL choice
                        // here.
                        IDfFolder folder = (IDfFolder) dfSession.newObject("dm_cabinet");
                        folder.setObjectName(pathPart);
                        folder.save();
                        linkFolderId = folder.getObjectId().getId();
                    }
                }
                prevPath.append("/").append(pathPart);
            }
        }
        return linkFolderId;
    }
    
    /**
     * Builds a path keyed on a caller-chosen attribute. The first name is found or created as
     * p_cabinet_type, and each later name as p_folder_type directly inside the previous folder.
     * Each created object gets p_attribute_name and object_name set to its segment. Returns the ID
     * of the deepest folder. The type and attribute names go into DQL unquoted, so they must be
     * plain identifiers.
     */
    public static IDfId createArchiveFolderStructure(IDfSession p_session,
    		String p_cabinet_type,
    		String p_folder_type,
    		String folderPath,
    		String p_attribute_name,
    		boolean useACLFolder) throws DfException {
        String pathArr[] = folderPath.split("/");
        // Records whether the first non-empty segment, the cabinet, has been handled.
        boolean cabinetFinded = false;
        IDfFolder parent = null;
        for(int i = 0; i < pathArr.length; i++) {
            String pathPart = pathArr[i];
            if(pathPart.length() > 0) {
            	if(!cabinetFinded) {
            		cabinetFinded = true;
            		parent = (IDfFolder)p_session.getObjectByQualification(p_cabinet_type + " WHERE " + p_attribute_name + "='" + quote(pathPart) + "'");
                	if(parent == null) {
                		DfLogger.debug(null, "Create new object " + p_cabinet_type, null, null);
                		parent = (IDfFolder)p_session.newObject(p_cabinet_type);
                		parent.setString(p_attribute_name, pathPart);
                		parent.setObjectName(pathPart);
                		parent.save();
                	}
            	} else {
            		// FOLDER(ID(...)) limits the match to direct children of parent, so equal
            		// values in other branches are not picked up.
            		IDfFolder currentFolder = (IDfFolder)p_session.getObjectByQualification(p_folder_type + " WHERE " + p_attribute_name + "='" + quote(pathPart) + "' AND FOLDER(ID('" + quote(parent.getObjectId().getId()) + "'))");
            		if(currentFolder == null) {
                		DfLogger.debug(null, "Create new object " + p_folder_type, null, null);
    		            currentFolder = (IDfFolder) p_session.newObject(p_folder_type);
    		            currentFolder.setString(p_attribute_name, pathPart);
    		            currentFolder.setObjectName(pathPart);
    		            currentFolder.link(parent.getObjectId().getId());            		            
    		            if(useACLFolder) {
    		                DfLogger.debug(null, "useACL FOLDER", null, null);
    		                currentFolder.useACL("FOLDER");
    		            }
    		            DfLogger.debug(null, "Save folder", null, null);
    		            currentFolder.save();
            		}
            		// The found or created folder becomes the parent for the next segment.
            		parent = currentFolder;
            	}
            }
        }
        return parent.getObjectId();
    }
    

    /**
     * Performs the same walk as the three-argument archive builder. It differs only in how a new
     * folder's dss_description is derived from a referenced object.
     */
    public static String createArchiveFolderStructure(
      IDfSession dfSession,
      String folderPath,
      boolean useACLFolder,
      List attrNames,
      String separator) throws DfException {
        String pathArr[] = folderPath.split("/");
        StringBuffer currPath = new StringBuffer();
        StringBuffer prevPath = new StringBuffer();
        String linkFolderId = null;
        for(int i = 0; i < pathArr.length; i++) {
            String pathPart = pathArr[i];
            if(pathPart.length() > 0) {
                currPath.append("/").append(pathPart);
                IDfId folderId = null;
                if(prevPath.length() > 0) {
                    IDfPersistentObject folder = dfSession.getObjectByQualification(ARHIVE_FOLDER_TYPE + " WHERE FOLDER('" + quote(prevPath.toString()) + "') AND dss_description = '" + quote(pathPart) + "'");
                    if(folder == null)
                        folder = dfSession.getObjectByQualification("dm_folder WHERE FOLDER('" + quote(prevPath.toString()) + "') AND object_name='" + quote(pathPart) + "'");
                    if(folder != null) {
                        folderId = folder.getObjectId();
                        pathPart = folder.getString("object_name");
                        linkFolderId = folderId.getId();
                    }
                } else {
                    folderId = dfSession.getIdByQualification("dm_cabinet WHERE object_name='" + quote(pathPart) + "'");
                    linkFolderId = folderId.getId();
                }
                if(folderId == null || folderId.isNull()) {
                    if(prevPath.length() > 0) {
                        DfLogger.debug(null, "new object " + ARHIVE_FOLDER_TYPE, null, null);
                        IDfFolder folder = (IDfFolder) dfSession.newObject(ARHIVE_FOLDER_TYPE);
                        DfLogger.debug(null, "setObjectName " + pathPart, null, null);
                        folder.setObjectName(pathPart);
                        if((new DfId(pathPart)).isObjectId()) {
                            IDfPersistentObject nomenclatureObj = dfSession.getObject(new DfId(pathPart));
                            DfLogger.debug(null, "set dss_description " + pathPart, null, null);
                            String attrValue = "";
                            // The referenced object's attributes are read in list order with
                            // trimmed names and joined by separator only between values. For
                            // example, attributes code and title with separator " - " give "A1 -
                            // Report". A null or empty separator runs the values together.
                            if(attrNames != null) {
                                StringBuffer tmpResult = new StringBuffer();
                                for(int indx = 0; indx < attrNames.size(); indx++) {
                                    tmpResult.append(nomenclatureObj.getString(attrNames.get(indx).toString().trim()));
                                    if(separator != null && separator.length() > 0 && indx < attrNames.size() - 1)
                                        tmpResult.append(separator);
                                }

                                attrValue = tmpResult.toString();
                            } else {
                                // Without attrNames the description is copied as in the
                                // three-argument builder.
                                attrValue = nomenclatureObj.getString("dss_description");
                            }
                            folder.setString("dss_description", attrValue);
                        } else {
                            folder.setString("dss_description", pathPart);
                        }
                        DfLogger.debug(null, "link " + prevPath.toString(), null, null);
                        folder.link(prevPath.toString());
                        if(useACLFolder) {
                            DfLogger.debug(null, "useACL FOLDER", null, null);
                            folder.useACL("FOLDER");
                        }
                        DfLogger.debug(null, "folder.save()", null, null);
                        folder.save();
                        pathPart = folder.getString("object_name");
                        linkFolderId = folder.getObjectId().getId();
                    } else {
                        IDfFolder folder = (IDfFolder) dfSession.newObject("dm_cabinet");
                        folder.setObjectName(pathPart);
                        folder.save();
                        linkFolderId = folder.getObjectId().getId();
                    }
                }
                prevPath.append("/").append(pathPart);
            }
        }

        return linkFolderId;
    }

    /**
     * Resolves the cabinet, then each folder by object_name only, creating any missing level as
     * p_folderType (the first level always as dm_cabinet). Returns the ID of the last level,
     * whether found or created, or null for a path with no names.
     */
    public static String createFolderStructure(IDfSession dfSession, String folderPath, String p_folderType, boolean useACLFolder)
	    throws DfException {
        String pathArr[] = folderPath.split("/");
        StringBuffer currPath = new StringBuffer();
        StringBuffer prevPath = new StringBuffer();
        String linkFolderId = null;
        for(int i = 0; i < pathArr.length; i++) {
            String pathPart = pathArr[i];
            if(pathPart.length() > 0) {
                currPath.append("/").append(pathPart);
                IDfId folderId = null;
                if(prevPath.length() > 0)
                    folderId = dfSession.getIdByQualification("dm_folder WHERE FOLDER('" + quote(prevPath.toString()) + "') AND object_name='" + quote(pathPart) + "'");
                else
                    folderId = dfSession.getIdByQualification("dm_cabinet WHERE object_name='" + quote(pathPart) + "'");
                // The looked-up ID is recorded first, and is replaced by the new object's ID when
                // the level has to be created.
                linkFolderId = folderId.getId();
                if(folderId.isNull())
                    if(prevPath.length() > 0) {
                        DfLogger.debug(null, "new object " + p_folderType, null, null);
                        IDfFolder folder = (IDfFolder) dfSession.newObject(p_folderType);
                        DfLogger.debug(null, "setObjectName " + pathPart, null, null);
                        folder.setObjectName(pathPart);
                        DfLogger.debug(null, "link " + prevPath.toString(), null, null);
                        folder.link(prevPath.toString());
                        if(useACLFolder) {
                            DfLogger.debug(null, "useACL FOLDER", null, null);
                            folder.useACL("FOLDER");
                        }
                        DfLogger.debug(null, "folder.save()", null, null);
                        folder.save();
                        linkFolderId = folder.getObjectId().getId();
                    } else {
                        IDfFolder folder = (IDfFolder) dfSession.newObject("dm_cabinet");
                        folder.setObjectName(pathPart);
                        folder.save();
                        linkFolderId = folder.getObjectId().getId();
                    }
                prevPath.append("/").append(pathPart);
            }
        }

        return linkFolderId;
    }

    /**
     * When setAcl is set, applies ACL in the repository owner's domain. On the last level, when
     * endOwnerName is given, the folder is saved before the owner change and again after it. The
     * folder is always saved at least once.
     */
    static void updateFolder(
      IDfFolder folder,
      boolean setAcl,
      boolean isEnd,
      String ACL,
      String endOwnerName,
      IDfSession session) throws DfException {
        if(setAcl) {
            folder.setACLDomain(session.getDocbaseOwnerName());
            folder.setACLName(ACL);
        }
        if(isEnd && endOwnerName != null && endOwnerName.length() > 0) {
            folder.save();
            folder.setOwnerName(endOwnerName);
        }
        folder.save();
    }

    /**
     * Builds a dm_folder path under a cabinet without returning an ID. Only levels created here
     * receive the ACL and owner; existing levels are left unchanged. setACLOnlyEnd restricts the
     * ACL to the last level.
     */
    public static void createFolderStructure(
      IDfSession dfSession,
      String folderPath,
      String ACL,
      boolean setACLOnlyEnd,
      String endOwnerName) throws DfException {
        String pathArr[] = folderPath.split("/");
        StringBuffer currPath = new StringBuffer();
        StringBuffer prevPath = new StringBuffer();
        for(int i = 0; i < pathArr.length; i++) {
            String pathPart = pathArr[i];
            if(pathPart.length() > 0) {
                currPath.append("/").append(pathPart);
                IDfId folderId = null;
                if(prevPath.length() > 0)
                    folderId = dfSession.getIdByQualification("dm_folder WHERE FOLDER('" + quote(prevPath.toString()) + "') AND object_name='" + quote(pathPart) + "'");
                else
                    folderId = dfSession.getIdByQualification("dm_cabinet WHERE object_name='" + quote(pathPart) + "'");
                // A null or empty ACL means no ACL is applied at any level.
                boolean setAcl = ACL != null && ACL.length() > 0;
                // String.split drops trailing empty strings, so /A/B/ gives the array "", A, B and
                // the last name still sits at the final index.
                boolean isEnd = i == pathArr.length - 1;
                if(setACLOnlyEnd)
                    setAcl = setAcl && isEnd;
                if(folderId.isNull()) {
                    IDfFolder folder;
                    if(prevPath.length() > 0) {
                        folder = (IDfFolder) dfSession.newObject("dm_folder");
                        folder.setObjectName(pathPart);
                        folder.link(prevPath.toString());
                    } else {
                        folder = (IDfFolder) dfSession.newObject("dm_cabinet");
                        folder.setObjectName(pathPart);
                    }
                    updateFolder(folder, setAcl, isEnd, ACL, endOwnerName, dfSession);
                }
                prevPath.append("/").append(pathPart);
            }
        }

    }
}
