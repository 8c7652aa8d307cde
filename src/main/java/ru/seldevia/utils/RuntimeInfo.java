package ru.seldevia.utils;

import com.documentum.fc.common.DfLogger;

import ru.seldevia.services.DsHelper;

/**
 * Time and used memory at the moment of creation, logged as a difference to an earlier snapshot.
 */
public class RuntimeInfo {
	private final DsHelper helper;
	private final long time;
	private final long memory;

	public RuntimeInfo(DsHelper helper) {
		this.helper = helper;
		Runtime runtime = Runtime.getRuntime();
		time = System.currentTimeMillis();
		memory = runtime.totalMemory() - runtime.freeMemory();
	}

	public void debugDifference(RuntimeInfo earlier) {
		DfLogger.debug(helper, "Time {0} ms, memory {1} bytes", new Object[] { time - earlier.time, memory - earlier.memory }, null);
	}
}
