/*
 * Creates DFC service modules in one of two ways: directly through the local client, or as dynamic
 * proxies that turn each method call into a run of a server method and read the result back from
 * that run's output. The proxy sends the docbase, service and method names with Base64-serialized
 * arguments, so arguments and results must be Serializable. parseResultList splits delimited
 * result strings into lists.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfModule;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.iharder.Base64;

public class ServiceUtils {
	static public final String NULL_RESULT_ID = "0000000000000000";
	static public final String NULL_RESULT_STR = "";
	static public final String NULL_RESULT_LIST = "";

	/**
	 * Method createService
	 * 
	 * @param serviceName
	 * @param session
	 * 
	 * @return IDfModule
	 * @throws DfException
	 */
	static public final IDfModule createService(final String serviceName, final IDfSession session) throws DfException {
		IDfClient client = null;

		client = DfClient.getLocalClient();

		IDfModule module = client.newModule(session.getDocbaseName(), serviceName, session.getSessionManager());

		return module;
	}

	/**
	 * Method parseResultList
	 * 
	 * @param result
	 * @param separator
	 * 
	 * @return List
	 */
	public static final List<String> parseResultList(final String result, final String separator) {
		List<String> list = new ArrayList<String>();

		if (result == null) {
			return list;
		}

		if ("".equals(result)) {
			return list;
		}

		// The separator is a regular expression for String.split, so characters such as '|' or '.'
		// need escaping, and trailing empty fields are dropped. Unlike the lists returned for the
		// empty cases above, this list is fixed-size, so add or remove calls on it fail. Example:
		// "a,b" with "," gives [a, b].
		return Arrays.asList(result.split(separator));
	}

	private static class SuperUserServiceProxy implements InvocationHandler {
		private IDfSession session;
		private String serviceName;
		private boolean runInTransaction;

		public SuperUserServiceProxy(final String serviceName, final boolean runInTransaction, final IDfSession session) {
			this.serviceName = serviceName;
			this.session = session;
			this.runInTransaction = runInTransaction;
		}

		/**
		 * Each call becomes a run of mtd_ServiceMethod with docbase, service_name, method_name,
		 * parameters_count, and then a type and Base64 serialized value per argument index. It
		 * returns the method's output, the call's result serialized in Base64, or null when the
		 * output is NULL_RESULT_STR.
		 */
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
			Object result = null;

			try {
				System.out.println("before method " + method.getName());

				Class<?>[] parametersTypes = method.getParameterTypes();

				List<String> paramNames = new ArrayList<String>();
				List<String> paramValues = new ArrayList<String>();

				paramNames.add("docbase");
				paramValues.add(session.getDocbaseName());

				paramNames.add("service_name");
				paramValues.add(serviceName);

				paramNames.add("method_name");
				paramValues.add(method.getName());

				paramNames.add("parameters_count");
				paramValues.add(String.valueOf(parametersTypes.length));

				// Each argument i adds two entries after the four fixed ones. For a method taking
				// (String, int), the names run parameter_type_prefix0, parameter_value_prefix0,
				// parameter_type_prefix1, parameter_value_prefix1, and parameters_count is 2. The
				// type is the declared parameter type and the value is the actual argument;
				// primitives arrive boxed, so they pass the Serializable check.
				for (int i = 0; i < parametersTypes.length; i++) {
					paramNames.add("parameter_type_prefix" + String.valueOf(i));
					paramValues.add(parametersTypes[i].getName());

					paramNames.add("parameter_value_prefix" + String.valueOf(i));

					final Object current = args[i];

					if (current instanceof Serializable) {
						paramValues.add(Base64.encodeObject((Serializable)current));
					} else {
						throw new DfException(MessageFormat.format("Unsupported object type {0}", current.getClass().getName()));
					}
				}

				if (runInTransaction) {
					paramNames.add("run_in_transaction");
					paramValues.add("1");
				}

				List<Object> methodResult = MethodUtils.runMethodSaveEx(session, "mtd_ServiceMethod", paramNames, paramValues);
				// The first element of the run result is read as the result document id and the
				// second as the method's return value. An empty result or any nonzero return value
				// raises an error, and for a nonzero value the output has already been read by
				// then.
				String output = methodResult.size() == 0 ? null : MethodUtils.queryMethodResultContent((IDfId) methodResult.get(0), session);
				if (methodResult.size() == 0 || ((Integer) methodResult.get(1)).intValue() != 0) {
					throw new DfException("Error while invokind service");
				}
				if (output != null && !NULL_RESULT_STR.equals(output)) {
					result = Base64.decodeToObject(output);
				}

			} catch (Exception e) {
				// Every failure, including DfException and Base64 errors, reaches the caller as an
				// unchecked RuntimeException that carries only the message text.
				throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
			} finally {
				System.out.println("after method " + method.getName());
			}

			return result;
		}
	}

	/**
	 * Method createSuperUserService
	 * 
	 * @param serviceName
	 * @param runInTransaction
	 * @param session
	 * 
	 * @return IDfModule
	 * @throws DfException
	 */
	static public final IDfModule createSuperUserService(final String serviceName, final boolean runInTransaction, final IDfSession session) throws DfException {
		Class serviceClass;

		try {
			// serviceName must name an interface that extends IDfModule, because Proxy accepts
			// only interfaces and the cast below fails otherwise. Any load failure comes back as
			// DfException.
			serviceClass = Class.forName(serviceName);
		} catch (Throwable tr) {
			throw new DfException(tr);
		}

		Object service = Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] {
			serviceClass
		}, new SuperUserServiceProxy(serviceName, runInTransaction, session));

		return (IDfModule)service;
	}

	/**
	 * Method createSuperUserService
	 * 
	 * @param serviceName
	 * @param session
	 * 
	 * @return IDfModule
	 * @throws DfException
	 */
	static public final IDfModule createSuperUserService(final String serviceName, final IDfSession session) throws DfException {
		return createSuperUserService(serviceName, false, session);
	}

	/**
	 * Method createSuperUserService
	 * 
	 * @param serviceIClass
	 * @param session
	 * 
	 * @return IDfModule
	 * @throws DfException
	 */
	static public final IDfModule createSuperUserService(final Class serviceIClass, final IDfSession session) throws DfException {
		final String serviceName = serviceIClass.getName();
		// A real module is created here only to borrow its class loader for the proxy, and that
		// loader must be able to see serviceIClass. The proxy never calls the real module and
		// never requests a transaction.
		final Class serviceClass = createService(serviceName, session).getClass();

		Object service = Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] {
			serviceIClass
		}, new SuperUserServiceProxy(serviceName, false, session));

		return (IDfModule)service;
	}
}
