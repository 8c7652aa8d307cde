package ru.seldevia.utils;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.seldevia.services.DsHelper;

/**
 * 
 * Helper to assist in working with IDfFolder objects. 
 * Adds simple code to change object names and check link permissions.
 * 
 * 
 */
public class FolderHelper extends DsHelper {
	public FolderHelper(DsHelper dsHelper) {
		super(dsHelper);
	}

	public FolderHelper(IDfSession s) {
		super(s);
	}

	/**
	 * A null parent means the name is checked only in the folders the object is already linked to.
	 */
	public void updateObjectName(IDfFolder folder, String attrName, IDfFolder newparent) throws DfException {
		IDfId newid = null;
		if (newparent != null) {
			newid = newparent.getObjectId();
		}
		updateObjectName(folder, attrName, newid);
	}

	public void updateObjectName(IDfFolder folder, String attrName, IDfId newparentid) throws DfException {
		// The starting name is read from the attribute named by attrName.
		String name = folder.getString(attrName);

		List<IDfId> folderIds = new ArrayList<IDfId>();

		// The new parent is checked first, then each current link; a clash in any one of them
		// forces a new name.
		if (newparentid != null) {
			folderIds.add(newparentid);
		}

		for (int i = 0; i < folder.getFolderIdCount(); i++) {
			folderIds.add(folder.getFolderId(i));
		}

		// Doubled quotes are MessageFormat's escape for one literal quote, so the DQL gets quoted
		// values.
		String format = "dm_folder where FOLDER(ID(''{0}'')) and object_name=''{1}''";
		String baseName = name;
		int suffixNumber = 1;

		do {
			boolean clash = false;
			
			for (IDfId folderid : folderIds) {
				String query = MessageFormat.format(format, folderid, QueryUtils.makeStringLiteral(name));

				debug("currentQuery {0}", new Object[]{query});

				List<String> ids = QueryUtils.performStringQuery("select r_object_id from " + query, session);

				if (ids.size() == 0) {
					continue;
				}

				IDfId id = new DfId(ids.get(0));

				// Only the first id returned is checked; a hit on the folder itself is not a
				// clash.
				if (!id.equals(folder.getObjectId())) {
					clash = true;
					break;
				}

			}

			if (clash == false) {
				debug("ObjectName ''{0}''", new Object[]{name});
				folder.setObjectName(name);
				return;
			} else {
				// Suffixes go _1, _2 and so on, and the base is cut to leave room: with _12 the
				// base keeps at most 252 characters, so the name stays within 255.
				String suffix = "_" + String.valueOf(suffixNumber++);
				name = FolderNameHelper.checkObjectName(baseName, 255 - suffix.length());
				name = name + suffix;
				continue;
			}

		}

		while (true);
	}

	/**
	 * 
	 * @param objectName - name of object that we need to check. 
	 * @param newFolders - list of the folders in which the name must be unique.
	 * @throws DfException
	 */
	public String checkObjectName(String objectName, List<IDfId> newFolders) throws DfException {
		objectName = FolderNameHelper.checkObjectName(objectName, 250);
		// DF_NULLID excludes no object, so any match counts as a clash.
		return checkObjectName(objectName, newFolders, DfId.DF_NULLID);
	}

	private int getMaxNumberForName(String name, IDfId folderId, IDfId id) throws DfException {
		// LIKE with the name as prefix also matches other names that merely start with it; their
		// numeric tail still counts.
		String format = "select object_name from dm_folder where FOLDER(ID(''{0}'')) and object_name like ''{1}%'' and r_object_id <> ''{2}''";
		String query = MessageFormat.format(format, folderId, QueryUtils.makeLikeLiteral(name), id);
		List<String> names = QueryUtils.performStringQuery(query, session);
		// Returns at least 1; "Report_3" and "Report_x" give 3, the second being skipped.
		int res = 1;
		for (String n : names) {
			int i = n.lastIndexOf("_");
			if (i < 0) continue;
			String s = n.substring(i + 1);
			int number = -1;
			try {
				number = Integer.parseInt(s);
			} catch (Throwable t) {
				// not a number so just ignore it.
				continue;
			}
			if (number > res) { 
				res = number;
			}
		}
		return res;
	}

	/** 
	 * 
	 * Adjust object names so we can use them with insertion into folders. The object name must be unique in
	 * the given folders; on a clash a numeric suffix is appended.
	 * 
	 * @param objectName - name of object that we need to check. 
	 * @param lnkToFolders - list of the folders in which the name must be unique.
	 * @param id - id of the object itself, excluded from the check.
	 * @return a name that is unique in the given folders.
	 * @throws DfException
	 */
	public String checkObjectName(String objectName, List<IDfId> lnkToFolders, IDfId id) throws DfException {
		String n = FolderNameHelper.checkObjectName(objectName, 250);
		String format = "dm_folder where FOLDER(ID(''{0}'')) and object_name=''{1}'' and r_object_id <> ''{2}''";
		String baseName = n;
		int suffixNumber = 1;

		do {
			boolean clash = false;
			IDfId clashFolderId = null;
			for (IDfId folderId : lnkToFolders) {
				String query = MessageFormat.format(format, folderId, QueryUtils.makeStringLiteral(n), id);

				debug("currentQuery {0}", new Object[]{query});

				List<String> ids = QueryUtils.performStringQuery("select r_object_id from " + query, session);

				if (ids.size() == 0) {
					continue;
				}

				IDfId foundId = new DfId(ids.get(0));

				// id is also excluded in the query, so the object never clashes with its own name.
				if (!foundId.equals(id)) {
					clash = true;
					clashFolderId = folderId;
					break;
				}
			}

			if (clash == false) {
				// found a unique name in that folder.
				debug("ObjectName ''{0}''", new Object[]{n});
				break;
			} else {
				// not unique so lets adjust the name a bit..
				int maxNumber = getMaxNumberForName(baseName, clashFolderId, id);
				// The suffix always exceeds the highest number seen in the clashing folder: with
				// max 3 the next name ends in _4; with no numbered names the first suffix is _2.
				if (++suffixNumber <= maxNumber) {
					suffixNumber = maxNumber + 1;
				}
				String suffix = "_" + String.valueOf(suffixNumber++); 
				baseName = FolderNameHelper.checkObjectName(baseName, 255 - suffix.length());
				n = baseName + suffix;
			}
		} while (true);
		
		return n;
	}

	/** 
	 * @throws DfException 
	 */
	public static boolean canLinkTo(IDfFolder destination) throws DfException {
		boolean canLink = false;

		// indexOf matches CHANGE_FOLDER_LINKS anywhere in the returned names, as a substring.
		String xpermit = destination.getXPermitNames(null);

		// permit level 6 or the CHANGE_FOLDER_LINKS extended permit allows linking
		if ((destination.getPermit() >= 6)
				|| (xpermit.indexOf("CHANGE_FOLDER_LINKS") > -1)) {
			canLink = true;
		}

		return canLink;
	}
}
