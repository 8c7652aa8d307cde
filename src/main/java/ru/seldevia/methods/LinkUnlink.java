package ru.seldevia.methods;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.io.PrintWriter;
import java.util.Map;

/**
 * mtd_LinkUnlink: links the object to the folder (id or path) when link is "true", otherwise
 * unlinks it. Arguments: object_id, folder, link. The docbase is the object's.
 */
public class LinkUnlink {

	public int execute(Map<String, String[]> args, PrintWriter output) throws Exception {
		IDfId objectId = new DfId(MethodSupport.argument(args, "object_id"));
		String folder = MethodSupport.argument(args, "folder");
		boolean link = Boolean.parseBoolean(MethodSupport.argument(args, "link"));

		IDfSession session = MethodSupport.connect(args, DfClient.getLocalClient().getDocbaseNameFromId(objectId));
		try {
			IDfSysObject object = (IDfSysObject) session.getObject(objectId);
			if (link)
				object.link(folder);
			else
				object.unlink(folder);
			object.save();
		} finally {
			session.disconnect();
		}
		return 0;
	}
}
