package ru.seldevia.methods;

import com.documentum.fc.client.IDfModule;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import net.iharder.Base64;
import ru.seldevia.utils.MethodUtils;
import ru.seldevia.utils.ServiceUtils;

/**
 * mtd_ServiceMethod: calls a method of the module registered as service_name, with the
 * arguments that ServiceUtils.createSuperUserService sends: docbase, service_name, method_name,
 * parameters_count, per parameter index i parameter_type_prefix&lt;i&gt; (its class name) and
 * parameter_value_prefix&lt;i&gt; (the value serialized in Base64), and run_in_transaction "1" to
 * run the call in a transaction of the method's session. Writes the call's result, if any,
 * serialized in Base64.
 */
public class ServiceMethod {

	public int execute(Map<String, String[]> args, PrintWriter output) throws Exception {
		String serviceName = MethodSupport.argument(args, MethodUtils.service_method_args.service_name);
		String methodName = MethodSupport.argument(args, MethodUtils.service_method_args.method_name);
		int count = Integer.parseInt(MethodSupport.argument(args, MethodUtils.service_method_args.parameters_count));
		String[] types = new String[count];
		Object[] values = new Object[count];
		for (int i = 0; i < count; i++) {
			types[i] = MethodSupport.argument(args, MethodUtils.service_method_args.parameter_type_prefix + i);
			values[i] = Base64.decodeToObject(MethodSupport.argument(args, MethodUtils.service_method_args.parameter_value_prefix + i));
		}
		boolean inTransaction = "1".equals(MethodSupport.argument(args, MethodUtils.service_method_args.run_in_transaction));

		IDfSession session = MethodSupport.connect(args, MethodSupport.argument(args, MethodUtils.common_arguments.docbase));
		try {
			IDfModule module = ServiceUtils.createService(serviceName, session);
			Method method = findMethod(module.getClass(), methodName, types);
			if (inTransaction)
				session.beginTrans();
			Object result;
			try {
				result = method.invoke(module, values);
				if (inTransaction)
					session.commitTrans();
			} catch (Exception ex) {
				if (inTransaction)
					session.abortTrans();
				throw ex;
			}
			if (result != null)
				output.print(Base64.encodeObject((Serializable) result));
		} finally {
			session.disconnect();
		}
		return 0;
	}

	/**
	 * The public method of that name whose parameter types have the given class names.
	 */
	private static Method findMethod(Class<?> moduleClass, String name, String[] types) throws DfException {
		for (Method method : moduleClass.getMethods()) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			boolean matches = method.getName().equals(name) && parameterTypes.length == types.length;
			for (int i = 0; matches && i < types.length; i++)
				matches = parameterTypes[i].getName().equals(types[i]);
			if (matches)
				return method;
		}
		throw new DfException("No method " + name + " in " + moduleClass.getName());
	}
}
