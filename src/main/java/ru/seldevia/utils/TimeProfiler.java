package ru.seldevia.utils;

import com.documentum.fc.common.DfLogger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Таймер для анализа производительности
 * 
 * 
 */
public class TimeProfiler {
	/**
	 * Формат даты для timestamp
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	public static final String DEBUG_LEVEL_DEFAULT = "default";

	/**
	 * Fallback for levels that are not registered. It is disabled, so dump does nothing for an
	 * unknown level.
	 */
	public static final TimeProfilerConfig DEFAULT_DEBUG_CONFIG = new TimeProfilerConfig(false, true, true, true);

	/**
	 * Анализируемый объект
	 */
	private Object m_entity;

	/**
	 * Описание для strace
	 */
	private String m_description;

	/**
	 * Время инициализации лога
	 */
	private long m_timestamp;

	/**
	 * Время предыдущего события
	 */
	private long m_lastTimestamp;

	/**
	 * Уровень дебага
	 */
	private String m_debugLevel;

	/**
	 * 
	 * Идентификатор timestamp, используется для группировки нескольких timestamp
	 */
	private String m_id;

	/**
	 * Настройки уровня дебага
	 */
	private static Map<String, TimeProfilerConfig> m_debugLevelConfig = Collections
			.synchronizedMap(new HashMap<String, TimeProfilerConfig>());
	static {
		// По умолчанию - дебаг включен
		m_debugLevelConfig.put(DEBUG_LEVEL_DEFAULT, new TimeProfilerConfig(true, false, true, true));
	}

	/**
	 * Конструктор
	 * 
	 * @param p_entity - анализируемый объект
	 * @param p_id - идентификатор timestamp
	 * @param p_description - описание для трассировки
	 */
	public TimeProfiler(Object p_entity, String p_id, String p_description) {
		// Uses the "default" level, which the static block registers as enabled with XML output,
		// unless changeConfig replaces it.
		this(p_entity, p_id, p_description, DEBUG_LEVEL_DEFAULT);
	}

	/**
	 * Конструктор
	 * 
	 * @param p_entity - анализируемый объект
	 * @param p_id - идентификатор timestamp
	 * @param p_description - описание для трассировки
	 * @param p_debugLevel - уровень дебага
	 */
	public TimeProfiler(Object p_entity, String p_id, String p_description, String p_debugLevel) {
		m_entity = p_entity;
		m_description = p_description;
		m_timestamp = System.currentTimeMillis();
		m_debugLevel = p_debugLevel;
		m_id = p_id;

		// A forced "started" dump leaves m_lastTimestamp at 0, so dump sets it from m_timestamp.
		// Otherwise the first dump measures from construction. In XML mode this opens timer:start,
		// which only a message ending in "finished" closes.
		if (getConfig().isForceStartedLine())
			dump("started");
		else
			m_lastTimestamp = m_timestamp;
	}

	/**
	 * Вывод известного события
	 */
	public void dump() {
		dump(null);
	}

	/**
	 * Форматированный вывод в XML
	 * 
	 * @param p_dumpDescription
	 * @param totalDuration
	 * @param lastDuration
	 */
	protected void formatXml(String p_dumpDescription, long totalDuration, long lastDuration) {
		// m_entity must not be null here, or toString throws NullPointerException.
		String instance = m_entity.toString();
		String className = m_entity.getClass().getName();
		String message = p_dumpDescription;
		String timestamp = DATE_FORMAT.format(new Date());

		String attributes = "instance=\"" + instance + "\" class=\"" + className + "\" message=\"" + message
				+ "\" total-duration=\"" + totalDuration + "\" last-duration =\"" + lastDuration + "\" time-current=\""
				+ timestamp + "\"";

		if (m_id != null) {
			attributes = "id=\"" + m_id + "\" " + attributes;
		}

		// endsWith is used because the message may be prefixed with "description: ". Each branch
		// keeps nesting balanced: start opens start and body, an intermediate dump closes and
		// reopens body, and finished closes body and start.
		if (p_dumpDescription.endsWith("started")) {
			DfLogger.debug(this, "<timer:start " + attributes + ">", null, null);
			DfLogger.debug(this, "<timer:body>", null, null);
		} else if (p_dumpDescription.endsWith("finished")) {
			DfLogger.debug(this, "</timer:body>", null, null);
			DfLogger.debug(this, "<timer:dump " + attributes + "/>", null, null);
			DfLogger.debug(this, "</timer:start>", null, null);
		} else {
			DfLogger.debug(this, "</timer:body>", null, null);
			DfLogger.debug(this, "<timer:dump " + attributes + "/>", null, null);
			DfLogger.debug(this, "<timer:body>", null, null);
		}
	}

	/**
	 * Вывод заданного события
	 * 
	 * @param p_dumpDescription - описание
	 */
	public void dump(String p_dumpDescription) {
		// When disabled, m_lastTimestamp is not advanced either.
		if (!getConfig().isEnabled())
			return;

		long currentTimeMillis = System.currentTimeMillis();

		long duration = currentTimeMillis - m_timestamp;
		// 0 means no dump has run yet. A dump in the same millisecond as the last one is skipped
		// only when hideEmpty is set, and the timestamp stays unchanged.
		if (m_lastTimestamp == 0) { // Первый самый
			m_lastTimestamp = m_timestamp;
		} else if (currentTimeMillis == m_lastTimestamp) {
			if (getConfig().isHideEmpty()) // Не выводить пустой дамп
				return;
		}

		// Example: created at 1000, last dump at 1200, now 1500; duration is 500 and lastDuration
		// is 300.
		long lastDuration = currentTimeMillis - m_lastTimestamp;

		m_lastTimestamp = currentTimeMillis;

		StringBuilder message = new StringBuilder();
		if (m_description != null)
			message.append(m_description).append(": ");
		if (p_dumpDescription != null)
			message.append(p_dumpDescription);

		if (getConfig().isXmlMode())
			formatXml(message.toString(), duration, lastDuration);
		else
			formatString(message.toString(), duration, lastDuration);
	}

	/**
	 * Форматированный вывод в формате строки
	 * 
	 * @param p_dumpDescription
	 * @param duration
	 * @param lastDuration
	 */
	protected void formatString(String p_dumpDescription, long duration, long lastDuration) {
		StringBuilder message = new StringBuilder("Timer ");

		message.append(format(lastDuration)).append(" ms");
		message.append("(full ").append(format(duration)).append(" ms) ");

		message.append("[").append(m_entity).append("] ");
		if (p_dumpDescription != null)
			message.append(p_dumpDescription).append(" ");

		DfLogger.debug(this, message.toString(), null, null);
	}

	/**
	 * Форматирование long
	 * 
	 * @param p_long - значение
	 * @return форматированное значение
	 */
	protected String format(long p_long) {
		// Right-aligns to width 6, so 42 becomes "    42"; longer numbers are not cut.
		return String.format("%6d", p_long);
	}

	/**
	 * Конфигурация текущего обекта
	 * 
	 * @return конфигурация
	 */
	protected TimeProfilerConfig getConfig() {
		// Read on every call, so changeConfig affects existing profilers at their next dump.
		TimeProfilerConfig config = m_debugLevelConfig.get(m_debugLevel);
		return config == null ? DEFAULT_DEBUG_CONFIG : config;
	}

	/**
	 * Обновление настроек уровня дебага
	 * 
	 * @param p_debugLevel - уровень дебага
	 * @param p_value - значение настроек уровня дебага
	 */
	public static void changeConfig(String p_debugLevel, TimeProfilerConfig p_value) {
		// Replacing DEBUG_LEVEL_DEFAULT changes every profiler built with the three-argument
		// constructor. A null value makes getConfig fall back to DEFAULT_DEBUG_CONFIG.
		m_debugLevelConfig.put(p_debugLevel, p_value);
	}

	/**
	 * Конфигурация дебага
	 * 
	 * 
	 */
	public static class TimeProfilerConfig {
		/**
		 * Settings cannot change after construction; to alter a level, pass a new instance to
		 * changeConfig.
		 */
		private boolean m_isEnabled;

		private boolean m_hideEmpty;

		private boolean m_forceStartedLine;

		private boolean m_xmlMode;

		public TimeProfilerConfig(boolean p_isEnabled, boolean p_hideEmpty, boolean p_forceStartedLine,
				boolean p_xmlMode) {
			m_isEnabled = p_isEnabled;
			m_hideEmpty = p_hideEmpty;
			m_forceStartedLine = p_forceStartedLine;
			m_xmlMode = p_xmlMode;
		}

		public boolean isEnabled() {
			return m_isEnabled;
		}

		public boolean isHideEmpty() {
			return m_hideEmpty;
		}

		public boolean isForceStartedLine() {
			return m_forceStartedLine;
		}

		public boolean isXmlMode() {
			return m_xmlMode;
		}
	}
}
