/*
 * Checks a server-hosted version file and, when the installed version code is lower, offers an
 * update that is applied as a binary diff rather than a full download. checkUpdateInfo fetches the
 * version JSON into the versionName, versionCode, ForcedUpdate and patchSize fields, which
 * showNoticeDialog and then the download thread read. Accepting the notice opens a progress dialog
 * and starts a thread that probes for a reachable diff, downloads it, patches the installed
 * package with BsdiffBusiness and launches the installer. SetPlatFormName (which loads the server
 * path from assets) and SetPackgeName should run before checkUpdateInfo, since the URL and the
 * patch source depend on them.
 */
package org.dalnotor.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatro.gn.jwz.qh360.R;
import com.fenvatro.jiuzhoudiguosamll;
import com.lib.gamepatch.BsdiffBusiness;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class forceUpdateManager {

	private Context mContext;
	/**
	 * Template with one %s that showNoticeDialog fills with patchSize, e.g. "10K".
	 */
	private String updateMsg = "大约需要下载：%s。";
	private String apkName = ""; // 服务器上的安装包全名
	/**
	 * Defaults used when the remote fetch fails; with versionCode 6 an installed code of 5 still
	 * shows the notice.
	 */
	private String versionName = "1.0.5";
	private int versionCode = 6;
	private String ServerUrlpath = "http://updates.example/Real/patch";
	private String PlatFormName = "cl";
	private String CurrentApkVersion = "1.0.5";
	private int progress = 0;
	private Thread downLoadThread;
	UpdateManager mManager;
	private String curPackgeName;
	/**
	 * 0 adds a "later" button; any other value leaves only the update button, and the dialog
	 * cannot be cancelled.
	 */
	private int ForcedUpdate = 0; // 强制更新flag
	private String patchSize = "10K";
	/**
	 * Set on the UI thread by the exit button and polled by the download loop after each read.
	 */
	private boolean interceptFlag = false;
	private String localApkPath;

	private Handler mHandler;
	/**
	 * The downloaded diff and the patched APK, both kept under localApkPath.
	 */
	private static final String saveFileName = "com.chuhan.patch.diff";
	private static final String newFileName = "com.chuhan.patch.apk";
	private static final String VER_JSON = "version.json";

	public forceUpdateManager(Context context, Handler handler,
			UpdateManager manager) {
		this.mContext = context;
		mManager = manager;
		mHandler = handler;

		// Chosen once per instance: external storage root when mounted, otherwise the app's
		// private files directory.
		if (CheckSDExist()) {
			localApkPath = Environment.getExternalStorageDirectory().getPath();
		} else {
			localApkPath = mContext.getFilesDir().getPath();
		}
	}

	public boolean CheckSDExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void SetPackgeName(String name) {
		curPackgeName = name;
	}

	/**
	 * Reads the whole asset in one read sized by available(), parses it as JSON and replaces
	 * ServerUrlpath and PlatFormName. Any failure, including a missing key, is logged, and the
	 * remaining fields keep their previous values.
	 */
	private void ReadConfig() {
		String res = "";
		AssetManager am = mContext.getAssets();
		String fileName = "patchpath.txt";
		try {
			InputStream in = am.open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();

			res = EncodingUtils.getAsciiString(buffer);

			JSONObject object = (JSONObject) new JSONTokener(res).nextValue();
			ServerUrlpath = object.getString("ServerUrlpath");
			PlatFormName = object.getString("patchpath");
		} catch (Exception excep) {
			Log.e("chzb", excep.toString());
			excep.printStackTrace();
		}

	}

	public void SetPlatFormName(String platFormName) {

		// The argument is not read; this call only reloads the server settings from the asset
		// config.
		ReadConfig();
	}

	public void checkUpdateInfo() {
		try {
			// Fetch errors are only logged, so the notice then compares against whatever the
			// fields already hold.
			getRemoteJSON(ServerUrlpath);
		} catch (IOException e) {
			Log.e("getRemoteJSON IO", " " + e.getMessage());
		} catch (Exception e) {
			Log.e("getRemoteJSON ", " " + e.getMessage());
		}
		showNoticeDialog();
	}

	/**
	 * 
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String title = "需要下载完整包，建议使用WIFI下载";
		
		// Installed versionCode versus the server's; equal or higher skips straight to callover.
		int nVersion = getVersionCode(mContext);
		if (nVersion < versionCode) {
			// Gives this thread a Looper for the dialog; Looper.prepare throws if the thread
			// already has one. Looper.loop below blocks this thread until that looper quits.
			Looper.prepare();
			title += versionName;
			title += "当前版本:" + getVersionName(mContext);
			
			builder.setTitle(title);
			String downSize = String.format(updateMsg, patchSize);
			builder.setMessage(downSize);
			
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog();
				}
			});

			// 非强制更新
			if (0 == ForcedUpdate) {
				// The "later" path ends the update flow through callover without downloading.
				builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mManager.callover();
					}
				});
			}

			// Stored on mManager so code outside this class can reach and dismiss it.
			mManager.noticeDialog = builder.create();
			mManager.noticeDialog.setCancelable(false);
			mManager.noticeDialog.show();
			Looper.loop();
		} else {
			mManager.callover();
		}

	}

	private void getRemoteJSON(String host) throws ClientProtocolException,
			IOException, JSONException {
		// No separator is inserted between host and PlatFormName, so the host must end in one:
		// "h/" and "cl" give "h/cl/version.json".
		String url = String.format("%s%s/%s", host, PlatFormName, VER_JSON);
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();

		HttpParams httpParams = client.getParams();
		// 5 s to connect, 8 s between reads.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);

		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();

		if (null != entity) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
		}

		JSONObject object = (JSONObject) new JSONTokener(sb.toString())
				.nextValue();
		// Keys are read in this order; a missing key throws JSONException and leaves the later
		// fields unchanged.
		apkName = object.getString("ApkFullName");
		versionName = object.getString("VersionName");
		versionCode = object.getInt("VersionCode");
		ForcedUpdate = object.getInt("ForcedUpdate");
		patchSize = object.getString("PatchSize");

	}

	/**
	 * 
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构建软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");

		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);

		// The progress bar and text view are handed to mManager so updateProcess can drive them
		// from the download thread.
		final View v = inflater.inflate(R.layout.progress,
				(ViewGroup) jiuzhoudiguosamll.getInstance()
						.findViewById(R.id.progress));

		mManager.mProgressOne = (ProgressBar) v.findViewById(R.id.progressbar);

		mManager.numTestView = (TextView) v.findViewById(R.id.TextNum);

		builder.setView(v);

		// 取消更新
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				interceptFlag = true;
				jiuzhoudiguosamll.getInstance().ExitGame();

			}
		});
		mManager.downloadDialog = builder.create();

		// 在进入前设置不能取消
		mManager.downloadDialog.setCancelable(false);

		// 显示更新对话框
		mManager.downloadDialog.show();

		// Download begins as soon as the dialog is shown.
		downloadApk();
	}

	/**
	 * 
	 * 下载apk文件的线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			String DownloadUrl = "";
			int length = 0;
			int iLoop = 0;
			// Loads the native library that BsdiffBusiness uses.
			System.loadLibrary("Bsdiff");

			// 逐个回退目标版本，直到找到可用的补丁
			do {
				// Each pass requests "<installed>to<target>.diff" and stops on HTTP 200. Otherwise
				// it lowers the target by one code until it reaches the installed code. Example:
				// installed 1.0.3 (code 3), target code 5. The probe tries 1.0.5, then 1.0.4, then
				// 1.0.3, and stops there because 3 >= 3. An IOException retries the same URL, and
				// length stays 0, so at most 101 passes run.
				try {
					// 获取下载资源配置
					// URL下载地址,
					DownloadUrl = String
							.format("%s%s/%sto%s.diff", ServerUrlpath,
									PlatFormName,
									getVersionName(mContext),
									versionName);
					URL url = new URL(DownloadUrl);
					// 创建连接
					HttpURLConnection conntest = (HttpURLConnection) url
							.openConnection();
					conntest.connect();
					int code = conntest.getResponseCode();
					conntest.disconnect();
					if (HttpURLConnection.HTTP_OK == code)
						break;

					if (getVersionCode(mContext) >= versionCode)
						break;

					// Rebuilds the name assuming the "1.0.<code>" scheme.
					versionName = String.format("1.0.%d", --versionCode);
				} catch (MalformedURLException e) {
					Log.w("chzb", DownloadUrl);
				} catch (IOException e) {
					Log.w("chzb", DownloadUrl);
				}
			} while (length <= 0 && ++iLoop <= 100);

			try {
				URL url = new URL(DownloadUrl);

				// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The last probed URL is downloaded whether or not its probe returned 200.
				conn.connect();

				// 获取文件大小
				length = conn.getContentLength();
				// 创建输入流
				InputStream is = conn.getInputStream();
				File file = new File(localApkPath, saveFileName);
				FileOutputStream fos = new FileOutputStream(file);
				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];
				// 写入到文件中
				do {
					// Progress is count / Content-Length × 100, e.g. 512 of 2048 bytes gives 25.
					// The final read returns -1, which is added to count before the loop exits.
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mManager.updateProcess(progress);
					if (numread <= 0) {
						// 下载完成 合并
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
				fos.close();
				is.close();

				// Patches only when not cancelled: the installed package plus the diff are
				// combined into newFile, which installApk then opens.
				if (!interceptFlag) {
					String patchFile = localApkPath + "/" + saveFileName;
					String newFile = localApkPath + "/" + newFileName;
					BsdiffBusiness jni = new BsdiffBusiness();
					jni.applyPatch(curPackgeName, newFile, patchFile);
					installApk();
				}

				conn.disconnect();
			}

			catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mManager.downloadDialog.dismiss();
		}
	};

	/**
	 * 
	 * 下载完成后自动安装apk
	 */
	private void installApk() {
		// Returns silently (logged) if patching produced no file; otherwise it opens the APK with
		// the package-archive MIME type and logs any failure to start the activity.
		File apkfile = new File(localApkPath, newFileName);
		if (!apkfile.exists()) {
			Log.e("apkfile.exists", apkfile.getPath());
			return;
		}
		Intent returnIt = new Intent(Intent.ACTION_VIEW);
		returnIt.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		try {
			mContext.startActivity(returnIt);
		} catch (Exception e) {

			Log.e("startActivity ", " " + e.getMessage());
		}

	}

	/**
	 * 
	 * 开启线程下载软件
	 */
	private void downloadApk() {
		// Each call starts a fresh thread running the same Runnable.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 
	 * 得到版本名
	 */
	public String getVersionName(Context context) {
		// Falls back to "0.0.0" if the package is not found, which would make the diff name
		// "0.0.0to<target>.diff".
		String versionName = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("packageManager ", " No find!");
			versionName = "0.0.0";
		}
		return versionName;
	}

	/**
	 * 
	 * 获取版本号
	 * 
	 */
	public int getVersionCode(Context context) {
		// Returns 0 when the package lookup fails, which makes any server versionCode above 0
		// count as newer.
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("aa", e.getMessage());
		}
		return verCode;
	}
}
