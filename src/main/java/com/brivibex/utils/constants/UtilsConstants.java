package com.brivibex.utils.constants;

public class UtilsConstants {

	// View Usage
	public static final int MESSAGE = 1;
	public static final int LABEL = 2;
	public static final int MENU = 3;

	public static final int MENU_ACCESS = 4;
	
	//adapter
	public static final int MYSQL=1;
	/**
	 * Adapter codes passed to Init; any other value makes its constructor throw
	 * AdapterNotSupportedException.
	 */
	public static final int ORACLE=2;
	public static final int MSSQL=3;

}
