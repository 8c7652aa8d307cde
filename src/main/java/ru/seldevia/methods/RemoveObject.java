package ru.seldevia.methods;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfId;

import java.io.PrintWriter;
import java.util.Map;

import ru.seldevia.utils.MethodUtils;

/**
 * mtd_RemoveObject: destroys the object. Arguments: object_id, docbase.
 */
public class RemoveObject {

	public int execute(Map<String, String[]> args, PrintWriter output) throws Exception {
		String objectId = MethodSupport.argument(args, "object_id");

		IDfSession session = MethodSupport.connect(args, MethodSupport.argument(args, MethodUtils.common_arguments.docbase));
		try {
			session.getObject(new DfId(objectId)).destroy();
		} finally {
			session.disconnect();
		}
		return 0;
	}
}
