package ru.seldevia.utils;

import com.documentum.fc.common.DfLogger;

public class ClassUtils {
	
	public Object getModuleByClassName(String className){
		Object o = null;
		try {
			Class moduleClass = Class.forName(className);
			if(moduleClass == null){
				return null;
			}
			o = moduleClass.newInstance();
		} catch (ClassNotFoundException e) {
			DfLogger.error(this, e.getMessage(), null, e);
		} catch (InstantiationException e) {
			DfLogger.error(this, e.getMessage(), null, e);
		} catch (IllegalAccessException e) {
			DfLogger.error(this, e.getMessage(), null, e);
		}
		return o;
	}

}
