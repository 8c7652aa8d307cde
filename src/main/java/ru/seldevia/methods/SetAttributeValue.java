package ru.seldevia.methods;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfId;

import java.io.PrintWriter;
import java.util.Map;

import ru.seldevia.utils.MethodUtils;
import ru.seldevia.utils.Utils;

/**
 * mtd_SetAttributeValue: sets attributes of the object and saves it. Arguments: object_id,
 * docbase, and per attribute attribute_name_list, optional attribute_index_list (the position
 * in a repeating attribute) and attribute_value_list, read by the same position. Names and values
 * come written by MethodUtils.formatStringforMethodArguments.
 */
public class SetAttributeValue {

	public int execute(Map<String, String[]> args, PrintWriter output) throws Exception {
		String objectId = MethodSupport.argument(args, "object_id");
		String[] names = args.get("attribute_name_list");
		String[] indexes = args.get("attribute_index_list");
		String[] values = args.get("attribute_value_list");

		IDfSession session = MethodSupport.connect(args, MethodSupport.argument(args, MethodUtils.common_arguments.docbase));
		try {
			IDfPersistentObject object = session.getObject(new DfId(objectId));
			for (int i = 0; names != null && i < names.length; i++) {
				String name = Utils.decodeMethodLiteral(names[i]);
				String value = Utils.decodeMethodLiteral(values[i]);
				if (indexes != null)
					object.setRepeatingString(name, Integer.parseInt(indexes[i]), value);
				else
					object.setString(name, value);
			}
			object.save();
		} finally {
			session.disconnect();
		}
		return 0;
	}
}
