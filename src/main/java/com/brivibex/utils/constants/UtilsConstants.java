package com.brivibex.utils.constants;

public class UtilsConstants {

	// View Usage
	public static final int MESSAGE = 1;
	public static final int LABEL = 2;
	public static final int MENU = 3;

	public static final int MENU_ACCESS = 4;
	
	//adapter
	/**
	 * Adapter codes passed to Init, Config and LatestVersion; any other value makes them throw
	 * AdapterNotSupportedException.
	 */
	public static final int MYSQL=1;
	public static final int ORACLE=2;
	public static final int MSSQL=3;

}
