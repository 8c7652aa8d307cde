/*
 * Walks every dmr_content record in a Documentum repository, works out the file each one is stored
 * in, and either logs those paths or writes a report of missing or mismatched files. The process
 * methods stream the content query through QueryHelper and keep a shared record counter that both
 * the optional limit and the progress output read. Path resolution goes from storage id to a
 * cached file store, then to its cached dm_location, and then either asks the server with GET_PATH
 * or builds the path from the data ticket. checkFiles needs setOutputFile first and optionally
 * uses addCheckType to restrict the report to contents whose parent documents have those types.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfId;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seldevia.services.DsHelper;

public class ContentFileHelper extends DsHelper
{
	public ContentFileHelper(IDfSession session)
	{
		super(session);
	}

	public ContentFileHelper(DsHelper helper)
	{
		super(helper);
	}

	/**
	 * Caches live as long as this helper instance, so each store and location is read from the
	 * repository at most once per instance.
	 */
	private Map<IDfId, FileStore> fileStoreMap = new HashMap<IDfId, ContentFileHelper.FileStore>();
	private Map<String, Location> locationMap = new HashMap<String, ContentFileHelper.Location>();
	private String fileSeparator = File.separator;
	private long maxSize = -1;
	private PrintWriter outputStream;
	private String outputFile;
	private long counter;
	private long logDelta = 500;
	private boolean checkExists = false;
	private boolean checkSize = false;
	private boolean useGetPath = true;
	private Set<String> checkObjectIds = new HashSet<String>();
	private Set<String> checkTypes = new HashSet<String>();

	public FileStore getFileStore(IDfId storageId) throws DfException
	{
		// Cached by storage id: the first call reads the store's root and name and resolves the
		// location that the root names.
		FileStore result = fileStoreMap.get(storageId);
		if (result != null)
			return result;
		IDfPersistentObject obj = session.getObject(storageId);
		result = new FileStore();
		result.root = obj.getString("root");
		result.name = obj.getString("name");
		result.location = getLocation(result.root);
		fileStoreMap.put(storageId, result);
		return result;
	}

	public Location getLocation(String location) throws DfException
	{
		Location result = locationMap.get(location);
		if (result != null)
			return result;
		// The name is quote-escaped before going into the DQL qualification; a missing location is
		// raised as a DfException rather than returned as null.
		String query = "dm_location where object_name=''{0}''";
		query = MessageFormat.format(query, DfUtil.escapeQuotedString(location));
		IDfPersistentObject obj = session.getObjectByQualification(query);
		if (obj == null)
			throw new DfException("Can't find location: " + location);
		result = new Location();
		result.fileSystemPath = obj.getString("file_system_path");
		locationMap.put(location, result);
		return result;
	}

	public String getFilePath(IDfId contentId, int dataTicket, IDfId storageId) throws DfException
	{
		FileStore store = getFileStore(storageId);
		// With GET_PATH the server computes the path and an empty result gives an empty string;
		// otherwise the path is the location directory, with a separator added only if absent,
		// followed by the ticket-derived relative path.
		if (useGetPath)
		{
			String query = "EXECUTE GET_PATH FOR ''{0}'' WITH STORE=''{1}''";
			query = MessageFormat.format(query, contentId, DfUtil.escapeQuotedString(store.name));
			List<String> items = QueryUtils.performStringQuery(query, session);
			if (items.size() == 0)
				return "";
			return items.get(0);
		}
		String result = store.location.fileSystemPath;
		if (!result.endsWith(fileSeparator))
			result = result + fileSeparator;
		result = result + getFilePath(dataTicket);
		return result;
	}

	// Builds a relative path from the data ticket's hex value, one directory per two hex digits
	public String getFilePath(int dataTicket) throws DfException
	{
		// For example, ticket 0x1a2b3c gives "1a2b3c" and then "1a/2b/3c", and 5 gives just "5"; a
		// negative ticket yields eight digits, so -1 becomes "ff/ff/ff/ff". The last piece may be
		// one or two digits.
		String hexValue = Integer.toHexString(dataTicket);
		if (hexValue.startsWith("FFFFFFFF"))
			hexValue = hexValue.substring(8);
		String result = "";
		while (hexValue.length() > 2)
		{
			String prefix = hexValue.substring(0, 2);
			hexValue = hexValue.substring(2);
			if (result.length() > 0)
				result = result + fileSeparator;
			result = result + prefix;
		}
		if (result.length() > 0)
			result = result + fileSeparator;
		result = result + hexValue;
		return result;
	}

	public void setMaxSize(long value)
	{
		this.maxSize = value;
	}

	public void setOutputFile(String value)
	{
		this.outputFile = value;
	}

	public void setLogDelta(long value)
	{
		this.logDelta = value;
	}

	public void setCheckExists(boolean value)
	{
		this.checkExists = value;
	}

	public void setCheckSize(boolean value)
	{
		this.checkSize = value;
	}

	public void addCheckType(String checkType)
	{
		this.checkTypes.add(checkType);
	}

	// Collects ids of all sysobjects whose type is one of the requested check types
	private void loadCheckTypes() throws DfException
	{
		// The set is reset first so a repeated checkFiles run does not keep ids from an earlier
		// run. Every sysobject, all versions included, is read and filtered by type here in Java.
		checkObjectIds = new HashSet<String>();
		if (checkTypes.size() == 0)
			return;
		String query = "select r_object_id, r_object_type from dm_sysobject(ALL)";
		new QueryHelper(this).perform(query, new IQueryProcessor() {
			@Override
			public boolean process(IDfTypedObject obj) throws DfException
			{
				String type = obj.getString("r_object_type");
				if (checkTypes.contains(type))
					checkObjectIds.add(obj.getString("r_object_id"));
				return true;
			}

		});
	}

	/**
	 * With no check types configured every parent document passes.
	 */
	private boolean canCheckDoc(String id)
	{
		if (checkTypes.size() == 0)
			return true;
		if (checkObjectIds.contains(id))
			return true;
		return false;
	}

	private boolean canCheck(IDfTypedObject obj) throws DfException
	{
		// A content passes if any one of its parent documents has one of the requested types.
		if (checkTypes.size() == 0)
			return true;
		List<String> ids = getDocumentIds(obj);
		for (String id: ids)
		{
			if (checkObjectIds.contains(id))
				return true;
		}
		return false;
	}

	public void process(final IQueryProcessor processor) throws DfException
	{
		// A limit of zero or below means no limit; with a limit of 3, false is handed back to
		// QueryHelper after the third counted record. The counter only grows when the caller's
		// processor returned true.
		final long maxCounter = this.maxSize;
		String query = "select r_object_id, data_ticket, storage_id, full_content_size, parent_id from dmr_content";
		this.counter = 0;
		new QueryHelper(this).perform(query, new IQueryProcessor(){
			@Override
			public boolean process(IDfTypedObject obj) throws DfException
			{
				if (!processor.process(obj))
					return false;
				counter++;
				if ((maxCounter > 0) && counter >= maxCounter)
				 	return false;
				return true;
			}});
	}

	public void process() throws DfException
	{
		process(new IQueryProcessor(){
			public boolean process(IDfTypedObject obj) throws DfException
			{
				int dataTicket = obj.getInt("data_ticket");
				IDfId storageId = obj.getId("storage_id");
				IDfId contentId = obj.getId("r_object_id");
				debug(getFilePath(contentId, dataTicket, storageId));
				return true;
			}});
	}

	private List<String> getDocumentIds(IDfTypedObject obj) throws DfException
	{
		// parent_id is repeating, so a content shared by several documents yields several ids.
		List<String> result = new ArrayList<String>();
		int count = obj.getValueCount("parent_id");
		for (int i = 0; i < count; i++)
		{
			result.add(obj.getRepeatingString("parent_id", i));
		}
		return result;
	}

	private void print(IDfTypedObject obj, String format, Object...args) throws DfException
	{
		IDfId contentId = obj.getId("r_object_id");
		// Writes one line per parent that passes the type filter, as contentId=parentId=message.
		// MessageFormat formats numbers with locale grouping, so a size may appear as 1,024.
		String msg = MessageFormat.format(format, args);
		List<String> ids = getDocumentIds(obj);
		for (String id : ids)
		{
			if (!canCheckDoc(id))
				continue;
			outputStream.println(MessageFormat.format(
					"{0}={1}={2}",
					new Object[] {contentId, id, msg}));
		}
	}

	public void checkFiles() throws DfException, FileNotFoundException
	{
		if (outputFile == null)
			throw new DfException("Output file must be specified");
		// Opening the writer can throw FileNotFoundException before anything is read; the finally
		// block flushes and closes it even when the query fails.
		outputStream = new PrintWriter(outputFile);
		try
		{
			loadCheckTypes();
			process(new IQueryProcessor(){
				public boolean process(IDfTypedObject obj) throws DfException
				{
					if (!canCheck(obj))
					 	return true;
					IDfId contentId = obj.getId("r_object_id");
					try {
						int dataTicket = obj.getInt("data_ticket");
						IDfId storageId = obj.getId("storage_id");
						// Contents whose storage id is not a real object id are reported with that
						// id and no path lookup is tried.
						if (!storageId.isObjectId())
						{
							print(obj, "storage_id IS {0}", storageId);
							return true;
						}
						String filePath = getFilePath(contentId, dataTicket, storageId);
						boolean print = false;
						// Without checkExists every eligible content is written with its path;
						// with it only missing files are written, and checkSize adds a line when
						// the stored size differs from the file length.
						if (checkExists)
						{
							File file = new File(filePath);
							print = !file.exists();
							if (checkSize && file.exists())
							{
								double objSize = obj.getDouble("full_content_size");
								long fileSize = file.length();
								if (objSize != fileSize)
								{
									print(obj, "{0}=FILE SIZE DIFFERENCE, in database {1}, file {2}",
											filePath, objSize, fileSize);
								}
							}
						}
						else
							print = true;
						if (print)
							print(obj, "{0}", filePath);
						// Counter holds the number of records finished before this one, so
						// progress appears at 0, 500, 1000 with the default; a logDelta of zero
						// makes the modulus throw, which the catch below reports as an error line.
						if ((counter % logDelta) == 0)
						{
							debug("{0} objects processed", counter);
							System.out.println(MessageFormat.format(
									"{0} objects processed",
									new Object[] {counter}));
						}
					}
					catch(Throwable tr)
					{
						print(obj, "ERROR:{0}", LoggingUtils.getErrorMessage(tr));
						ContentFileHelper.this.error("Content {0} processing error", tr, contentId);
					}
					return true;
				}});
		}
		finally
		{
			outputStream.flush();
			outputStream.close();
		}
	}

	@Override
	protected void debug(String message, Object... params)
	{
		// The message is fully formatted here with MessageFormat before it reaches DfLogger, so
		// callers pass {n} placeholders and their values.
		String text = MessageFormat.format(message, params);
		DfLogger.debug("{0}", text, new String[] {}, null);
	}

	@Override
	protected void error(String message, Throwable t, Object... params)
	{
		String text = MessageFormat.format(message, params);
		DfLogger.error("{0}", text, new String[] {}, t);
	}

	/**
	 * Plain holder for a dm_location's file system path, filled only by getLocation.
	 */
	private class Location
	{
		@SuppressWarnings("unused")
		private String fileSystemPath;
	}

	/**
	 * Plain holder for a file store's name, root location name and resolved Location, filled only
	 * by getFileStore.
	 */
	private class FileStore
	{
		@SuppressWarnings("unused")
		private String name;
		@SuppressWarnings("unused")
		private String root;
		@SuppressWarnings("unused")
		private Location location;

	}
}
