/*
 * Collects the installed apps that AppUtils.isUserApp accepts, sorts them, then pages through the
 * cloud's app backup list and merges the two sequences by package name. Local apps missing from
 * the cloud are added, apps whose cloud entry differs are updated, and cloud-only entries are
 * skipped. Before each add or update, the icon path is looked up on the server; if none is
 * returned, the app's drawable is written as a PNG and uploaded, and that result feeds the add or
 * update. onFinished drives the merge using the inherited beans, pendingBeans, lastKey and
 * pageNumber, either recursing or stopping to await an HTTP response.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.common.ImageUtils;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBAppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.AppsApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.cloud.data.parse.AppsParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sync task for apps.
 * Uploads new and changed local apps, with their icons, to the cloud.
 */
public class AppBackupTask extends CursorBackupLoader {

	private String backupDir = null;
	private String iconPath = null;

	private List<IBackupBean> apps = null;

	/**
	 * Puts system apps first, then orders by ascending package name, which is the order the merge
	 * in onFinished relies on.
	 */
	private static class SystemAppFirstComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {

			int compareResult = 1;

			AppsBean leftApp = (AppsBean) lhs;
			AppsBean rightApp = (AppsBean) rhs;

			// System apps sort before user apps
			if (!leftApp.isSystemApp() && rightApp.isSystemApp()) {
				compareResult = 1;
			} else if (leftApp.isSystemApp() && !rightApp.isSystemApp()) {
				compareResult = -1;
			} else {
				// String.compareTo is lexicographic, so "com.a" sorts before "com.b" and the
				// result is -1.
				if (leftApp.getPackages().compareTo(rightApp.getPackages()) > 0) {
					compareResult = 1;
				} else if (leftApp.getPackages().compareTo(rightApp.getPackages()) < 0) {
					compareResult = -1;
				} else {
					compareResult = 0;
				}
			}

			return compareResult;
		}
	};

	public AppBackupTask(Context context, CompletionCallback callback, String idColumn) {

		super(context, callback, null, idColumn);

		apps = new ArrayList<IBackupBean>();

		backupDir = AppConfig.getInstance().getBackupDir();
	}

	@Override
	public void start(Context context, ProgressReporter.ProgressListener listener, int cloudCount,
			int loadedCount, int currentPage, int frameRate) {

		super.start(context, listener, cloudCount, loadedCount, currentPage, frameRate);

		List<ApplicationInfo> appList = AppUtils.getInstalledApps(context);

		int count = appList != null ? appList.size() : 0;

		for (int i = 0; i < count && !cancelled; i++) {

			ApplicationInfo info = appList.get(i);

			if (AppUtils.isUserApp(info)) {

				AppsBean bean= AppUtils.createAppsBean(context, info);

				if (bean != null && !TextUtils.isEmpty(bean.getName())) {

					apps.add(bean);
				}
			}
		}

		// Sorting keeps every range taken by filterByPackageRange in ascending package order,
		// matching the order of the cloud page.
		Collections.sort(apps, new SystemAppFirstComparator());

		// The denominator for the progress reports made in onFinished.
		visibleCount = apps.size();

		goToPage(pageNumber.getCurrentPage());
	}

	public void goToPage(int page) {

		AppsApi.getAppsBackupList(newListHandler(), page);
	}

	/**
	 * Adds a new app record to the cloud, with the response going to the handler from
	 * newDeleteHandler.
	 */
	public void saveAlarm(IBackupBean item) {

		AppsApi.addApp(newDeleteHandler(item), (AppsBean) item);
	}

	public void updateAlarm(IBackupBean item) {

		AppsApi.updateApp(newUpdateHandler(item), (AppsBean) item);
	}

	/**
	 * Requests the cloud app count as the last step of the sync.
	 */
	public void flushAlarms() {

		AppsApi.getAppsCount(newCountHandler());
	}

	@Override
	public void onCountUpdated(int count) {

		CloudCountStore.setCount("app", count);
	}

	@Override
	public void onItemsParsed(String response) {

		beans = AppsParser.parseApps(response, pageNumber);

		// Fetch local apps only within this page's package name range.
		String maxPackages = null;
		// The page's last package is its upper bound. Example: with lastKey "com.b" and a page
		// ending at "com.m", pendingBeans gets the local apps where "com.b" < package <= "com.m".
		if (beans != null && beans.size() > 0) {
			IBAppsBean lastBean = (IBAppsBean) beans.get(beans.size() - 1);
			maxPackages = lastBean.getPackages();
		}

		pendingBeans = filterByPackageRange(lastKey, maxPackages);

		onFinished();
	}

	@Override
	public void onFinished() {

		// When exec is true, onFinished recurses at once; when false, the next step waits for a
		// network response.
		boolean exec = true;
		IBAppsBean mBean = (IBAppsBean) getBean(beans, 0);
		AppsBean cBean = (AppsBean) getBean(pendingBeans, 0);

		if (cBean == null && mBean == null) {

			// Past the last page, any local apps above the final cloud package still need adding.
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {

				// Normal exit
				if (lastKey != null && lastKey.length() > 0) {
					// A null upper bound sets lastKey to "", so this catch-up pass runs only once.
					// The next time both lists are empty, flushAlarms runs.
					pendingBeans = filterByPackageRange(lastKey, null);
				}

				if (pendingBeans != null && pendingBeans.size() > 0) {

					onFinished();

					exec = false;
				} else {

					flushAlarms();

					exec = false;
				}
			} else {

				goToPage(pageNumber.getCurrentPage() + 1);

				exec = false;
			}

		} else if (mBean == null) {

			// The cloud page is exhausted but local apps remain, so the head is a new app. Tag 257
			// starts the icon lookup for an add.
			requestIcon(257, cBean);
			loadedCount++;

			exec = false;
		} else if (cBean == null) {

			// The cloud entry has no local counterpart in this range, so it is dropped.
			beans.remove(0);

			exec = true;
		} else if (cBean.getPackages().compareTo(mBean.getPackages()) < 0) {

			requestIcon(257, cBean);
			loadedCount++;

			exec = false;
		} else if (cBean.getPackages().compareTo(mBean.getPackages()) > 0) {

			beans.remove(0);

			exec = true;

		} else if (cBean.getPackages().equals(mBean.getPackages())) {

			loadedCount++;

			// The packages match; only when equals reports a difference is the cloud icon path
			// carried over and an update started with tag 259.
			if (!mBean.equals(false, cBean)) {

				cBean.setIconPath(mBean.getIconPath());

				requestIcon(259, cBean);

				exec = false;
			} else {

				beans.remove(0);
				pendingBeans.remove(0);

				exec = true;
			}
		} else {

			exec = false;
		}

		if (cBean != null) {
			// Each step reports the current app's title against loadedCount out of visibleCount.
			progress.reportProgress(idColumn, cBean.getBTitle(), loadedCount, visibleCount);
		}

		if (exec) {
			onFinished();
		}
	}

	/**
	 * Filter the apps list to include only packages within the given range.
	 * The bounds are swapped when maxPackages sorts before minPackages.
	 *
	 * @param minPackages Exclusive lower bound (packages > minPackages)
	 * @param maxPackages Inclusive upper bound (packages <= maxPackages)
	 * @return Filtered list of apps within the range
	 */
	private List<IBackupBean> filterByPackageRange(String minPackages, String maxPackages) {

		// A null bound becomes "", which the checks below treat as unbounded.
		String pkgMin = minPackages != null ? minPackages : "";
		String pkgMax = maxPackages != null ? maxPackages : "";

		// Determine actual minPackages and maxPackages based on comparison
		if (pkgMax.length() > 0 && pkgMax.compareTo(pkgMin) < 0) {
			// Swap so pkgMin < pkgMax
			String temp = pkgMin;
			pkgMin = pkgMax;
			pkgMax = temp;
		}

		List<IBackupBean> result = new ArrayList<IBackupBean>();

		for (IBackupBean bean : apps) {

			boolean exclude = false;

			if (pkgMin.length() > 0) {
				// Lower bound is exclusive, so the app at the previous page's last package is not
				// matched twice.
				if (!(pkgMin.length() > 0 && ((AppsBean) bean).getPackages().compareTo(pkgMin) > 0)) {
					exclude = true;
				}
			}

			if (pkgMax.length() > 0) {
				if (!(pkgMax.length() > 0 && ((AppsBean) bean).getPackages().compareTo(pkgMax) <= 0)) {
					exclude = true;
				}
			}

			if (!exclude) {
				result.add(bean);
			}
		}

		// Remember the upper bound for the next range
		lastKey = pkgMax;

		return result;
	}

	// Tags: 257/258 fetch and upload the icon of a new app, 259/260 of an updated app.
	private CommonHttpHandler.HttpResultListener iconListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object tag, Object data, String result) {

			// 257 and 259 carry the server's icon lookup result; 258 and 260 carry the result of
			// uploading a locally written icon.
			switch ((Integer) tag) {
				case 257: {

					if (!cancelled) {

						AppsBean bean = (AppsBean) data;
						String iconPath1 = AppsParser.parseIconPath(result);

						if (iconPath1 != null && iconPath1.length() > 0) {
							bean.setIconPath(iconPath1);
							saveAlarm(bean);
						} else {
							// No stored icon was found, so the drawable is written locally and
							// uploaded under tag 258.
							saveIcon(258, bean);
						}
					}

					break;
				}
				case 258: {

					if (!cancelled) {

						AppsBean bean = (AppsBean) data;
						String iconPath2 = FileMgrParseAPI.uploadAppIcon(result);
						if (iconPath2 != null && iconPath2.length() > 0) {
							bean.setIconPath(iconPath2);
							saveAlarm(bean);

							// iconPath holds the file most recently written by saveIcon, which is
							// no longer needed once the upload succeeds.
							File file = new File(iconPath);
							if (file.isFile()) {
								file.delete();
							}
						} else {
							saveIcon(258, bean);
						}
					}

					break;
				}
				case 259: {

					if (!cancelled) {

						AppsBean bean = (AppsBean) data;
						String iconPath3 = AppsParser.parseIconPath(result);

						if (iconPath3 != null && iconPath3.length() > 0) {
							bean.setIconPath(iconPath3);
							updateAlarm(bean);
						} else {
							saveIcon(260, bean);
						}
					}

					break;
				}
				case 260: {

					if (!cancelled) {

						AppsBean bean = (AppsBean) data;
						String iconPath4 = FileMgrParseAPI.uploadAppIcon(result);
						if (iconPath4 != null && iconPath4.length() > 0) {
							// The updated app's uploaded icon goes to setNewUpdateIconPath, unlike
							// the add path, which uses setIconPath.
							bean.setNewUpdateIconPath(iconPath4);
							updateAlarm(bean);

							File file = new File(iconPath);
							if (file.isFile()) {
								file.delete();
							}
						} else {
							saveIcon(260, bean);
						}
					}

					break;
				}
			}
		}

		@Override
		public void onHttpFailed(Object tag, Object data, int errorCode, String errorMessage) {
			if (cancelled) {
				return;
			}
			// A failure at any icon stage still completes the add or update, just without an icon.
			saveWithoutIcon((Integer) tag, (AppsBean) data);
		}
	};

	private void requestIcon(int tag, AppsBean bean) {
		// The icon is looked up by package name and version together.
		AppsApi.getAppIconPath(new CommonHttpHandler(context, false, tag, bean, iconListener),
				bean.getPackages(), bean.getVersion());
	}

	private void saveIcon(int tag, AppsBean bean) {

		File dir = new File(backupDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		// Appending the separator keeps the directory and file name apart when the path below is
		// built.
		if (!backupDir.endsWith(File.separator)) {
			backupDir += File.separator;
		}

		StringBuffer path = new StringBuffer();
		path.append(backupDir);
		// Example: package "com.foo.bar" at version "1.2" gives backupDir + "com_foo_bar_1_2.png".
		path.append(bean.getPackages().replaceAll("\\.", "_"));
		path.append("_");
		path.append(bean.getVersion().replaceAll("\\.", "_"));
		path.append(".png");

		iconPath = path.toString();

		try {
			Bitmap bm = ImageUtils.drawableToBitmap(bean.getDraw());
			saveBitmapToFile(path.toString(), bm, Bitmap.CompressFormat.PNG, 100, true);

			FileMgrAPI.uploadAppIcon(new CommonHttpHandler(context, false, tag, bean, iconListener), path.toString());
		} catch (Exception e) {
			e.printStackTrace();
			saveWithoutIcon(tag, bean);
		}
	}

	/** Continues the sync without an icon for this app: 257/258 add it, 259/260 update it. */
	private void saveWithoutIcon(int tag, AppsBean bean) {
		// Tags 257 and 258 belong to new apps, and 259 and 260 to updates.
		if (tag <= 258) {
			saveAlarm(bean);
		} else {
			updateAlarm(bean);
		}
	}

	private static boolean saveBitmapToFile(String filePath, Bitmap bitmap, Bitmap.CompressFormat format,
			int quality, boolean recycle) {

		boolean result = false;

		if (!TextUtils.isEmpty(filePath) && bitmap != null && format != null) {

			BufferedOutputStream bos = null;

			// An out-of-range quality is replaced by 80 instead of being passed to
			// Bitmap.compress.
			if (quality < 0 || quality > 100) {
				quality = 80;
			}

			try {
				File file = new File(filePath);
				if (file.isFile()) {
					file.delete();
				}

				bos = new BufferedOutputStream(new FileOutputStream(file));

				bitmap.compress(format, quality, bos);

				bos.flush();

				result = true;

				// The bitmap is unusable after recycling, so this must come after compress.
				if (recycle && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}
}
