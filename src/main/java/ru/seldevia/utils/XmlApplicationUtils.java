/*
 * Installs an XML application into a Documentum repository. Any existing dm_xml_application with
 * the same name is deleted first, then a new one is built under /System/Applications.
 * createXmlApplication is the only public entry point, and it uses setContent and copyStream to
 * turn either a file path or an InputStream into object content. Objects are created in a fixed
 * order: the application, its config, two subfolders, then the sample document, because each later
 * object is linked under the object id of an earlier one.
 */
package ru.seldevia.utils;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.operations.IDfDeleteNode;
import com.documentum.operations.IDfDeleteOperation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlApplicationUtils {

	/**
	 * Send an arbitrary string to DFC logging
	 * according to the actual logging system settings.
	 * @param format message format string, for example "message is {0}"
	 * @param args format string parameters, for example "new message"
	 */
	private void debug(String format, Object... args) {
		// The varargs array is handed to DfLogger as the message parameters, so the {0}
		// placeholders used by callers are filled from args; no throwable is attached.
		DfLogger.debug(this, format, args, null);
	}

	/**
	 * Copies in to out in 64 KiB chunks until read returns -1, and closes out even when a read or
	 * write throws; in is left open for the caller. The result is always true, because failure
	 * shows up only as an exception.
	 */
	private boolean copyStream(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[0x10000];
			for (int i; (i = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, i);
			}
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * A String is taken as a file path for setFile. An InputStream is read fully into memory
	 * before being set as content, so the whole stream must fit in the heap. Any other type,
	 * including null, raises DfException.
	 */
	private void setContent(IDfSysObject object, Object value) throws Exception {
		if (value instanceof String) {
			object.setFile((String) value);
		} else if (value instanceof InputStream) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			InputStream input = (InputStream) value;
			copyStream(input, content);
			object.setContent(content);
		} else {
			throw new DfException("Invalid argument");
		}
	}

	/**
	 * Both file arguments may be a path String or an InputStream, as setContent accepts. Nulls are
	 * rejected before the repository is touched.
	 */
	public void createXmlApplication(String applicationName, Object applicationFileName, Object applicationSampleFile, IDfSession session) throws Exception {
		debug("Installing XML Application ''{0}''", applicationName);
		debug("XML Application configuration file ''{0}''", applicationFileName);
		debug("XML Application sample file ''{0}''", applicationSampleFile);

		if (applicationFileName == null) {
			throw new DfException("applicationFileName is null");
		}

		if (applicationSampleFile == null) {
			throw new DfException("applicationSampleFile is null");
		}

		String folderPath = "/System/Applications";
		// single quotes are doubled so the name stays a DQL string literal
		String escapedName = String.valueOf(applicationName).replace("'", "''");
		// Matches on the exact object_name; the result is null when no application has that name.
		IDfSysObject sysObj = (IDfSysObject) session.getObjectByQualification(
						"dm_xml_application where object_name='" + escapedName + "'");

		// The delete descends into subfolders. A virtual document is added through its
		// CURRENT-bound view, and any other object is added directly.
		if (sysObj != null) {
			IDfClientX clientx = new DfClientX();
			String DFCVersion = clientx.getDFCVersion();
			debug("DFC Version {0}", DFCVersion);
			IDfDeleteOperation operation = clientx.getDeleteOperation();
			operation.setDeepFolders(true);
			operation.setVersionDeletionPolicy(2);
			IDfDeleteNode node;
			if (sysObj.isVirtualDocument()) {
				IDfVirtualDocument vDoc = sysObj.asVirtualDocument("CURRENT", false);
				node = (IDfDeleteNode) operation.add(vDoc);
			} else {
				node = (IDfDeleteNode) operation.add(sysObj);
			}
			operation.execute();
			
			// After execute, the query is run again: if the old application is still found, the
			// check below aborts before anything new is created.
			sysObj = (IDfSysObject) session.getObjectByQualification("dm_xml_application where object_name='" + escapedName + "'");
		}

		// Only an application that survived the delete reaches this throw, so two applications
		// with the same name are never created by this method.
		if (sysObj != null) {
			throw new DfException("Cannot clear XmlApplication folder");
		}

		// The application is handled as an IDfFolder, so the objects that follow are linked into
		// it through its object id.
		IDfFolder folder = (IDfFolder) session.newObject("dm_xml_application");
		folder.setObjectName(applicationName);
		folder.link(folderPath);
		folder.save();

		IDfSysObject config = (IDfSysObject) session.newObject("dm_xml_config");
		config.setObjectName(applicationName);
		// link takes a path or an id string, and String.valueOf turns the object id into that
		// string.
		config.link(String.valueOf(folder.getObjectId()));
		config.setContentType("xml");
		setContent(config, applicationFileName);
		config.save();

		IDfFolder supportDocumentsFolder = (IDfFolder) session.newObject("dm_folder");
		supportDocumentsFolder.setObjectName("Application Support Documents");
		supportDocumentsFolder.link(String.valueOf(folder.getObjectId()));
		supportDocumentsFolder.save();
		
		IDfFolder sampleDocumentsFolder = (IDfFolder) session.newObject("dm_folder");
		sampleDocumentsFolder.setObjectName("XML Sample Documents");
		sampleDocumentsFolder.link(String.valueOf(folder.getObjectId()));
		sampleDocumentsFolder.save();
		
		IDfSysObject sample = (IDfSysObject) session.newObject("dm_document");
		// For example, applicationName "orders" gives a sample named "orders_sample" inside the
		// XML Sample Documents folder.
		sample.setObjectName(applicationName + "_sample");
		sample.link(String.valueOf(sampleDocumentsFolder.getObjectId()));
		sample.setContentType("xml");
		setContent(sample, applicationSampleFile);
		sample.save();

		debug("Installing XML Application ''{0}'' completed", applicationName);
	}
}
