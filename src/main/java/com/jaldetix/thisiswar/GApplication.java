/*
 * Holds the constant names, sizes and file names used by the launcher and update code. In the code
 * here, only the native library constants are read: JavaToC joins the files directory,
 * SO_THISISWAR, DOT and SO_EXT_NO_DOT into the path of the game library.
 */
package com.jaldetix.thisiswar;

/**
 * 配置文件对应信息
*/
public class GApplication
{
  public static final String PACKAGE_NAME_BASE                    = "com.jaldetix.thisiswar";
  public static final String BASE_PARTNER_NAME                    = "jaldetix";

	public static final int WEB_CONNECT_TIMEOUT                     = 5000;
	// 更新下载时的缓冲区字节大小。
	public static final int MAX_FILE_DOWNLOAD_BUFFER                = 1024;

	public static final String UPDATE_VERSION_XML_NAME              = "Name";
	public static final String UPDATE_VERSION_XML_VERSION           = "Version";
	public static final String UPDATE_VERSION_XML_SIZE              = "Size";
	public static final String UPDATE_VERSION_XML_MD5               = "MD5";
	public static final String UPDATE_VERSION_XML_URLROOT           = "UrlRoot";
	public static final String UPDATE_VERSION_XML_PATH              = "Path";
	public static final String UPDATE_VERSION_XML_GAMEEXE           = "GameExe";
	public static final String UPDATE_VERSION_XML_LOCALGAME         = "LocalGame";
	/**
	 * The value is "Libs" even though the constant is named FILES, so code that matches on the XML
	 * must use the value, not the name.
	 */
	public static final String UPDATE_VERSION_XML_FILES             = "Libs";

	public static final String UPDATE_LAUNCHER_XML_LOCALGAME        = "LocalGame";
	public static final String UPDATE_LAUNCHER_XML_PKG              = "pkg";
	public static final String UPDATE_LAUNCHER_XML_CSV_PKG          = "csv.pkg";
	public static final String UPDATE_LAUNCHER_XML_JSDATA_PKG       = "jsdata.pkg";

	public static final String DOWNLOAD_EXT_BAK                     = "bak";

	// Xml
	public static final String USERDEFAULT_XML                      = "UserDefault.xml";
	public static final String VERSION_XML                          = "Version.xml";
	public static final String LAUNCHER_XML                         = "Launcher.xml";
	public static final String XML_EXT                              = "xml";

	//SO
	public static final String SO_EXT_NO_DOT                        = "so";
	/**
	 * This is the bare library name. SharedLibraryLoader receives it unchanged, while the
	 * direct-load path adds DOT and SO_EXT_NO_DOT to form thisiswarjs.so.
	 */
	public static final String SO_THISISWAR                         = "thisiswarjs";

  //FILE
  public static final String RESOURCE_RES                       = "res";
  public static final String LIB                                = "lib";
  /**
   * Extensions in this class carry no leading dot, so DOT goes between the base name and the
   * extension, as in "thisiswarjs" + "." + "so".
   */
  public static final String DOT                                = ".";
}
