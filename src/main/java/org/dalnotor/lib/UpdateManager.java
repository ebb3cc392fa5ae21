/*
 * Keeps the game's downloadable resources in step with a patch server, one version at a time.
 * ReadConfig (run by SetPlatFormName) loads the server address and the saved progress from an
 * asset and SharedPreferences. checkUpdateInfo fetches version.json, and if the saved version is
 * behind it opens a progress dialog and starts mdownApkRunnable on a worker thread. That thread
 * fetches DownloadList.xml for the step currentVersion→currentVersion+1, parses it into Good
 * entries, downloads each file into app-private storage, retries the ones that failed, verifies,
 * and then posts DOWN_NEXT, which raises the saved version and checks again. All UI work goes
 * through mHandler, and the worker thread and the handler share progress, showText, loadIndex,
 * currentVersion and the stop flags.
 */
package org.dalnotor.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatro.gn.jwz.qh360.R;
import com.fenvatro.jiuzhoudiguosamll;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

public class UpdateManager 
{
	//成员
	private Context mContext;				//上下文
	
	private String curPackgeName;
	
	/**
	 * Base directory for the downloaded package: the external storage root when it is mounted,
	 * otherwise the app's internal files directory.
	 */
	private String localApkPath;
	private String updateMsg = "大约需要下载：%s。";		//下载提示语
	private String versionName ="1.0.5";		//版本名
	
	/**
	 * Replaced by the "Code" value of version.json; this default stays only if that fetch fails.
	 */
	private int newversionCode = 6; 			//新版本对应的版本号
	/**
	 * Last resource version fully applied, persisted under VersionCodeKey; each step downloads the
	 * patch from this version to this version + 1.
	 */
	private int currentVersion = 0;	//当前版本对应的版本号
	/**
	 * Installed app versionCode recorded when resources were last reset, persisted under
	 * deffVersionKey so that an app upgrade can be detected.
	 */
	private int currentDeffVersion = 0;
	/**
	 * Id of the last file finished in the current step, persisted under LoadIndexKey so that a
	 * restart skips files already downloaded.
	 */
	private int loadIndex = 0;
	private static final String LoadIndexKey  = "LoadIndex";
	/**
	 * The stored preference key is this exact string; changing it makes saved progress unreadable.
	 */
	private static final String VersionCodeKey = "VersionConde";
	private static final String deffVersionKey = "deffVersion";
	
	private String ServerUrlpath = "http://patch.example/real/patch/";
	/**
	 * Path segment for version.json, DownloadList.xml, the notice file and the patch files;
	 * ReadConfig does not change it.
	 */
	private String updatePath = "all_480" ;
	/**
	 * Path segment for channelinfo.json and the package file; ReadConfig replaces it with the
	 * asset's "patchpath" value.
	 */
	private String PlatFormName = "all_480" ;
	
	private static final String VER_JSON  = "version.json";
	public int progress = 0;			//下载进度
	/**
	 * Nonzero turns the "skip" buttons into "exit game" buttons; comes from version.json "Update".
	 */
	private int ForcedUpdate = 0;			// 强制更新
	/**
	 * 1 makes the worker fetch channelinfo.json and open the store link instead of downloading
	 * patch files; set by version.json, DownloadList.xml or reloadAPK.
	 */
	private int InstallAPK =0;				// 安装商店包
	private String apkName = "";			//apk 名字
	
	private String patchSize = "10K";		//更新包大小
	/**
	 * Set when the user taps skip or exit; the worker's download loops test it and stop.
	 */
	private boolean interceptFlag = false;	//用户截断下载
	
	/**
	 * Set by loadAPK; it stops the patch loops and keeps loadEndToGame from starting the game.
	 */
	private boolean  loadingAPK = false;
	
	public Dialog downloadDialog;	//下载对话框
	public Dialog noticeDialog;	//系统提示
	public Dialog forcedownloadDialog;
	public Dialog forcenoticeDialog;
	private Thread downLoadThread; 		//下载线程
	
	private List<Good> goods;
	
	private List<Good> goodsNotLoad;
	
	public  UpdateManager Instance;
	/**
	 * Set by ReadConfig on the first run, when no app versionCode has been stored yet.
	 */
	public static boolean isFirstIntoGame = false;
	/**
	 * Set by ReadConfig when the installed app versionCode is higher than the stored one, which
	 * resets the resource version.
	 */
	public	static boolean isDeffUPdate = false;
	
	// 异步加载
	public ProgressBar mProgressOne;
	public TextView   numTestView;
	private String showText="";
	
	/**
	 * When false, installApk shows a warning toast before launching the installer.
	 */
	private boolean isHasSDK = false;
	/**
	 * True after connectivity is lost during loading; the loops stop on it, and
	 * IsConnectInterInloading clears it and restarts the check once the network returns.
	 */
	private boolean isConnectAtLoading  = false;
	/**
	 * Makes checkAllFileSuccece alternate: after a pass that finds missing files, the next call
	 * returns true without checking.
	 */
	private boolean ischeckIngfalse = false;
	
	/**
	 * Message codes that worker threads post to mHandler so that dialogs and views change only on
	 * the handler's thread.
	 */
	public static final int DOWN_UPDATE = 201;		//更新进度条
	private static final int DOWN_OVER = 202;			//跳过加载
	private static final int DOWN_NEXT = 203;
	private static final int DOWN_UPDATETEXT = 204;
	private static final int GOTO_UPDATE = 205;		//开始更新
	private static final int DOWN_AFILE = 206;			//一个文件加载完毕回写配置文件
	private static final int LOADINGDISCONNECT_ASK = 207;	//加载的时候断线了
	private static final int FIRSTCHEKE_CONNECT_ASK = 208;	//检查版本的时候没网络
	private static final int GOTO_DOWNLOADPLACE = 209;
	/**
	 * Replaced by "updateurl" from channelinfo.json and opened by GOTO_DOWNLOADPLACE.
	 */
	private static String storedownloadUrl = "http://download.example/app";
	
	/**
	 * Turns on the verbose per-file logging.
	 */
	private boolean isTestmode = true;
	
	/**
	 * mHandler is created by its field initializer on the thread that runs this constructor, so
	 * its messages are handled on that thread.
	 */
	public UpdateManager(Context context){
		
		mContext = context;
		Instance = this;
		goodsNotLoad = new ArrayList<Good>();
    	
    	if(CheckSDExist())
    	{
    		localApkPath		= Environment.getExternalStorageDirectory().getPath();
    		isHasSDK = true;
    	}
    	else
    	{
    		localApkPath		= mContext.getFilesDir().getPath();
    		isHasSDK = false;
    	}
    }

	//文件加载结束进入游戏
	private void loadEndToGame()
	{
		// While the package is downloading, the game must not start on top of the installer.
		if(!loadingAPK){
			jiuzhoudiguosamll.getInstance().loadOverBeginGame();
		}	
	}
	
	//sd卡是否存在
	public boolean  CheckSDExist()
	{
		// True only when external storage is in the MEDIA_MOUNTED state; read-only or removed
		// storage counts as absent.
		return android.os.Environment.getExternalStorageState()       
				.equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	//设置包名
	public void SetPackgeName(String PackgeName)
	{
		curPackgeName = PackgeName;
	}
	
	//读取配置文件
	private void ReadConfig()
	{
		// Reads the whole asset patchpath.txt, using available() as its size, decodes it as ASCII
		// and parses one JSON object with ServerUrlpath, patchpath and beginVersion.
		AssetManager am = mContext.getAssets();  
		String fileName = "patchpath.txt";
		try {  
		    InputStream in = am.open(fileName);  
		    int length = in.available(); 
		    byte[] buffer = new byte[length];  
		    in.read(buffer);  
		    in.close(); 
		    String res =EncodingUtils.getAsciiString(buffer);
	        JSONObject object = (JSONObject) new JSONTokener(res).nextValue();
	        ServerUrlpath =  object.getString("ServerUrlpath");
	        PlatFormName = object.getString("patchpath");
	        
	        int beginVersion = object.getInt("beginVersion");
	        
	        Log.d("beginVersion","beginVersion="+beginVersion+",PlatFormName="+PlatFormName);
	        
	        SharedPreferences sp = mContext.getSharedPreferences(
					jiuzhoudiguosamll.packageName, Context.MODE_PRIVATE);
	        
	        // With nothing stored, the resource version starts at the asset's beginVersion.
	        currentVersion = sp.getInt(VersionCodeKey, beginVersion);
			loadIndex = sp.getInt(LoadIndexKey, 0);
			
			currentDeffVersion = sp.getInt(deffVersionKey,0);
			
			//只有集成版本号变了才重新更新一波
			int nVersion = getVersionCode(mContext);
			// First run: store the installed versionCode and the starting resource version so that
			// later runs can compare against them.
			if(currentDeffVersion ==0 )
			{
				currentDeffVersion = nVersion;
				Editor editor = sp.edit();
				editor.putInt("gameversioncode",currentDeffVersion);
				editor.putInt(deffVersionKey,currentDeffVersion);
				editor.putInt(VersionCodeKey, currentVersion);
				editor.commit();
				isFirstIntoGame = true;
			}
			else if(currentDeffVersion<nVersion)
			{
				currentDeffVersion = nVersion;
				currentVersion = beginVersion;
				Editor editor = sp.edit();
				editor.putInt(deffVersionKey,currentDeffVersion);
				editor.putInt(VersionCodeKey, currentVersion);
				editor.commit();
				isDeffUPdate = true;
			}     
		} catch (Exception e) {  
		      Log.e("chzb", e.toString());
		      e.printStackTrace();
		}
	}
	
	public void reloadForceSource(){	
		
		//把当前的版本号回退一个，重新下载一次
		currentVersion =currentVersion<(newversionCode-1) ? currentVersion:(newversionCode-1);
		SharedPreferences sp = mContext.getSharedPreferences(
				jiuzhoudiguosamll.packageName, Context.MODE_PRIVATE);

		// Starts the step again from its first file, both in memory and in storage.
		loadIndex = 0;
		Editor editor = sp.edit();
		editor.putInt(LoadIndexKey, 0);
		editor.putInt(VersionCodeKey, currentVersion);
		editor.commit();
		interceptFlag = false;
		checkIfUpdate(false);
	}
	
	public void reloadAPK(){
		
		//强制更新安装模式
		ForcedUpdate = 1;
		InstallAPK = 1;
		// One below the newest, so checkIfUpdate starts the download; InstallAPK = 1 sends the
		// worker down the store path.
		currentVersion =newversionCode-1;
		interceptFlag = false;
		checkIfUpdate(false);	
	}
	
	public void SetPlatFormName(String PlatFormName)
	{
		// PlatFormName is set from the asset's "patchpath" value in ReadConfig.
		ReadConfig();
	}
	
	//是否联网
	public boolean getIsConnectInter()
	{
		boolean rese = true; 
		ConnectivityManager cwjManager =  (ConnectivityManager) jiuzhoudiguosamll.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		
		if (info != null && info.isAvailable()){
			rese = true;
		}
		else
		{
			// With no usable network, the retry dialog is posted and the caller skips the version
			// check.
			mHandler.sendEmptyMessage(FIRSTCHEKE_CONNECT_ASK);
			rese = false;
		}
		return rese;
	}
	
	///加载文件过程中，判断是否联网
	public boolean IsConnectInterInloading()
	{
		boolean rese = true; 
		ConnectivityManager cwjManager =  (ConnectivityManager) jiuzhoudiguosamll.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		
		if (info != null && info.isAvailable())
		{
			// Connectivity has returned after a loss during loading, so the whole check runs again
			// on the calling thread.
			if(isConnectAtLoading)
			{
				isConnectAtLoading = false;
				//如果以前是断掉，我们需要重新查阅版本号
				checkUpdateInfo(false);
			}
		}
		else
		{
			// Stops the download loops and shows the retry dialog, whose button calls this method
			// again on a new thread.
			isConnectAtLoading = true ;
			mHandler.sendEmptyMessage(LOADINGDISCONNECT_ASK);
			rese = false;
		}
		return rese;
	}
	
	//检测软件更新
	public void checkUpdateInfo(boolean isASK) 
	{
		// Does blocking network I/O on the calling thread; the retry buttons run it on a new
		// thread.
		if(getIsConnectInter())
		{
			try {		
		          // If the fetch fails, newversionCode keeps its earlier value and the comparison
		          // below still runs.
		          getRemoteJSON(ServerUrlpath); 
			} 
			catch (IOException io) 
			{
	    		Log.e("getRemoteJSON IO", " "+io.getMessage());
			} 
			catch (Exception e) 
			{
	    		Log.e("getRemoteJSON ", " "+e.getMessage());
			}		  
			checkIfUpdate(isASK);
		}
	}

	//检测是否需要更新
	private void checkIfUpdate(boolean isASK) 
	{	
		Log.d("chuhan", "newversionCode="+newversionCode+",currentVersion="+currentVersion);
		
		if (currentVersion < newversionCode) //当前版本存在小于最新的版本，提示下载
		{
			// With isASK the user confirms first; otherwise the download starts at once through
			// GOTO_UPDATE.
			if(isASK)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("游戏有更新");

				builder.setMessage("  是否立即更新？");
				
				builder.setPositiveButton("更新", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						mHandler.sendEmptyMessage(GOTO_UPDATE);
					}
				});
				
				// A forced update offers only update or exit.
				if(ForcedUpdate==0)
				{
					builder.setNegativeButton("跳过", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							mHandler.sendEmptyMessage(DOWN_OVER);
						}
					});
				}
				else
				{
					builder.setNegativeButton("退出游戏", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							jiuzhoudiguosamll.getInstance().ExitGame();
						}
					});
				}
				noticeDialog = builder.create();
				// Tapping outside the dialog does not close it.
				noticeDialog.setCancelable(false); //设置点击空白处不取消
				noticeDialog.show();
			}
			else
			{
				mHandler.sendEmptyMessage(GOTO_UPDATE);
			}
		} 
		else
		{	
			//版本已经是最新的版本
			mHandler.sendEmptyMessage(DOWN_OVER);
		}
	}
	
	//获取商店包下载链接
	private void getChannelloadInfoJson() throws ClientProtocolException,
			IOException, JSONException
	{
		// Uses PlatFormName; the "updateurl" it returns is opened by GOTO_DOWNLOADPLACE, which
		// also finishes the activity.
		String url = String.format("%s%s/%s", ServerUrlpath, PlatFormName,"channelinfo.json");

		Log.d("chuhan", "upload json url ="+url);
		
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// 5 s to connect and 8 s between reads.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		HttpResponse response = client.execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		if (entity != null)
		{
			BufferedReader reader = new BufferedReader(
									new InputStreamReader(entity.getContent(), "UTF-8"),
									8192);
			String line = null;
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line + "\n");
			}
			reader.close();
		}
		
		JSONTokener jsonParser = new JSONTokener(sb.toString());  
		JSONObject object = (JSONObject) jsonParser.nextValue();
		
		storedownloadUrl = object.getString("updateurl");
		mHandler.sendEmptyMessage(GOTO_DOWNLOADPLACE);
	}

	//获取服务器上的版本列表文件
	private void getRemoteJSON(String host) throws ClientProtocolException,
			IOException, JSONException {

		// The keys are read in order, so if one is missing the JSONException leaves the fields
		// before it updated; for example, a missing "Name" still sets the code, update and APK
		// flags.
		String url = String.format("%s%s/%s", host, updatePath,VER_JSON);

		Log.d("chuhan", "json url ="+url);
		
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		HttpResponse response = client.execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		if (entity != null) 
		{
			BufferedReader reader = new BufferedReader(
									new InputStreamReader(entity.getContent(), "UTF-8"), 
									8192);
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			reader.close();
		}
		JSONTokener jsonParser = new JSONTokener(sb.toString());
		JSONObject object = (JSONObject) jsonParser.nextValue();
		newversionCode = object.getInt("Code");
		ForcedUpdate = object.getInt("Update");
		InstallAPK=object.getInt("APK");
		apkName=object.getString("Name");
		patchSize = object.getString("Size");
	}

	//提示下载对话框
	private void showDownloadDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("資源更新中，请耐心等待");

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// mProgressOne and numTestView must exist before the worker posts DOWN_UPDATE or
		// DOWN_UPDATETEXT, so downloadBegin runs only after they are set.
		View v = inflater.inflate(R.layout.progress, (ViewGroup)(jiuzhoudiguosamll.getInstance().findViewById(R.id.progress)));
		
		mProgressOne = (ProgressBar) v.findViewById(R.id.progressbar);
		numTestView=(TextView) v.findViewById(R.id.TextNum);
		numTestView.setText("加载更新列表...");
		
		builder.setView(v); 
		if(ForcedUpdate<=0)
		{
			builder.setNegativeButton("跳过", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// Stops the worker's loops before the game is allowed to start.
					interceptFlag = true;
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			});
		}
		else
		{
			builder.setNegativeButton("退出游戏", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					interceptFlag = true;
					jiuzhoudiguosamll.getInstance().ExitGame();
				}
			});
		}
		downloadDialog = builder.create(); 
		downloadDialog.setCancelable(false); 
		downloadDialog.show();
		// Starts the worker only after the dialog and its views exist.
		downloadBegin();
	}

	//判断是否所有的文件都下载完毕
	private boolean checkAllFileSuccece()
	{
		if(!ischeckIngfalse)
		{
			//先检测一下是否存在已经下载的文件
			goodsNotLoad.clear();
			
			Iterator<Good> it = goods.iterator();
			while(!isConnectAtLoading && !interceptFlag && it.hasNext() && !loadingAPK)
			{
				Good good = it.next();
				// Checks the path where openFileOutput writes for that package name; a Good counts
				// as done if its file exists, whatever its size.
				if(!jiuzhoudiguosamll.isFileExit("/data/data/"+ jiuzhoudiguosamll.packageName +
						"/files/" + good.filename))
				{
					if(isTestmode) Log.d("chuhan","add false resource:"+good.filename);
					goodsNotLoad.add(good);
				}
			}
			
			// Any missing file makes this pass return false and turns on the bypass for the next
			// call.
			ischeckIngfalse = goodsNotLoad.size()>0;
			
			return !ischeckIngfalse;
		}
		else 
		{
			ischeckIngfalse = false;
			return true ;
		}
	}
	
	//加载安装包
	private void loadAPK()
	{	
		// Set first so that the patch loops stop and loadEndToGame does nothing while the package
		// downloads.
		loadingAPK = true;
		
		int length = 0;
		String DownloadUrl = String.format("%s%s/%s", ServerUrlpath,PlatFormName,apkName);
		if(isTestmode) Log.d("chuhan","load apk path="+DownloadUrl);

		try 
		{			
			URL url = new URL(DownloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) 
			{
				length = conn.getContentLength();			
				// Whole megabytes, truncated; for example, 15,000,000 bytes gives 14M.
				showText = String.format("本次下载游戏大小约为：%dM",(int)(length/1024.0/1024.0));
				
				
				mHandler.sendEmptyMessage(DOWN_UPDATETEXT);
				
				InputStream is = conn.getInputStream();
				File file = getApkFile();
				FileOutputStream fos = new FileOutputStream(file);
				int count = 0;
				byte buf[] = new byte[1024];
				do
				{
					int numread = is.read(buf);
					count += numread;
					// Percent of the content length; for example, 512000 of 1024000 bytes gives
					// 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0)
					{					
						break;
					}
					fos.write(buf, 0, numread);
				} 

				while (true);
				fos.close();
				is.close();
				conn.disconnect();
			}
			else
			{
				Log.d("chuhan","fail to load="+DownloadUrl);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Closes the dialog and hands the file to the installer, whether or not the download
		// succeeded.
		downloadDialog.dismiss();
		installApk();
	}
	
	//下载公告文件
	public void downLoadFileNoticeFile()
	{		
		// Runs on its own thread; the loop also stops once isNoticeDownLoadFinish is already true.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{				
				String fileName = "notice_config.xml";
				String DownloadUrl = String.format("%s%s/%s",ServerUrlpath,updatePath,fileName);
				Log.d("chuhan"," begin donwload "+DownloadUrl);
				try 
				{			
					URL url = new URL(DownloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.connect();

					if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) 
					{
						InputStream is = conn.getInputStream();
						FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);																
						
						byte buf[] = new byte[1024];
						do
						{
							int numread = is.read(buf);
							if (numread <= 0)
							{
								break;
							}
							fos.write(buf, 0, numread);
						} 
						while (!jiuzhoudiguosamll.isNoticeDownLoadFinish);
						
						fos.close();
						is.close();
						conn.disconnect();
						Log.d("chuhan","donwload notice_configh.xml Finish,");
					}
					else
					{
						Log.d("chuhan","connect donwload notice_configh.xml faild");
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.d("chuhan","donwload notice_configh.xml ERROR,");
				}
				// Set on success and on failure alike, so code waiting on this flag can go on.
				jiuzhoudiguosamll.isNoticeDownLoadFinish = true;
			}
		}).start();
	}
	
	//安装包在本地目录中的位置
	private File getApkFile() throws IOException
	{
		File base = new File(localApkPath);
		File file = new File(base, apkName);
		// Compares canonical paths so that a name such as "../x.apk" that resolves outside the
		// base directory throws IOException; installApk catches it and installs nothing.
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath))
		{
			throw new IOException("Invalid apk name: " + apkName);
		}
		return file;
	}
	
	//安装apk
	private void installApk() 
	{
		if (!isHasSDK) 
		{
			Toast.makeText(mContext, "若无法解析包，请检查SD卡是否安装", Toast.LENGTH_LONG).show();
		}
		try 
		{	
			File file = getApkFile();
			if (file.exists()) 
			{
				Log.d("chuhan", "isFileExit  enenndd");	
				Intent intent = new Intent();
				// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void loadFileByName(Good good,boolean isNormal)
	{
		// In normal mode, skips files whose id is at or below loadIndex or whose name is shorter
		// than 2 characters; retry mode always downloads. Example: with loadIndex 3 and ids 1 to
		// 5, only 4 and 5 are fetched.
		if(!isNormal || !(loadIndex >= good.id || good.filename.length()<2)) 
		{
			if(isTestmode)Log.d("chuhan","loadIndex="+loadIndex+",good id="+good.id);

			int length = 0;
			// The step folder is named by both versions; for example, currentVersion 4 gives
			// ".../4to5/<filename>".
			String DownloadUrl = String.format("%s%s/%dto%d/%s",ServerUrlpath,updatePath,
					currentVersion,currentVersion+1,good.filename);
			if(isNormal)
			{
				//这里需要区分非正常加载流程，这样会改变ui，允许闪退后重新加载
				//非正常加载的时候，说明在一个版本里面的资源加载第二次
				showText = String.format("此次更新:%s   下载进度:%d/%d",patchSize,good.id,goods.get(goods.size()-1).id);
			}
			else
			{
				showText = String.format("驗證丟失資源:%d/%d",good.id,goods.get(goods.size()-1).id);
			}
			mHandler.sendEmptyMessage(DOWN_UPDATETEXT);
			
			try 
			{
				URL url = new URL(DownloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.connect();

				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) 
				{
					length = conn.getContentLength();
					if(length<=0)
					{
						// Fallback used when the server sends no usable Content-Length, so the
						// progress division has a positive divisor.
						length = 5667064;
					}
					InputStream is = conn.getInputStream();
					FileOutputStream fos = mContext.openFileOutput(good.filename,Context.MODE_PRIVATE);																
					
					int count = 0;
					byte buf[] = new byte[1024];
					do
					{
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						if (numread <= 0)
						{
							//加载下一个文件
							if(isNormal)
							{
								// loadIndex moves forward only after the whole file has been read,
								// and DOWN_AFILE persists it.
								loadIndex = good.id;
								mHandler.sendEmptyMessage(DOWN_AFILE);
							}
							break;
						}
						fos.write(buf, 0, numread);
					} 
					while (!isConnectAtLoading&&!loadingAPK);//一个文件加载完毕
					fos.close();
					is.close();
					conn.disconnect();
				}
				else
				{
					Log.d("chuhan","fail to load="+DownloadUrl);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// If the network is still up, the file waits for the retry pass; if it is down,
				// the call sets isConnectAtLoading, which ends the outer loop.
				if(IsConnectInterInloading() && isNormal)
				{
					goodsNotLoad.add(good);
				}
			}
		}
	}
	
	private Runnable mdownApkRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			// The store path skips the patch list completely.
			if(InstallAPK==1)//执行服务器上下载商店包
			{
				InstallAPK=0;
				downloadDialog.dismiss();	
				try 
				{
					getChannelloadInfoJson();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(GOTO_DOWNLOADPLACE);
				}
			}
			else
			{
				String DownloadUrl = "";
				int length = 0;
				int iLoop = 0;
				//检查服务器上的更新列表是否可用
				do
				{
					try 
					{
						DownloadUrl = String.format("%s%s/%dto%d/DownloadList.xml",ServerUrlpath,updatePath,
								currentVersion,currentVersion+1);
						
						URL url = new URL(DownloadUrl);
						HttpURLConnection conntest = (HttpURLConnection) url.openConnection();
						conntest.connect();
						int code = conntest.getResponseCode();
						conntest.disconnect();

						if (HttpURLConnection.HTTP_OK == code) 
						{
							break;
						}
						
						if(currentVersion>=newversionCode)
						{
							break;
						}
					} 
					catch (MalformedURLException e) 
					{
						Log.w("chzb", DownloadUrl);

					} catch (IOException e) 
					{
						Log.w("chzb", DownloadUrl);
					}
				}while(length<=0 && ++iLoop <= 100);
				
				//下载更新列表
				try
				{
					// A partial list is deleted on IOException, so the parse below fails and
					// reports a disconnect.
					URL url = new URL(DownloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					length = conn.getContentLength();
					
					InputStream is = conn.getInputStream();
					FileOutputStream fos = mContext.openFileOutput("DownloadList.xml", Context.MODE_PRIVATE);
					
					showText = "加载更新列表...";
					mHandler.sendEmptyMessage(DOWN_UPDATETEXT);
					
					int count = 0;
					byte buf[] = new byte[1024];
					do
					{
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						if (numread <= 0)
						{
							break;
						}
						fos.write(buf, 0, numread);
					}
					while (!interceptFlag);// 点击取消就停止下载.	
					
					fos.close();
					is.close();
					conn.disconnect();
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					mContext.deleteFile("DownloadList.xml");
				}
						
				//统计表
				try 
				{
					// A list that cannot be read or parsed counts as a lost connection unless the
					// user stopped the download; return ends this worker.
					InputStream is = mContext.openFileInput("DownloadList.xml");	
					XMLParser parser = new XMLParser();		  
					goods = parser.parse(is);
					// The total size and the package flag come from static fields filled in by
					// XMLParser.parse.
					patchSize = XMLParser.totalSize;
					InstallAPK = XMLParser.ifloadapk;
					for (Good good : goods)
					{
						if(isTestmode) Log.i("chuhan", good.toString());
					}
				} 
				catch (Exception e) 
				{
				   Log.e("chuhan", " "+e.getMessage());
				   if(!interceptFlag)
				   {
					   isConnectAtLoading = true;
					   mHandler.sendEmptyMessage(LOADINGDISCONNECT_ASK);
				   }
				   return;
				}
				
				if(InstallAPK==1)
				{
					InstallAPK=0;
					downloadDialog.dismiss();
					
					try 
					{
						getChannelloadInfoJson();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(GOTO_DOWNLOADPLACE);
					}
				}
				else
				{
					//需要加载遍历所有zip包
					Iterator<Good> it = goods.iterator();
					// Normal pass: downloads in list order and persists progress after each file.
					while(!isConnectAtLoading && !interceptFlag && it.hasNext() && !loadingAPK)
					{
						Good good = it.next();
						loadFileByName(good,true);
					}
					
					//非正常补充流程
					for(Good good : goodsNotLoad)
					{
						if(!isConnectAtLoading&&!interceptFlag){
							loadFileByName(good,false);
						}	
						else
						{
							break;
						}
					}
					
					// Verification runs only if nothing stopped the download.
					if(!interceptFlag && !loadingAPK &&!isConnectAtLoading)
					{
						if(checkAllFileSuccece())
						{
							// DOWN_NEXT raises the version and checks again; a failed verification
							// runs the whole check again from the server.
							downloadDialog.dismiss();
							mHandler.sendEmptyMessage(DOWN_NEXT);
						}
						else
						{
							//下载失败了，需要重新检查
							downloadDialog.dismiss();
							checkUpdateInfo(false);	
						}
					}
				}
			}
		}
	};

	//获取更新
	private void downloadBegin()
	{
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	/**
	 * Runs on the thread that built this object; the worker threads post here to change the UI.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case GOTO_UPDATE:
				showDownloadDialog();
				break;
			case FIRSTCHEKE_CONNECT_ASK:
				//这里不能主动取消了
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("無法連接網絡，請檢查網絡");
				builder.setPositiveButton("重試",new 	OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								checkUpdateInfo(false);
							}
						}).start();
					}
				});
				
				noticeDialog = builder.create();
				noticeDialog.show();
				break;
				
			case LOADINGDISCONNECT_ASK:
				// Assumes the download dialog exists, as it does once the worker is running.
				downloadDialog.dismiss();
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				builder2.setTitle("無法連接網絡，請檢查網絡");
				builder2.setPositiveButton("重試",new 	OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								IsConnectInterInloading();
							}
						}).start();
					}
				});
				
				noticeDialog = builder2.create();
				noticeDialog.show();
				break;		
			case DOWN_UPDATETEXT:
				numTestView.setText(showText);
				break;
			case DOWN_UPDATE:
				mProgressOne.setProgress(progress);
				break;
			case DOWN_OVER:
				loadEndToGame();		
				break;
			// Persisting loadIndex after each file lets a restarted step resume after the last
			// finished file.
			case DOWN_AFILE:
				//写入配置文件
				SharedPreferences sp = mContext.getSharedPreferences(
						jiuzhoudiguosamll.packageName, Context.MODE_PRIVATE);
				
					Editor editor = sp.edit();
					editor.putInt(LoadIndexKey, loadIndex);
					editor.commit();
				break;
				
			case DOWN_NEXT:
				//下载到下一个版本的对比文件，需要递增
				//下载全部完毕了，把新的版本号写入config，方便以后断点续传
				SharedPreferences sp2 = mContext.getSharedPreferences(
						jiuzhoudiguosamll.packageName, Context.MODE_PRIVATE);
				
				// Moves to the next version, resets the index and checks again; for example,
				// current 3 with newest 5 steps to 4, then 5, then DOWN_OVER.
				currentVersion++;
				loadIndex = 0;
					Editor editor2 = sp2.edit();
					editor2.putInt(LoadIndexKey, 0);											
					editor2.putInt(VersionCodeKey, currentVersion);								
					editor2.commit();
					checkIfUpdate(false);
				break;
				
			case GOTO_DOWNLOADPLACE:
				Uri uri = Uri.parse(storedownloadUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
				// Finishes the current activity after opening the store link.
				jiuzhoudiguosamll.getInstance().finish();
			default:
				break;
			}
		};
	};

	public String getVersionName(Context context) 
	{
		String versionName;
		PackageManager packageManager = context.getPackageManager();
		try 
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) 
		{
			Log.e("packageManager ", " No find!");
			// Returns "0.0.0" if the package lookup fails.
			versionName = "0.0.0";
		}
		return versionName;
	}

	//获取迭代版本号
	public int getVersionCode(Context context) 
	{
		int cuversionCode  = 0;
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		try 
		{
			// Returns 0 if the package lookup fails.
			cuversionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) 
		{
			Log.e("aa", e.getMessage());
		}
		return cuversionCode;
	}
	
	/**
	 * Lets outside code drive the progress bar through the handler.
	 */
	public void updateProcess(int newpro)
	{
		progress = newpro;
		mHandler.sendEmptyMessage(DOWN_UPDATE);
		
		
	}
	
	/**
	 * Lets outside code mark the current step as complete and move to the next version.
	 */
	public void callover()
	{
		mHandler.sendEmptyMessage(DOWN_NEXT);
	}
}
