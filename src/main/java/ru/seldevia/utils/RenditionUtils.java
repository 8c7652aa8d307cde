package ru.seldevia.utils;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RenditionUtils {
	static public final String PDF_FORMAT_NAME = "pdf";

	/**
	 * Replaces the primary content while keeping the other renditions. Each rendition is
	 * downloaded to a temp file before setFileEx, then re-added after the save. A rendition in
	 * newContentFormat is not re-added. newContentFile is deleted at the end, so the caller cannot
	 * use it afterwards.
	 */
	public static void setNewContent(IDfSysObject sysObject, String newContentFile, String newContentFormat) throws DfException {
		IDfCollection renditions = null;
		List renditionsList = new ArrayList();
		List renditionsFormatList = new ArrayList();
		try {
			renditions = sysObject.getRenditions("full_format");
			String currRenditionFormat;
			String currRenditionFile;
			while (renditions.next()) {
				currRenditionFormat = renditions.getString("full_format");
				// Only page 0 of each rendition is downloaded. The temp file is removed once it is
				// re-added, or at JVM exit if the replacement fails first.
				currRenditionFile = sysObject.getFileEx(getTempFile(), currRenditionFormat, 0, false);
				DfLogger.debug(null, "currRenditionFile is [" + currRenditionFile + "]", null, null);
				deleteOnExitTempFile(currRenditionFile);
				renditionsList.add(currRenditionFile);
				renditionsFormatList.add(currRenditionFormat);
			}// while

		} finally {
			if (renditions != null) {
				renditions.close();
			}
		}// try / finally

		sysObject.setContentType(newContentFormat);
		sysObject.setFileEx(newContentFile, newContentFormat, 0, "");
		sysObject.save();
		String renditionFormat;

		for (int i = 0; i < renditionsList.size(); i++) {
			renditionFormat = (String)renditionsFormatList.get(i);
			if (!renditionFormat.equals(newContentFormat)) {
				DfLogger.debug(null, "before addRendition file [" + (String)renditionsList.get(i) + "]", null, null);
				sysObject.addRendition((String)renditionsList.get(i), renditionFormat);
				// Saved after each rendition, so a failure part way leaves the earlier renditions
				// saved.
				sysObject.save();
			}
			deleteTempFile((String)renditionsList.get(i));
		}

		deleteTempFile(newContentFile);

	}

	/**
	 * Returns false in every case. It only schedules deletion at JVM exit, and a null or empty
	 * path does nothing.
	 */
	public static boolean deleteOnExitTempFile(String filePath) {
		boolean result = false;
		if ((filePath != null) && (filePath.length() > 0)) {
			File tempContentFile = new File(filePath);
			if (tempContentFile != null) {
				DfLogger.debug(null, "deleteOnExitTempFile [" + filePath + "]" + " tempContentFile.isFile() = " + tempContentFile.isFile() + "", null, null);
				tempContentFile.deleteOnExit();
			}
		}
		return result;
	}

	/**
	 * Returns false in every case. The result of delete is not reported.
	 */
	public static boolean deleteTempFile(String filePath) {
		boolean result = false;
		if ((filePath != null) && (filePath.length() > 0)) {
			File tempContentFile = new File(filePath);
			if (tempContentFile != null) {
				DfLogger.debug(null, "deleteTempFile [" + filePath + "]" + " tempContentFile.isFile() = " + tempContentFile.isFile() + "", null, null);
				tempContentFile.delete();
			}
		}
		return result;
	}

	public static String getTempFile() {
		return getTempFile("bin");
	}

	/**
	 * If the temp file cannot be created, this falls back to a bare relative name that is not
	 * created, e.g. "object_content_1700000000000.bin".
	 */
	public static String getTempFile(String extension) {
		String result = "object_content_" + System.currentTimeMillis() + "." + extension;
		try {
			File tempFile = File.createTempFile("object_content_", '.' + extension);
			result = tempFile.getAbsolutePath();
		} catch (IOException ex) {
			DfLogger.debug(null, "File.createTempFile: can't create temp file", null, null);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * check if given rendition exist
	 * 
	 * @param sysObject
	 *            - object where you want to check
	 * @param renditionFormat
	 *            - format of rendition to check
	 * @return - true if such rendition exists in object
	 * @throws DfException
	 */
	public static boolean isRenditionExist(IDfSysObject sysObject, String renditionFormat) throws DfException {
		// Existence is tested by downloading the rendition, and any DfException counts as absent.
		// The object id itself is used as the target file name, and that name is scheduled for
		// deletion.
		boolean result = false;
		String renditionFile = null;
		String objectId = sysObject.getString("r_object_id");
		try {
			renditionFile = sysObject.getFileEx(objectId, renditionFormat, 0, false);
			DfLogger.debug(null, "RenditionUtils.isRenditionExists for objectId = [" + objectId + "] - getFileEx renditionFile = [" + renditionFile + "]", null, null);
			if ((renditionFile != null) && (renditionFile.length() > 0)) {
				result = true;
				deleteOnExitTempFile(objectId);
			}
		} catch (DfException ex) {
			DfLogger.debug(null, "Document with objectId = [" + objectId + "] has not [" + renditionFormat + "] rendition!", null, ex);
			result = false;
		}
		return result;
	}

	/**
	 * check if given rendition exist
	 * 
	 * @param sysObject
	 *            - object where you want to check
	 * @param renditionFormat
	 *            - format of rendition to check
	 * @return - true if such rendition exists in object
	 * @throws DfException
	 */
	public static boolean isRenditionExists(IDfSysObject sysObject, String renditionFormat) throws DfException {
		boolean result = false;
		List allFormats = getRenditionFormats(sysObject);
		// A null or empty format, or an object without renditions, gives false.
		if (allFormats != null && allFormats.size() > 0 && renditionFormat != null && renditionFormat.length() > 0) {
			result = allFormats.contains(renditionFormat);
		}
		return result;
	}

	/**
	 * this method replaces the object content with given rendition.
	 * 
	 * @param sysObject
	 *            - object where the rendition replacement occurs *
	 * @param renditionFormat
	 *            - format of rendition to look for *
	 * @return if the interchange occurred in more or less clean way
	 * @throws DfException
	 */
	public static boolean interchangeContentAndRendition(IDfSysObject sysObject, String renditionFormat) throws DfException, Exception {
		// Makes the given rendition the primary content. Returns false only when the rendition
		// cannot be fetched. It returns true, changing nothing, when the content type already
		// equals the format.
		String renditionFile = null;
		boolean result;
		try {
			renditionFile = sysObject.getFileEx(getTempFile(), renditionFormat, 0, false);
			deleteOnExitTempFile(renditionFile);
			result = false;
		} catch (DfException ex) {
			DfLogger.debug(null, "Document has not [" + renditionFormat + "] rendition!", null, ex);
			return false;
		}
		/*
		 * Before interchange we need to contain ALL renditions we have and replace them after interchange
		 */
		try {
			if ((renditionFile != null) && (renditionFile.length() > 0)) {
				result = true;
				if (!sysObject.getContentType().equals(renditionFormat)) {
					IDfCollection renditions = null;
					List renditionsList = new ArrayList();
					List renditionsFormatList = new ArrayList();
					String currRenditionFile;
					String currRenditionFormat;
					try { // get all renditions to restore them afterwards
						renditions = sysObject.getRenditions("full_format");
						while (renditions.next()) {
							currRenditionFormat = renditions.getString("full_format");
							currRenditionFile = sysObject.getFileEx(getTempFile(), currRenditionFormat, 0, false);
							deleteOnExitTempFile(currRenditionFile);
							renditionsList.add(currRenditionFile);
							renditionsFormatList.add(currRenditionFormat);
						}// while
					} finally {
						if (renditions != null) {
							renditions.close();
						}
					}// try / finally

					// All renditions were copied to temp files above. The chosen rendition and
					// page 0 are removed and saved before the rendition file becomes the content,
					// and the other renditions are re-added below.
					sysObject.removeRendition(renditionFormat);
					sysObject.removeContent(0);
					sysObject.save();
					sysObject.setContentType(renditionFormat);
					sysObject.setFile(renditionFile);
					sysObject.save();
					// restore renditions except the interchanged one
					for (int i = 0; i < renditionsList.size(); i++) {
						currRenditionFormat = (String)renditionsFormatList.get(i);
						if (!currRenditionFormat.equals(renditionFormat)) {
							sysObject.addRendition((String)renditionsList.get(i), currRenditionFormat);
							sysObject.save();
						}
					}
				}
			}// if we have such rendition
		} catch (DfException ex) {
			ex.printStackTrace();
			throw ex;
		}

		return result;
	}

	/**
	 * get list of all renditions formats of given documents
	 * 
	 * @param sysObject
	 *            *
	 * @return list with all rendition format
	 * @throws DfException
	 */
	public static List getRenditionFormats(IDfSysObject sysObject) throws DfException {

		IDfCollection renditions = null;
		List renditionsFormatList = null;
		String currRenditionFormat;

		try {
			renditions = sysObject.getRenditions("full_format");

			renditionsFormatList = new ArrayList();
			while (renditions.next()) {
				currRenditionFormat = renditions.getString("full_format");
				renditionsFormatList.add(currRenditionFormat);
			}// while

		} finally {
			if (renditions != null) {
				renditions.close();
			}
		}// try / finally

		return renditionsFormatList;
	}

	/**
	 * method return number of renditions on object
	 * 
	 * @param sysObject
	 *            - object where you want to calculate renditions. *
	 * @return 0 if no renditions, N>0 if there is at least one rendtions. *
	 * @throws DfException
	 */
	public static int getRenditionsCount(IDfSysObject sysObject) throws DfException {
		int result = 0;
		List renditionsFormatList = getRenditionFormats(sysObject);
		if (renditionsFormatList != null) {
			result = renditionsFormatList.size();
		}
		return result;
	}

	/**
	 * Entries are object id strings. A null or empty list gives true. Once one object lacks the
	 * format, later objects are still fetched but no longer checked.
	 */
	public static boolean areAllObjectHaveSuchRenditionFormat(List list, String format, IDfSession dfSession) throws DfException {
		boolean result = true;
		IDfId objId;
		IDfSysObject object;
		for (int i = 0; list != null && i < list.size(); i++) {
			objId = new DfId((String)list.get(i));
			object = (IDfSysObject)dfSession.getObject(objId);
			result = result && isRenditionExists(object, format);
		}// for
		return result;
	}
}
