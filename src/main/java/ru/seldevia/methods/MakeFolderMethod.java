package ru.seldevia.methods;

import com.documentum.fc.client.IDfSession;

import java.io.PrintWriter;
import java.util.Map;

import ru.seldevia.utils.FolderUtils;
import ru.seldevia.utils.MethodUtils;

/**
 * mtd_MakeFolderMethod: makes the folder path exist through FolderUtils.createFolderStructure.
 * Arguments: docbase_name, folderPath, setACLOnlyEnd, ACL, endOwnerName.
 */
public class MakeFolderMethod {

	public int execute(Map<String, String[]> args, PrintWriter output) throws Exception {
		IDfSession session = MethodSupport.connect(args, MethodSupport.argument(args, MethodUtils.common_arguments.docbase_name));
		try {
			FolderUtils.createFolderStructure(session,
					MethodSupport.argument(args, "folderPath"),
					MethodSupport.argument(args, "ACL"),
					Boolean.parseBoolean(MethodSupport.argument(args, "setACLOnlyEnd")),
					MethodSupport.argument(args, "endOwnerName"));
		} finally {
			session.disconnect();
		}
		return 0;
	}
}
