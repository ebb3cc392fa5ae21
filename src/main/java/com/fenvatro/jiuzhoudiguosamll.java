/*
 * Hosts a Cocos2d-x game and links its native code to the Qihoo 360 game SDK (through its Matrix
 * class) for login, account switching, payment, quitting and other platform screens. Static entry
 * points only store an argument and post a message code to a handler that onCreate builds.
 * handleMessage then runs the matching dialog, view change or SDK call on the main thread. SDK
 * results come back through IDispatcherCallback objects, which parse JSON and then show toasts or
 * dialogs, start signed server lookups on worker threads, or call into native code. Login, payment
 * and toolbar state lives in static fields that one path writes and others read. onCreate must run
 * before any entry point, and loadOverBeginGame must load the native library before initView or
 * any native method is used.
 */
package com.fenvatro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvatro.gn.jwz.qh360.R;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.dalnotor.lib.GameConfig;
import org.dalnotor.lib.HttpRequest;
import org.dalnotor.lib.PrivateApplication;
import org.dalnotor.lib.UpdateManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class jiuzhoudiguosamll extends Cocos2dxActivity{
	
	/**
	 * Created in onCreate with the installed APK path and the configured platform name. It runs
	 * the update checks, the notice download after loading, and the forced resource reload offered
	 * when loading fails.
	 */
	private UpdateManager mUpdateManager;
	
    /**
     * Set once in the first onCreate. getInstance returns it, and loadOverBeginGame reads
     * preferences and the version code through it.
     */
    public static jiuzhoudiguosamll Instance;
    
    private Activity activity;
  
    /**
     * Written by setServerID and sent as app_ext_1 with each payment; it stays 0 until set.
     */
    private static int serverID = 0;
        
    /**
     * Gem count for the next payment. getQihooPayInfo sends it times 100 as the amount and
     * unchanged as the product id.
     */
    public static int gemNum = 0;
    
    /**
     * Set by showInputView before the dialog message is posted. showInputDialog attaches its text
     * watcher only when this is 1.
     */
    public static int isInputName = 0;
    
    /**
     * Latched to true by setIsDownLoadNoticeFinish; nothing here sets it back to false.
     */
    public static boolean isNoticeDownLoadFinish = false;
    
    /**
     * Guards onCreate so that only the first activity instance in the process sets up fields and
     * the handler. Later instances keep the earlier Instance and handler.
     */
    public static boolean isDoOnCreate = false;
    
    /**
     * Becomes true only after one of the two library loads in loadOverBeginGame has succeeded.
     */
    public static boolean isLoadEnd = false;
    
    public static boolean isLoginIn = false;
    
	private static final int YOULAODA = 0;
	/**
	 * Message codes that the static entry points post to handler. handleMessage switches on them,
	 * so a new action needs both a constant here and a case there.
	 */
	private static final int SHOW_INPUTDIALOG        = 99;
	private static final int REQUESTCODE_RECHARGE    = 100;
	private static final int REQUESTCODE_LOGIN 	     = 101;
	private static final int REQUESTCODE_QUERYINFO   = 102;
	private static final int OPEN_HTTP 				 = 103;
	private static final int REQUESTCODE_LOGINOUT 	 = 104;
	private static final int VIEW_TO_LOADING 	     = 105;
	private static final int VIEW_TO_GAME 	    	 = 106;
	private static final int SDKINIT 			     = 107;
	private static final int RECOMMEND 			     = 108;
	private static final int TOOLBAR_VISBSET 	     = 109;
	private static final int REQUESTCODE_LOGINChange = 110;
	
	/**
	 * Target of openHttp. An empty path keeps the last address, so the browser reopens it.
	 */
	private static String httpAdr;
	
	public static String packageName = "com.fenvatro.gn.jwz";
	
	/**
	 * Records whether the SDK settings screen has been opened, while isSetToolBarVisible holds the
	 * latest request; gotosetToolBar reconciles the two.
	 */
	public static boolean isToolBarVisible = false;
	public static boolean isSetToolBarVisible = false; 
	
	/**
	 * Static so that the static entry points can reach it. It is null until onCreate builds it, so
	 * those calls must come after the first onCreate.
	 */
	private static Handler handler;
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Filled during onCreate by getDeviceId_2, using the fallback chain there.
	 */
	public static String deviceId;
	/**
	 * Alias recorded by uldlogin and sent as the app user id in payments; it is empty until
	 * uldlogin is called.
	 */
	public static String name = "";
	
	/**
	 * Set by LoginOK and read when building payment and anti-addiction requests. Both fields are
	 * empty strings until a login completes.
	 */
	public static String userID_SDK = "";
	public static String token_SDK = "";
	
	
	private String sessionCheckUrl = "http://login.example/client/login/sessionCheck";
	
	private final String tag = "chuhan";
	
	/**
	 * Loading image that initView stacks over the GL view; it is null before initView runs.
	 */
	private ImageView loadView;
	/**
	 * Progress dialog created by toReloadView and cleared by disReloadView; a non-null value means
	 * one is showing.
	 */
	private ProgressDialog dialog;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(!isDoOnCreate){
			isDoOnCreate = true;
		    activity = this;
	        Instance = this;
		    // Replaces the default package name with the real one. loadOverBeginGame builds both
		    // the library path and the preferences name from it.
		    packageName = getApplication().getPackageName();
		    PrivateApplication.setContext(this);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			PrivateApplication.setWidth(dm.widthPixels);
			PrivateApplication.setHeight(dm.heightPixels);
			// requestWindowFeature must run before any content view is set, and here the content
			// view is only set later in initView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	mUpdateManager = new UpdateManager(this);
		    // The update manager gets the installed APK path and the platform name before any
		    // check can run.
		    mUpdateManager.SetPackgeName(getApplication().getApplicationInfo().sourceDir);
		    mUpdateManager.SetPlatFormName(GameConfig.platFormName);
		    // initSDK's callback starts the first update check, so checking only begins once the
		    // SDK reports that init has finished.
		    initSDK();
		    getDeviceId_2();
		    // Created on the main thread, so every message it handles runs there, whichever thread
		    // called the posting static method.
		    handler = new Handler() {  
	            public void handleMessage(Message msg) {   
	                switch (msg.what) {  
	                case SHOW_INPUTDIALOG: 
	                	showInputDialog();
	                	break;
	                case REQUESTCODE_RECHARGE:
	                	gotoCharge();
	                	break;
	                case REQUESTCODE_LOGIN:
	                	LoginSDK();
	                	break;
	                case REQUESTCODE_QUERYINFO:
	                	gotoQueryInfo();
	                	break;
	                case OPEN_HTTP:
	                	openHttpWithString();
	                	break;
	                case REQUESTCODE_LOGINOUT:
	                	gotoLoginOut();
	                	break;
	                case VIEW_TO_LOADING:
	                	toReloadView();
	                	break;
	                case VIEW_TO_GAME:
	                	disReloadView();
	                	break;
	                case SDKINIT:
	                	mUpdateManager.checkUpdateInfo(true);
	                	break;
	                // Reconciles the toolbar state and then always runs the anti-addiction query
	                // with the stored id and token. The query runs even when the requested state
	                // changes nothing.
	                case TOOLBAR_VISBSET:
	                	gotosetToolBar();
	                	doSdkAntiAddictionQuery(userID_SDK,token_SDK);
	                	break;
		            case REQUESTCODE_LOGINChange:
		                LoginChangeUserSDK();
		                break;
		            default:
	                	break;
                }   
	            }   
	        };
		}
	}
	
	/**
	 * The callback ignores its data and always requests an update check, whatever the init result.
	 */
	private void initSDK(){
		
		//start init, then check for updates
		Matrix.init(this, false, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				mUpdateManager.checkUpdateInfo(true);
			}
			
		});
	}
	
    /**
     * Posts SDKINIT, which runs the same update check as the init callback but goes through
     * handler on the main thread.
     */
    private void begincheck(){
    	Message msg = new Message();
    	msg.what = SDKINIT;
    	handler.sendMessage(msg);
    }
    
    /**
     * Opens the SDK login screen in portrait with a transparent background; the result arrives in
     * mLoginCallback.
     */
    private void LoginSDK(){
    	Intent intent = getLoginIntent(false, true);
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, mLoginCallback);
    }
    
    /**
     * Works like LoginSDK but uses the account-switch intent, and its result goes to
     * mAccountSwitchCallback.
     */
    private void LoginChangeUserSDK(){
    	Intent intent = getSwitchAccountIntent(false, true);
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, mAccountSwitchCallback);
    }
    
	/**
	 * Stores the SDK id and token that getQihooPayInfo and the anti-addiction query later read.
	 */
	public static void LoginOK(String userid,String token){
        Log.d("chuhan", "userid="+userid);
        userID_SDK = userid;
        token_SDK = token;
        // Native call, so the game library must already be loaded, with the fixed channel string
        // android.
        nativeRequestChecktoken1(userID_SDK,"android");
	}
	
	protected void onPause() {
		Log.d("dalnotor","onPause");	
		super.onPause();
	}
	
	
	protected void onResume() {
		Log.d("dalnotor","onResume");	
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// doGameKillProcessExit sets this flag. Posting the kill to handler lets onDestroy return
		// before the process ends.
		if (mShouldGameKillProcessExit) {
			handler.post(new Runnable() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}
	
	/**
	 * OK sends the typed text to native code, and the Back button calls nativeDisDialog. The
	 * dialog is made non-cancelable, so only one of these two buttons can close it.
	 */
	public void showInputDialog(){
        Log.d("chuhan", "showInputDialog");
		final EditText input = new EditText(this);
		if (isInputName == 1) {
			input.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable edt) {
				}
			});
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(input)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								String value = input.getText().toString();
								jiuzhoudiguosamll.nativeSetInputString(value);
							}
						}).setNegativeButton("返回",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								jiuzhoudiguosamll.nativeDisDialog();
							}
						}).show();
		dialog.setCancelable(false);
	}

    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back never finishes the activity directly. It opens the SDK quit flow, whose answer
        // arrives in mQuitCallback, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	doSdkQuit(false);
            return true;  
        } else {  
                return super.onKeyDown(keyCode, event); 
        }  
    }
	
    /**
     * Pays in portrait with a transparent background; the amount comes from gemNum through
     * getQihooPayInfo.
     */
    public void gotoCharge(){
        doSdkPay(false, false, true);
    } 
    
    public void gotoQueryInfo(){
    }
        
    public void gotoLoginOut(){
    }
    
    public void gotoRecommend(){
    }
    
    /**
     * Opens SDK settings only on a change from hidden to visible, so repeated visible requests do
     * nothing. A hidden request only clears the flag and makes no SDK call.
     */
    public void gotosetToolBar(){
		if (isSetToolBarVisible) {
			if (!isToolBarVisible) {
				doSdkSettings(false);
				isToolBarVisible = true;
			}
		}
		else{
			if (isToolBarVisible) {

				isToolBarVisible = false;
			}
		}
    }
    
    /** 
     * MD5加密方法，返回32位的字符串 
     * @param s 需要加密的字符串 
     * @return 加密后的字符串 
     */  
    public static final String MD5(String s) {  
         // Each digest byte becomes two characters from this table, high nibble first.
         char hexDigits[]={'0','1','2','3','4','5','6','7','8','9',  
                     'a','b','c','d','e','f'};       
         try {  
             // getBytes uses the platform default charset, so non-ASCII input hashes according to
             // that charset.
             byte[] btInput = s.getBytes();  
             // 获得MD5摘要算法的 MessageDigest 对象  
             MessageDigest mdInst = MessageDigest.getInstance("MD5");  
             // 使用指定的字节更新摘要  
             mdInst.update(btInput);  
             // 获得密文  
             byte[] md = mdInst.digest();  
             // 把密文转换成十六进制的字符串形式  
             int j = md.length;  
             // An MD5 digest is 16 bytes, so the result is always 32 lowercase hex characters.
             char str[] = new char[j*2];  
             int k = 0;  
             for (int i = 0; i < j; i++) {  
                 byte byte0 = md[i];  
                 // The & 0xf removes the sign bits that >>> keeps after the byte widens to int.
                 // For byte 0xA3 (-93) this gives 'a', then '3' from the low nibble.
                 str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
                 str[k++] = hexDigits[byte0 & 0xf];  
             }  
             return new String(str);  
         } catch (Exception e) {  
             e.printStackTrace();  
             return null;  
         }  
     }  
    
	/**
	 * This and the entry points below only post a code; the real work runs later in handleMessage
	 * on the main thread.
	 */
	public static void loginInGame(){
		Message msg = new Message();
		msg.what = REQUESTCODE_LOGIN;
		handler.sendMessage(msg);
	}
	
	public static void loginchangeInGame(){
		Message msg = new Message();
		msg.what = REQUESTCODE_LOGINChange;
		handler.sendMessage(msg);
	}
	
	/**
	 * Only records the alias that getQihooPayInfo sends as the app user id.
	 */
	public static void uldlogin(String alise)
	{
		Log.v("chuhan","loginreturn alise = "+alise);
        name = alise;
	}
	
	public static void logOutOfGame(){
		Message msg = new Message();
		msg.what = REQUESTCODE_LOGINOUT;
		handler.sendMessage(msg);
	}
	
	public static void tocharge(){
		Message msg = new Message();
		msg.what = REQUESTCODE_RECHARGE;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sets gemNum before posting, so the payment built later on the main thread uses this count.
	 */
	public static void tocharge(int money){
		gemNum = money;
		Message msg = new Message();
		msg.what = REQUESTCODE_RECHARGE;
		handler.sendMessage(msg);
	}
	
	public static void toQueryInFo(){
		Message msg = new Message();
		msg.what = REQUESTCODE_QUERYINFO;
		handler.sendMessage(msg);
	}
	
	/**
	 * Stores the type first, because showInputDialog reads isInputName only when the message is
	 * handled.
	 */
	public static void showInputView(int type){
		isInputName = type;
		Message msg = new Message();
		msg.what = SHOW_INPUTDIALOG;
		handler.sendMessage(msg);
	}
	
	/**
	 * Only logs the user id; accId is neither logged nor stored.
	 */
	public static void setUserInfo(String userId,String accId)
	{
		Log.v("chuhan","loginreturn userId = "+userId);
	}
	
	/**
	 * A non-empty path replaces httpAdr; an empty one keeps the previous address.
	 */
	public static void openHttp(String path){
		if (!"".equals(path)) {
			httpAdr = path;
		}
		Message msg = new Message();
		msg.what = OPEN_HTTP;
		handler.sendMessage(msg);
	}
	
	/**
	 * Hands the parsed address to whichever app handles ACTION_VIEW for that URI.
	 */
	public void openHttpWithString(){
		Uri uri = Uri.parse(httpAdr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	public static void setServerID(int serverid){
		serverID = serverid;
	}
	
	/**
	 * Posts VIEW_TO_LOADING, which shows the loading cover and a progress dialog.
	 */
	public static void gotoLoading(){
		Message msg = new Message();
		msg.what = VIEW_TO_LOADING;
		handler.sendMessage(msg);

	}
	
	/**
	 * Posts VIEW_TO_GAME, which hides the cover and dismisses the dialog that toReloadView
	 * created.
	 */
	public static void outLoading(){
		Message msg = new Message();
		msg.what = VIEW_TO_GAME;
		handler.sendMessage(msg);

	}
	
	//游戏画面: 引擎的view, 上面盖一层加载图
	public void initView(){
		FrameLayout frame = new FrameLayout(this);
		mGLView = new Cocos2dxGLSurfaceView(this);
		frame.addView(mGLView);
		loadView = new ImageView(this);
		loadView.setImageResource(R.drawable.loading);
		loadView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts hidden; toReloadView and disReloadView switch it on and off over the running GL
		// view.
		loadView.setVisibility(View.INVISIBLE);
		frame.addView(loadView);
		// The image is added after the GL view, so the FrameLayout draws it on top.
		setContentView(frame);
	}
	
	/**
	 * Requires initView to have run. The dialog is created only when none exists, so repeated
	 * calls still show a single dialog, and Back can dismiss it.
	 */
	public void toReloadView(){
		loadView.setVisibility(View.VISIBLE);
		if (dialog == null) {
			dialog = ProgressDialog.show(this, "", "Loading...");
			dialog.setCancelable(true);
		}
	}
	
	/**
	 * Stores only a true value, so the flag never returns to false through this method; the
	 * argument is returned unchanged.
	 */
	public static boolean setIsDownLoadNoticeFinish(boolean isfinish){
		
		if (isfinish) {
			isNoticeDownLoadFinish = isfinish;
		}
		return isfinish;
	}
	
    public static void recommend(){
    	Message msg = new Message();
		msg.what = RECOMMEND;
		handler.sendMessage(msg);
    }
    
    /**
     * Stores the request before posting, so gotosetToolBar sees the latest value. Every call also
     * triggers an anti-addiction query.
     */
    public static void setToolBarVisible(boolean visible){
    	isSetToolBarVisible = visible;
    	Message msg = new Message();
		msg.what = TOOLBAR_VISBSET;
		handler.sendMessage(msg);
    }
    
    public static boolean getToolBarVisible(){
    	return isToolBarVisible;
    }
    
	/**
	 * Falls back from the telephony device id to ANDROID_ID and then to the Wi-Fi MAC address,
	 * moving on whenever the value is empty or equals the zero string checked here. Any exception
	 * stops the chain and is logged, leaving deviceId at whatever it held at that point.
	 */
	private void getDeviceId_2() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				deviceId = telephonyManager.getDeviceId();
			} else {
				deviceId = "";
			}
			if (deviceId.length() == 0 || deviceId.equals("000000000000000")) {
				// 用ANDROID_ID来代替
				deviceId = Settings.Secure.getString(
						getContentResolver(), "android_id");
				if (deviceId.length() == 0 || deviceId.equals("000000000000000")) {
					// When the Wi-Fi manager is null, the ANDROID_ID value is kept.
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wifi != null) {
						WifiInfo info = wifi.getConnectionInfo();
						if (info != null) {
							deviceId = info.getMacAddress();
						} else {
							deviceId = "";
						}
					}
				}
			}
		} catch (Exception ex1) {
			Log.d("chuhan", "getDeviceId Exception" + ex1.getMessage());
		}
	}
	
	
	/**
	 * Requires a dialog from toReloadView. Clearing the field lets the next toReloadView create a
	 * fresh one.
	 */
	public void disReloadView(){
		loadView.setVisibility(View.INVISIBLE);
		dialog.dismiss();
		dialog = null;
	}
	
    /**
     * Copies in chunks of up to 2048 bytes until read returns -1. Both streams are closed in
     * finally, on success and after an IOException.
     */
    public static void writeToStream(InputStream in, OutputStream out) throws IOException
    {
             try {
                 byte[] buffer = new byte[2048];
                 int    buflen = in.read(buffer);
                 while(buflen != -1)     
                 {
                     out.write(buffer, 0, buflen);
                     buflen = in.read(buffer);
                 }
             } finally {
                 in.close();
                 out.close();
             }
    }
    
	/**
	 * Returns false for null, for a missing path, or on any exception while checking. It returns
	 * true when anything exists at the path, a directory included.
	 */
	public static boolean isFileExit(String pathName) {

		if (null != pathName) {
			try {
				File file = new File(pathName);
				if (!file.exists()) {
					Log.d("chuhan", "isFile not exists" + pathName);
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public void loadOverBeginGame() {
		try {
			SharedPreferences sp = getInstance().getSharedPreferences(
					packageName, MODE_PRIVATE);
			// Version code stored after the last copy; it is 0 before any copy has been made.
			int versionCode = sp.getInt("gameversioncode", 0);
			int cuversionCode = getVersionCode(getInstance());
			// Copies the bundled library into the app files directory when it is missing,
			// otherwise only when the stored code is older. Example: stored 3 with installed 4
			// recopies and stores 4, while stored 4 keeps the existing file.
			if (!isFileExit("/data/data/" + packageName + "/files/libgame.so")) {
				writeToStream(this.getAssets().open("libgame.so"),this.openFileOutput("libgame.so", Context.MODE_PRIVATE));
				Log.i("chuhan", "6");
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("gameversioncode", cuversionCode);
				editor.commit();
			} else {
				if (versionCode < cuversionCode) {
					writeToStream(this.getAssets().open("libgame.so"),this.openFileOutput("libgame.so", Context.MODE_PRIVATE));
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("gameversioncode", cuversionCode);
					editor.commit();
				}
			}
			// Loads by absolute path from the files directory, so the file copied there is the one
			// that runs.
			System.load("/data/data/" + packageName + "/files/libgame.so");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace(); 
			// Falls back to the library packaged in the APK. If that also fails, a retry dialog
			// asks the update manager to reload resources, and the method returns before isLoadEnd
			// and initView.
			if(!loadingLibSo()){
				new AlertDialog.Builder(this).setTitle("有必要资源没有下载，无法启动游戏").setIcon(android.R.drawable.ic_dialog_info)
					    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int which) {
									dialog.dismiss();
									mUpdateManager.reloadForceSource();
								}
							})
							.show();	
				return;
			}
		}
		// Reached only after one of the two loads has succeeded, so the GL view is built only once
		// native code is present.
		isLoadEnd = true;
		initView();
		mUpdateManager.downLoadFileNoticeFile();
	}
	
	/**
	 * Loads the library by short name from the app's native library directory, and returns false
	 * instead of throwing.
	 */
	public boolean loadingLibSo() {
		try {
			System.loadLibrary("game");  
		} catch (Exception | UnsatisfiedLinkError e) {
			return false;
		}
		Log.d("chuhan", "加载lib包里面的库");
		return true;
	}
	
	public void ExitGame( ){
		finish();
	}

	public static jiuzhoudiguosamll getInstance(){
        return Instance;
    }
	
	/**
	 * Informational dialog whose OK button only closes it.
	 */
	public void showDialog(String str){
			new AlertDialog.Builder(this)
				.setTitle(str)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
			}).show();
	}
	
    /**
     * These are bound to the loaded game library; calling one before a load has succeeded throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeRequestChecktoken1(String userID,String channal);
    
    private static native void nativeDisConnectServer();
    
    private static native void nativeDisDialog();
    
    private static native void nativeSetInputString(String str);
    
  //用于接收登录接口回调，并完成登录相关后续操作
   	private IDispatcherCallback mLoginCallback = new IDispatcherCallback(){
   		@Override
   		public void onFinished(String data) {
   			Log.d("chuhan", "mLoginCallback, data is " + data);

   			// Null when login failed or returned no code, and nothing further happens then.
   			final String acode = parseAuthorizationCode(data);
   			if (acode == null) return;

   			//用授权码向服务器获取用户信息
			ExecutorService exec = Executors.newFixedThreadPool(2);
			// The lookup runs off the main thread on a pool created for each callback. Calling
			// shutdown after execute lets the queued task finish and then frees the pool. The
			// signature is the MD5 of the code, an ampersand and AppKey; for code abc that is the
			// hash of abc& followed by the key.
			Runnable runnable = new Runnable() {
                public void run() {
					HttpRequest.getUserIDFromSDKServer(acode,"",MD5(acode+"&"+HttpRequest.AppKey));
                }
			};
			exec.execute(runnable);
			exec.shutdown();
   		}
   	};
   	
	//用于接收账号切换回调，并完成账号切换相关后续操作
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d("chuhan", "mAccountSwitchCallback, data is " + data);
            // Uses the login parser, so the switch result goes through the same code check and
            // signed lookup.
            final String sid = parseAuthorizationCode(data);
            if (sid == null) return;
            ExecutorService exec = Executors.newFixedThreadPool(2);
            Runnable runnable = new Runnable() {
                public void run() {
            HttpRequest.getUserIDFromSDKServer(sid,"",MD5(sid+"&"+HttpRequest.AppKey));
                }
            };
            exec.execute(runnable);
            exec.shutdown();
		}
	};
	
    //用于接收支付接口回调，并完成支付后续流程相关操作
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d("chuhan", "mPayCallback, data is " + data);
						
			// Error codes -2 to 1 show the SDK's error_msg as a toast, and any other code is
			// ignored. A missing error_code or error_msg throws JSONException, which is only
			// logged.
			try {
				JSONObject jsonRes = new JSONObject(data);
				switch (jsonRes.getInt("error_code")) {
				case -2:
				case -1:
				case 0:
				case 1:
				{
					String errorMsg = jsonRes.getString("error_msg");
					Toast.makeText(jiuzhoudiguosamll.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	};	
	
	//用于接受实名注册回调
	private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d("chuhan", "mRealNameRegisterCallback, data is " + data);
		}
	};
	
	/**
	 * Set by doGameKillProcessExit; onDestroy kills the process only when it is true.
	 */
	private boolean mShouldGameKillProcessExit = false;
	
	//用于接收退出回调，并完成退出相关后续操作
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d("chuhan", "mQuitCallback, data is " + data);
			try {
				JSONObject json = new JSONObject(data);
				
				// Defaults to -1 when absent, and -1 also leads to the exit path below.
				int which = json.optInt("which", -1);
				
				String label = json.optString("label");
				
				Toast.makeText(jiuzhoudiguosamll.this, "按钮标识：" + which +"，按钮描述:" + label, Toast.LENGTH_LONG).show();
				
				// Button 0 keeps the game running. Any other value, the -1 default included,
				// disconnects and exits.
				switch (which) {
				case 0:
				{
				}
					break;
				default:
					doGameKillProcessExit();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Polling state kept on the single quit callback object; it is never reset, so it
		// accumulates across quit attempts.
		private boolean mHaveShowedChooser = false;
		private int mTestIfTopChooserCount = 0;
		
		// Re-posts itself every 200 ms through handler until canDoGameKillProcessExit allows the
		// exit.
		private Runnable mTestIfTopChooser = new Runnable() {
			@Override
			public void run() {
				if (canDoGameKillProcessExit()) {
					doGameKillProcessExit();
				}
				else {
					handler.postDelayed(mTestIfTopChooser, 200);
				}
			}
		};
		
		// Returns true after more than two checks with no chooser seen, or once a chooser that was
		// seen is no longer on top. With no chooser, checks one to three return false and raise
		// the count to 3; the fourth sees 3 > 2 and returns true.
		private boolean canDoGameKillProcessExit() {
			boolean result = true;
			
			String topPkgName = "";
			
			ActivityManager am = (ActivityManager) jiuzhoudiguosamll.this.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks only for the top task; the package of its top activity decides whether a
			// chooser is showing.
			List<ActivityManager.RunningTaskInfo> lstTasks = am.getRunningTasks(1);
			if (lstTasks != null) {
				ActivityManager.RunningTaskInfo raInfo = lstTasks.get(0);
				if (raInfo != null) {
					ComponentName cnTop = raInfo.topActivity;
					if (cnTop != null) {
						topPkgName = cnTop.getPackageName();
					}
				}
			}
			
			Log.d("chuhan", "topPkgName = " + topPkgName);
			
			// the system chooser belongs to the "android" package
			boolean isCurrTopChooser = "android".equals(topPkgName);
			
			Log.d("chuhan", "isCurrTopChooser = " + isCurrTopChooser);
			
			if (isCurrTopChooser) {
				mHaveShowedChooser = true;
			}
			
			{
				// after more than two checks without a chooser, allow the exit
				if (mTestIfTopChooserCount > 2 && !mHaveShowedChooser) {
					result = true;
					return result;
				}
			}
			
			mTestIfTopChooserCount++;
			
			Log.d("chuhan", "mTestIfTopChooserCount = " + mTestIfTopChooserCount);
			Log.d("chuhan", "mHasShowChooser = " + mHaveShowedChooser);
			
			if (mHaveShowedChooser && !isCurrTopChooser) {
				// chooser was shown and is gone now: exit may proceed
			}
			else {
				// chooser not shown yet or still on top: test again later
				result = false;
			}
			
			return result;
		}
		
		// Disconnects native code first, then finishes. finish only schedules destruction, so the
		// flag set after it is already true when onDestroy checks it.
		private void doGameKillProcessExit() {
			Log.d("chuhan", "doGameKillProcessExit");
			
			// disconnect from the server before exiting
			nativeDisConnectServer();
			
			// onDestroy kills the process once this flag is set
			jiuzhoudiguosamll.this.finish();
			mShouldGameKillProcessExit = true;
		}
		
	};
	
	//用于接受绑定手机号回调
	private IDispatcherCallback mBindPhoneNumCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d("chuhan", "mBindPhoneNumCallback, data is " + data);
		}
	};
	
	/*
	 * 封装调用SDK登录功能的所有参数
	 */
	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//是否使用透明背景
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		//登陆返回方式：授权码
		bundle.putString("response_type", "code");
		//调用功能码：1登陆
		bundle.putInt("function_code", 1);

		// Every SDK screen here uses the same ContainerActivity, and the function_code extra
		// selects what it does.
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
		
	}
	
	// 360账号切换接口
	private Intent getSwitchAccountIntent(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//是否使用透明背景
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		
		bundle.putString("response_type", "code");
		//调用功能码：14账号切换
		bundle.putInt("function_code", 14);

		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
		
	}
	
	/*
	 * 封装调用SDK支付功能的所有参数
	 */
	protected Intent getPayIntent(boolean isLandScape, boolean isFixed){
		
		Bundle bundle = new Bundle();
		
		QihooPayInfo payInfo = getQihooPayInfo(isFixed);
					
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		
		bundle.putString("access_token", payInfo.getAccessToken());
		bundle.putString("qihoo_user_id", payInfo.getQihooUserId());
		bundle.putString("amount", payInfo.getMoneyAmount());
		bundle.putString("rate", payInfo.getExchangeRate());
		bundle.putString("product_name", payInfo.getProductName());
		bundle.putString("product_id", payInfo.getProductId());
		bundle.putString("notify_uri", payInfo.getNotifyUri());
		bundle.putString("app_name", payInfo.getAppName());
		bundle.putString("app_user_name", payInfo.getAppUserName());
		bundle.putString("app_user_id", payInfo.getAppUserId());
		bundle.putString("app_ext_1", payInfo.getAppExt1());
		bundle.putString("app_ext_2", payInfo.getAppExt2());
		bundle.putString("app_order_id", payInfo.getAppOrderId());
		
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
				
		return intent;
	}
	
	protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
		QihooPayInfo payInfo = new QihooPayInfo();
		
		payInfo.setAccessToken(token_SDK);
		payInfo.setQihooUserId(userID_SDK);
		
		// Example: 6 gems give amount 600 and product id 6. gemNum holds the last value passed to
		// tocharge(int), or 0.
		payInfo.setMoneyAmount(""+gemNum*100);
		payInfo.setExchangeRate("10");
		payInfo.setProductName("元宝");
		payInfo.setProductId(gemNum+"");
		
		payInfo.setAppName("楚汉君王传");
		payInfo.setNotifyUri("http://pay.example/index.php/Game/payCallback");
		payInfo.setAppUserName("玩家");
		
		// Empty until uldlogin has been called.
		payInfo.setAppUserId(name);
		payInfo.setAppExt1(serverID+""); //服务器id
		
		return payInfo;
	}
	
	/*
	 * 封装调用SDK退出的所有参数
	 */
	private Intent getQuitIntent(boolean isLandScape) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//调用功能码：9退出
		bundle.putInt("function_code", 9);
			
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
			
	}
	
	//360实名注册接口
	private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//是否使用透明背景
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("qihoo_user_id", qihooUserId);
		
		//调用功能码：10实名注册
		bundle.putInt("function_code", 10);

		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
		
	}
	
	//360绑定手机号接口
	private Intent getBindPhoneNumIntent(boolean isLandScape) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//调用功能码：21绑定手机号
		bundle.putInt("function_code", 21);
			
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
			
	}
	
	//360平台设置接口
	private Intent getSettingIntent(boolean isLandScape) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//调用功能码：20平台setting
		bundle.putInt("function_code", 20);
			
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
			
	}
	
	//360bbs发帖接口
	private Intent getBBSPostIntent(boolean isLandScape) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//截图路径（PNG）
		bundle.putString("snap_path", Environment.getExternalStorageDirectory() + "/DCIM/screenshot/20130621152522.png");
		//调用功能码：23发帖
		bundle.putInt("function_code", 23);
			
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
			
	}
	
	/*
	 * 实现SDK登录所需的封装参数解析
	 */
	private String parseAuthorizationCode(String data){
		
		// Returns data.code only when errno is 0. Empty input, a non-zero errno or a missing key
		// gives null, because the JSONException is caught.
		String authorizationCode = null;
		
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonRes = new JSONObject(data);
				int  errorCode = jsonRes.getInt("errno");
				
				if (errorCode == 0)
				{
					//parse content json
					JSONObject content = jsonRes.getJSONObject("data");
					if (null != content)
					{
						authorizationCode = content.getString("code");
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Logs only whether a code was found, not the code itself.
		Log.d("chuhan","parseAuthorizationCode found="+(authorizationCode != null));
		return authorizationCode;
	}
	
	//实现SDK调用支付功能
	protected void doSdkPay(boolean isLandScape,boolean isFixed, boolean isBgTransparent) {
		//组装接口参数
		Intent intent = getPayIntent(isLandScape, isFixed);
		// Extras added after putExtras merge into the same bundle, so the intent carries
		// function_code 2 alongside the payment fields.
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", isBgTransparent);
		//调用SDK支付接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, mPayCallback);
	}
	
	//游戏防沉迷查询
	protected void doSdkAntiAddictionQuery(String qihooUserId, String accessToken) {
		// Runs with the id and token passed in; from the handler these are the stored login
		// values, so they are empty before login.
		Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
		Matrix.execute(jiuzhoudiguosamll.this, intent, new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
				
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonRes = new JSONObject(data);
						int errorCode = jsonRes.getInt("error_code");
						
						if (errorCode == 0) {
							//解析content中的ret
							JSONObject content = jsonRes.getJSONObject("content");
							JSONArray retArray = content.getJSONArray("ret");
							
							Log.d("chuhan", "ret data = " + retArray);
							
							// Only the first entry of ret is read, and an empty array throws
							// JSONException, which is logged. Status values other than 0 and 1
							// show nothing.
							int status = retArray.getJSONObject(0).getInt("status");
							
							Log.d("chuhan", "status = " + status);
							
							//status=0：未实名验证，status=1：未成年
							if (status == 0) {
								showDialog("检查到您未进行实名注册，请尽快进行实名注册");
							}else if(status == 1){
								//防沉迷
								showDialog("检查到您未成年，请合理安排游戏时间");
							}
						}else {
							// A non-zero error_code shows the SDK's error_msg; if that key is
							// missing, the exception is only logged.
							Toast.makeText(jiuzhoudiguosamll.this, jsonRes.getString("error_msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	/*
	 * 封装调用SDK防沉迷功能的所有参数
	 */
	private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
		Bundle bundle = new Bundle();
		//Access Token：登录后获取的token
		bundle.putString("access_token", accessToken);
		//Qihoo user id：登录后获取的id
		bundle.putString("qihoo_user_id", qihooUserId);
		//调用功能码：11查询用户防沉迷信息
		bundle.putInt("function_code", 11);
		Intent intent = new Intent(jiuzhoudiguosamll.this, ContainerActivity.class);
		intent.putExtras(bundle);
		
		return intent;
	}
	
	/*
	 * 封装调用SDK论坛功能的所有参数
	 */
	private Intent getBBSIntent(boolean isLandScape) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//调用功能码：8论坛
		bundle.putInt("function_code", 8);
			
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
			
	}
	
	//360客服接口
	private Intent getCustomerServiceIntent(boolean isLandScape) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		
		//是否使用横屏
		bundle.putBoolean("screen_orientation", isLandScape);
		//调用功能码：24客服
		bundle.putInt("function_code", 24);
			
		intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
			
	}
	
	//实现SDK调用游戏自检功能
	protected void doSdkSelfCheck() {
		//组装接口参数
		Intent intent = getSelfCheckIntent();
		//调用SDK接口
		Matrix.execute(jiuzhoudiguosamll.this, intent, new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);
				
				try {
					JSONObject result = new JSONObject(data);
					// optString returns an empty string when error_msg is absent, so the toast can
					// be blank.
					Toast.makeText(jiuzhoudiguosamll.this, result.optString("error_msg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	/*
	 * 封装调用SDK游戏自检功能的所有参数
	 */
	private Intent getSelfCheckIntent() {
		Bundle bundle = new Bundle();
		//调用功能码：12游戏自检
		bundle.putInt("function_code", 12);
		
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		
		return intent;
	}
	
	//实现SDK调用产品信息查询功能
	protected void doSdkProInfoQuery() {
		//组装接口参数
		Intent intent = getProInfoQueryIntent();
		//调用SDK接口
		Matrix.execute(jiuzhoudiguosamll.this, intent, new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);
				
				try {
					JSONObject result = new JSONObject(data);
					int errCode = result.optInt("error_code");
					if (errCode == 0) {
						String verName = null;
						int verCode = 0;
						
						JSONObject content = result.optJSONObject("content");
						if (content != null) {
							verName = content.optString("ver_name");
							// A missing ver_code defaults to 0. Without a content object, verName
							// stays null and is shown as null.
							verCode = content.optInt("ver_code", 0);
						}
						Toast.makeText(jiuzhoudiguosamll.this, "version name: "+ verName + ", " + "version code: " + verCode, Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(jiuzhoudiguosamll.this, result.optString("error_msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	/*
	 * 封装调用SDK产品信息查询功能的所有参数
	 */
	private Intent getProInfoQueryIntent() {
		Bundle bundle = new Bundle();
		//调用功能码：13产品信息查询
		bundle.putInt("function_code", 13);
		
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		
		return intent;
	}
	
	//实现SDK调用退出功能
	protected void doSdkQuit(boolean isLandScape) {
		//组装接口参数
		Intent intent = getQuitIntent(isLandScape);
		//调用SDK接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, mQuitCallback);
	}
	
	//实现SDK调用论坛功能
	protected void doSdkBBS(boolean isLandScape) {
		//组装接口参数
		Intent intent = getBBSIntent(isLandScape);
		//调用SDK接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, null);
	}
	
	//实现SDK调用客服功能
	protected void doSdkCustomerService(boolean isLandScape) {
		//组装接口参数
		Intent intent = getCustomerServiceIntent(isLandScape);
		//调用SDK接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, null);
	}
	
	/**
	 * 进行SDK实名注册
	 * 
	 * @param qihooUserId	用户id
	 */
	protected void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
		//组装接口参数
		Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);
		//调用SDK接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, mRealNameRegisterCallback);
	}
	
	/**
	 * 实现SDK360手机绑定
	 */
	protected void doSdkBindPhoneNum(boolean isLandScape) {
		//组装接口参数
		Intent intent = getBindPhoneNumIntent(isLandScape);
		//调用SDK接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, mBindPhoneNumCallback);
	}
	
	//实现SDK调用BBS截图发帖功能
	protected void doSdkBBSPost(boolean isLandScape) {
		//组装接口参数
		Intent intent = getBBSPostIntent(isLandScape);
		//调用SDK接口
		Matrix.invokeActivity(jiuzhoudiguosamll.this, intent, null);
	}
	
	//实现SDK调用平台设置功能
	protected void doSdkSettings(boolean isLandScape) {
		//组装接口参数
		Intent intent = getSettingIntent(isLandScape);
		//调用SDK接口
		Matrix.execute(jiuzhoudiguosamll.this, intent, new IDispatcherCallback() {
			
			// The settings result is ignored; gotosetToolBar marks the toolbar visible without
			// waiting for it.
			@Override
			public void onFinished(String data) {
			}
		});
	}
	
	
}
