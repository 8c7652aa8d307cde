package ru.seldevia.utils.logger;

/**
 * Logging facade with five levels. Each level takes a message and optional positional string
 * params, and only error and fatal also accept a throwable.
 */
public interface IDsLogger {
	/**
	 * Инфо
	 * @param message
	 */
	public void info(String message);
	
	/**
	 * Инфо
	 * @param message
	 * @param params
	 */
	public void info(String message, String[] params);

	/**
	 * Уведомления
	 * @param message
	 */	
	public void warn(String message);
	
	/**
	 * Уведомления
	 * @param message
	 * @param params
	 */	
	public void warn(String message, String[] params);

	/**
	 * Отладка
	 * @param message
	 */	
	public void debug(String message);
	
	/**
	 * Отладка
	 * @param message
	 * @param params
	 */	
	public void debug(String message, String[] params);
	/**
	 * Ошибки
	 * @param message
	 */	
	public void error(String message);
	
	/**
	 * Ошибки
	 * @param message
	 * @param params
	 */	
	public void error(String message, String[] params);
	
	/**
	 * Ошибки
	 * @param message
	 * @param params
	 * @param t
	 */	
	public void error(String message, String[] params, Throwable t);	
	
	/**
	 * Критические ошибки
	 * @param message
	 */	
	public void fatal(String message);
	
	/**
	 * Критические ошибки
	 * @param message
	 * @param params
	 */	
	public void fatal(String message, String[] params);
	
	/**
	 * Критические ошибки
	 * @param message
	 * @param params
	 * @param t
	 */	
	public void fatal(String message, String[] params, Throwable t);
}
