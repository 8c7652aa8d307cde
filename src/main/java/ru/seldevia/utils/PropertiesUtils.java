/*
 * Loads XML property files from the class path into Bundle objects cached by resource name, and
 * reads string values from them. The getString overloads either take the resource name directly or
 * build it from a class name by turning dots into slashes and adding .xml, optionally with a
 * _locale suffix. getBundle loads each resource once and keeps it in a shared static map; it and
 * the static getString methods are synchronized on the class. A localized lookup falls back to the
 * unlocalized file when the localized one was not found.
 */
package ru.seldevia.utils;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtils {
	
	public static class Bundle {
		private Properties properties;
		private boolean loaded;

		public String getString(String key){
			return properties.getProperty(key);
		}
		
		public Bundle(String resourceName, Class objClass) throws DfException{
			DfLogger.debug(new PropertiesUtils(), "Loading properties {0}",
					 new String[]{resourceName}, null);
			properties = new Properties();
			InputStream propStream = null;
			if (objClass != null){
				propStream = objClass.getClassLoader().getResourceAsStream(resourceName);
				String classLoaderName = objClass.getClassLoader().getClass().getName();
				if (propStream == null)
					DfLogger.error(this, "Cannot find {0} in class path, using class {1} classloader {2}",
							new String[]{resourceName, objClass.getName(), classLoaderName}, null);
				else 
					DfLogger.debug(this, "Stream created using class {0} class loader {1}",
							new String[]{objClass.getName(), classLoaderName}, null);
			}
			// Lookup order is the given class's loader, then the system class loader, then the
			// loader of PropertiesUtils. If all three fail, properties stays empty and loaded
			// stays false, so getString returns null for every key.
			if (propStream == null)
			{
				propStream = ClassLoader.getSystemResourceAsStream(resourceName);
			}
			if (propStream == null) {
				DfLogger.error(this, "Cannot find {0} in system class path",
						new String[]{resourceName}, null);
				ClassLoader classLoader = PropertiesUtils.class.getClassLoader();
				propStream = classLoader.getResourceAsStream(resourceName);
				if (propStream == null)
					DfLogger.error(this, "Cannot find {0} in class path",
						new String[]{resourceName}, null);
			}
			if (propStream != null){
				try{
					properties.loadFromXML(propStream);
					loaded = true;
				}catch(Throwable tr){
					throw new DfException(tr);
				}
			}
		}
	}
	
	private static Map<String, Bundle> map = new HashMap<String, Bundle>();
	
	public static synchronized String getString(Class objClass, String key) throws DfException {
		String resourceName = objClass.getName().replace(".", "/") + ".xml";
		DfLogger.debug(new PropertiesUtils(), "Resource name {0}", new Object[]{resourceName}, null);
		return getBundle(resourceName, objClass).getString(key);
	}

	private static synchronized Bundle getBundle(String resourceName, Class objClass) throws DfException{
		Bundle bundle = map.get(resourceName);
		if (bundle == null){
			bundle = new Bundle(resourceName, objClass);
			// A bundle whose file was not found is cached as well, so later calls don't retry the
			// lookup. A bundle whose XML fails to parse throws before this line and is not cached.
			map.put(resourceName, bundle);
		}
		return bundle;
	}
	
	public static synchronized String getString(String resourceName, String key) throws DfException {		
		Bundle bundle = getBundle(resourceName, null);
		return bundle.getString(key);
	}

	public static synchronized String getString(Class objClass, String key, String locale) throws DfException{
		// Example: class a.b.C with locale ru gives a/b/C_ru.xml.
		String resourceName = objClass.getName().replace(".", "/") + "_" + locale + ".xml";
		Bundle bundle = getBundle(resourceName, objClass);
		if (!bundle.loaded)
			return getString(objClass, key);
		else 
			return bundle.getString(key);
	}
	
}
