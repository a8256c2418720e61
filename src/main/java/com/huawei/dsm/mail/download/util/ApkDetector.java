/*
 * Reports whether the package inside an APK archive on disk is installed on the device, and
 * whether the archive carries a newer versionCode. Both methods read the archive's package name
 * through PackageManager, then look that name up among installed packages. A failed parse or
 * lookup leaves the default FLAG_NOT_INSTALLED.
 */
package com.huawei.dsm.mail.download.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * apk安装检测
 * 
 */
public class ApkDetector {

	public static final int FLAG_INSTALLED = 0x01;
	public static final int FLAG_NOT_INSTALLED = 0x02;
	public static final int FLAG_SHOULD_UPDATE = 0x03;

	/**
	 * 检测本地文件是否已经安装
	 * 
	 * @param context
	 * @param archiveFilePath
	 * @return
	 */
	public static int apkInstalled(Context context, String archiveFilePath) {
		// Stays FLAG_NOT_INSTALLED when the archive cannot be parsed (null info) or its package
		// name is not installed.
		int flag = FLAG_NOT_INSTALLED;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo_nonInstalled = pm.getPackageArchiveInfo(
				archiveFilePath, PackageManager.GET_ACTIVITIES);

		if (packageInfo_nonInstalled != null) {
			try {
				// Only whether this lookup succeeds matters; the returned info is discarded, and
				// NameNotFoundException is the not-installed path.
				pm.getPackageInfo(packageInfo_nonInstalled.packageName,
						PackageManager.GET_ACTIVITIES);
				flag = FLAG_INSTALLED;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @param context
	 * @param archiveFilePath
	 * @return
	 */
	public static int shouldUpdate(Context context, String archiveFilePath) {
		int flag = FLAG_NOT_INSTALLED;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo_nonInstalled = pm.getPackageArchiveInfo(
				archiveFilePath, PackageManager.GET_ACTIVITIES);

		if (packageInfo_nonInstalled != null) {
			// 保存未安装时的VersionCode
			int versionCode_nonInstalled = packageInfo_nonInstalled.versionCode;
			try {
				PackageInfo packageInfo_already = pm.getPackageInfo(
						packageInfo_nonInstalled.packageName,
						PackageManager.GET_ACTIVITIES);
				// 保存已安装时的VersionCode
				int versionCode_already = packageInfo_already.versionCode;
				// Strictly greater, so an equal or lower archive versionCode counts as installed:
				// archive 5 against installed 5 gives FLAG_INSTALLED, 6 against 5 gives
				// FLAG_SHOULD_UPDATE.
				if (versionCode_nonInstalled > versionCode_already) {
					// 未安装的versionCode大于已安装的versionCode
					flag = FLAG_SHOULD_UPDATE;
				} else {
					flag = FLAG_INSTALLED;
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}
}
