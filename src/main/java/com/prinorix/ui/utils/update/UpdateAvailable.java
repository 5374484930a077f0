/*
 * Holds the process-wide state of an available app update, persisted through SharedPreffUtils so
 * it survives restarts. UpdateManager feeds it a parsed server answer via setNewState, which
 * resets the package file and error flag and saves at once. download fetches the package
 * asynchronously and reports progress and an outcome code to a listener. install opens the package
 * only if it exists and carries the same package name and signatures as the running app.
 * mWasErrorUploadingInstall is set true before a download or install and cleared only after a
 * successful download.
 */
package com.prinorix.ui.utils.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.ui.utils.adapter.DownloadFileAsync;
import com.prinorix.utils.SharedPreffUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateAvailable {

	public static final int TYPE_IR = 0; // initial release
	public static final int TYPE_RU = 1; // routine update
	public static final int TYPE_CU = 2; // critical update
	static final String VALUE_TYPE_IR = "initial release";
	static final String VALUE_TYPE_RU = "routine update";
	static final String VALUE_TYPE_CU = "critical update";
	private String mTypeUpdate;
	private float mVersionUpdate;
	private String mLinkUpdate;
	private boolean mIsInstalled;
	private boolean mWasErrorUploadingInstall;
	private File mPackageFile;
	private boolean isDownloading = false;
	/**
	 * Created lazily under a class lock, and the first creation restores the saved state
	 * immediately.
	 */
	private static UpdateAvailable instance;

	private UpdateAvailable() {
	}

	public static UpdateAvailable getInstance() {
		if (instance == null) {
			synchronized (UpdateAvailable.class) {
				if (instance == null) {
					instance = new UpdateAvailable();
					instance.loadLastState();
				}
			}
		}
		return instance;
	}

	public void setNewState(String typeUpdate, float versionUpdate, float currentVersion, String linkUpdate) {
		mTypeUpdate = typeUpdate;
		mVersionUpdate = versionUpdate;
		mLinkUpdate = linkUpdate;
		// An initial release is never treated as pending. Otherwise, for example, current 2.1
		// against update 2.0 counts as installed, while 2.0 against 2.1 does not.
		mIsInstalled = VALUE_TYPE_IR.equals(typeUpdate) || currentVersion >= versionUpdate;
		mWasErrorUploadingInstall = false;
		mPackageFile = null;
		saveState();
	}

	/**
	 * Any unrecognised or null type string falls back to TYPE_IR.
	 */
	public int getUpdateType() {
		if (VALUE_TYPE_RU.equals(mTypeUpdate)) {
			return TYPE_RU;
		} else if (VALUE_TYPE_CU.equals(mTypeUpdate)) {
			return TYPE_CU;
		} else {
			return TYPE_IR;
		}
	}

	public float getVersionUpdate() {
		return mVersionUpdate;
	}

	public void loadLastState() {
		mTypeUpdate = SharedPreffUtils.getUpdateType();
		mVersionUpdate = SharedPreffUtils.getUpdateVersion();
		mLinkUpdate = SharedPreffUtils.getUpdateLink();
		mWasErrorUploadingInstall = SharedPreffUtils.isUpdateWasError();
		mIsInstalled = SharedPreffUtils.isUpdateInstalled();

		// The expected cached package name comes from the target with spaces replaced by
		// underscores; a target "My Box" yields "My_Box_Android.apk" in the "apk" cache directory.
		String nameUpdate = ConfigurationManager.getTarget().replace(" ", "_") + "_Android.apk";
		File file = new File(StorageUtils.getOwnCacheDirectory(App.getInstance(), "apk"), nameUpdate);
		if (file.exists()) {
			mPackageFile = file;
		}
	}

	public void saveState() {
		// An empty path is stored when no package file is known.
		SharedPreffUtils.setUpdate(mTypeUpdate,
				mVersionUpdate,
				mLinkUpdate,
				mWasErrorUploadingInstall,
				mIsInstalled,
				mPackageFile != null ? mPackageFile.getAbsolutePath() : "");
	}

	public void download(final DownloadFileListener listener) {
		// Nothing happens without a listener or link, or while a download is running;
		// isDownloading is only set once onPreExecute runs.
		if (!isDownloading && listener != null && mLinkUpdate != null) {

			new DownloadFileAsync(new DownloadFileAsync.DownloadFileAsyncListner() {

				private int downloadedFileSize;
				private int totalFileSize;

				@Override
				public void onPreExecute() {
					isDownloading = true;
					// Saved as an error up front, so a download interrupted before onPostExecute
					// remains recorded as failed.
					mWasErrorUploadingInstall = true;
					saveState();
				}

				@Override
				public void onStartDownload(int fileSize) {

				}

				@Override
				public void onProgressUpdate(Integer... values) {
					downloadedFileSize = values[0];
					totalFileSize = values[1];
					// Multiplying by a long keeps large sizes from overflowing an int: 30,000,000
					// bytes times 100 exceeds the int range. For 512 of 2048 bytes this gives 25.
					int progress = totalFileSize > 0 ? (int) ((downloadedFileSize * 100L / totalFileSize)) : 0;
					listener.onProgressUpdate(progress);
				}

				@Override
				public void onPostExecute(String pathname) {
					listener.onProgressUpdate(100);
					// Outcome codes passed on: -1 when the path is empty or the download was
					// unavailable, 0 when there was no space, and 1 on success. Only on success
					// are the file and cleared error flag saved.
					if (!TextUtils.isEmpty(pathname) && !"NOT_AVAIL_DOWNLOAD".equals(pathname)) {
						if ("NOT_AVAIL_SPACE".equals(pathname)) {
							listener.onPostExecute(0);
						} else {
							mPackageFile = new File(pathname);
							listener.onPostExecute(1);
							mWasErrorUploadingInstall = false;
							saveState();
						}
					} else {
						listener.onPostExecute(-1);
					}
					isDownloading = false;
				}
			}).execute(mLinkUpdate, "tg_update.apk");
		}
	}

	public void install(Context context) {
		if ((mPackageFile != null) && mPackageFile.exists() && isSignedAsInstalledApp(context, mPackageFile)) {
			// Marked as an error before launching the installer; the flag is cleared only after a
			// later successful download.
			mWasErrorUploadingInstall = true;
			saveState();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("package:" + App.getInstance().getPackageName()));
			intent.setDataAndType(Uri.fromFile(mPackageFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public boolean isInstalled() {
		return mIsInstalled;
	}

	private static boolean isSignedAsInstalledApp(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Requires a parsable archive with the same package name, at least one signature, and
			// a signature array equal element by element to the installed app's. A missing
			// installed package yields false.
			return archive != null && packageName.equals(archive.packageName)
					&& archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
