/*
 * Builds storage path constants once, at class initialization, by appending fixed subpaths to two
 * roots from AppUtils: the file root for database, camera, jsbridge, autocache and config data,
 * and the SD app root for tmp, temp and log. Paths ending in a slash can take a file name
 * directly; databasePath and both camera paths have no trailing slash.
 */
package app.core;

import app.util.AppUtils;

/**
 * 文件路径常量
 * 
 */
public class CachePaths {

	/**
	 * 数据库路径
	 */
	public final static String databasePath = AppUtils.getFileRootPath() + "database";

	/**
	 * 相机相关的数据目录
	 * 
	 */
	public final static String cameraPath = AppUtils.getFileRootPath() + "data/camera";
	public final static String cameraTmpPath = AppUtils.getFileRootPath() + "data/cameratmp";

	/**
	 * tmp目录，用于存放临时使用的文件、多媒体
	 */
	public final static String tmpPath = AppUtils.getSdAppRootPath() + "data/tmp/";

	/**
	 * jsbridgetmp目录，用于存放jsbridge中临时的文件
	 */
	public final static String jsBridgeTmpPath = AppUtils.getFileRootPath() + "data/jsbridgetmp/";
	
	/**
	 * jsbridgeh5offline目录，存放jsbridge与h5离线相关的数据
	 */
	public final static String jsBridgeH5OfflinePath = AppUtils.getFileRootPath() + "data/jsbridgeh5offline/";

	/**
	 * autocache目录，用于存放自动缓存数据
	 */
	public final static String autoCachePath = AppUtils.getFileRootPath() + "data/autocache/";

	/**
	 * temp目录，用于存放临时的文件
	 */
	public final static String tempPath = AppUtils.getSdAppRootPath() + "data/temp/";

	/**
	 * 日志目录
	 */
	public final static String logPath = AppUtils.getSdAppRootPath() + "data/log/";

	/**
	 * config目录，存放下发的配置文件（如 sa.so）
	 */
	public final static String configPath = AppUtils.getFileRootPath() + "data/config/";
}
