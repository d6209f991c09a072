/*
 * Hosts a game inside an Android activity: it starts the BELSANO SDK, and when init succeeds it
 * loads a signed launch URL into a hidden bridge WebView. That page drives login and then, through
 * the belsanoLoadUrl handler, asks for the Laya engine to replace the screen with the game view.
 * SDK results come back through one NBResult switch. Login answers go to the page through the
 * stored bridge callback, while pay, bind-phone and logout answers go to the engine through
 * ExportJavaFunction. Lifecycle overrides forward to the SDK and, once isLoad is set, to the
 * engine plugin, while a touch-driven main-looper timer dims the window after a minute without
 * touches.
 */
package com.belsano.cmh5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gzsll.jsbridge.WVJBWebView;
import com.gzyouai.fengniao.sdk.framework.PoolHelper;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;
import com.valtarel.cs.aj.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.config.config;

import org.json.JSONObject;

public class NBMainActivity extends Activity {

	/**
	 * Request code that the network dialog passes to startActivityForResult; onActivityResult
	 * matches it to rerun the update check when the user returns from settings.
	 */
	public final static int AR_CHECK_UPDATE = 1;
	
	private static final String TAG = "laya";
	private IPlugin mPlugin = null;
	private IPluginRuntimeProxy mProxy = null;
	/**
	 * isLoad is set only by initEngine; until then mPlugin is null, so the pause, resume and
	 * destroy handlers check it before touching the engine.
	 */
	boolean isLoad = false;
	boolean isExit = true;
	/**
	 * isPause pairs onPause with onResume so the resume script runs only after a pause script did.
	 */
	boolean isPause = false;
	
	private Activity mContext;
	private LinearLayout ll;
	private WVJBWebView webView;
	
	/**
	 * Bridge callback of the latest belsanoLogin request; the SDK's login results 200 and 201
	 * answer through it.
	 */
	private WVJBWebView.WVJBResponseCallback mLoginCallback;
	private String UID;
	/**
	 * PFID is set by a successful SDK init and sent back to the page with each login success; UID
	 * holds the last logged-in user.
	 */
	private String PFID;
	private boolean isLogin = false;
	
	/**
	 * maxLight keeps the brightness read at startup and is restored on every touch; currentLight
	 * holds the last level passed to setLightness, which dispatchTouchEvent compares with 1 to
	 * detect the dimmed state.
	 */
	private float maxLight = 0;
	private long delayTime = 60 * 1000; // 多少毫秒后再屏休，毫秒为单位
	private float currentLight;
	private Handler lightHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		//无操作时降低屏幕亮度
		lightHandler = new Handler(Looper.getMainLooper());
		// Read before any setLightness call, so it is the window's own starting brightness.
		maxLight = getLightness();
		
		// initView must run before initSDK, because the init-success result loads a URL into the
		// webView that initView creates.
		initView();
		initSDK();
	}

	private void initSDK() {
		// The SDK reports every outcome through this one callback by numeric code; codes not
		// listed fall to default and are ignored.
		BELSANO.getInstance().init(this, new NBResult() {
			@SuppressLint("NewApi")
			@Override
			public void onResult(int nbResultCode, Map<String, String> result) {
				switch (nbResultCode) {
				case 100: {
					Log.e("BELSANO", "初始化成功：pfid=" + result.get("pfid"));
					PFID = result.get("pfid");
					
					String params = "";
					// The query is built in the order game_id, pfid, plat, debug, time, and the
					// HMAC of exactly that string is appended as sign; micro_client and roh5params
					// are added after signing and are not covered by it. For example, with game_id
					// 7 the signed text starts game_id=7&pfid=..., and time is in Unix seconds.
					try {
						ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
						Bundle bundle = ai.metaData; 
						params +=   "game_id=" + bundle.getInt("NB_GAME_ID");
						params +=   "&pfid=" + PFID;					
						params +=   "&plat=android";
						params += 	"&debug=" + (bundle.getBoolean("NB_DEBUG") ? "1" : "0");
						params += 	"&time=" + System.currentTimeMillis() / 1000;
						params += 	"&sign=" + HmacMd5(params, bundle.getString("NB_GAME_KEY"));
						params += 	"&micro_client=layabox";
						
						String roh5params = PoolHelper.getPlatformInfo(mContext);
						// roh5params is URL-encoded as UTF-8 so its own & and = characters do not
						// split the outer query.
						params += 	"&roh5params=" + URLEncoder.encode(roh5params,"utf-8");

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The page loads into the hidden WebView and later drives login and the engine
					// start through the handlers registered in registerHandler.
					webView.loadUrl("https://sdkv3.example/h5/go?" + params);
					break;
				}
				case 101: {
					Log.e("BELSANO", "初始化失败");
					Toast.makeText(mContext, "SDK初始化失败，请重启游戏！", Toast.LENGTH_LONG).show();
					break;
				}
				case 200: {
					Log.e("BELSANO", "登录成功:uid=" + result.get("pfUid"));
					isLogin = true;	
					UID = result.get("pfUid");
					// The success answer carries uid, token and the PFID saved at init, so the
					// page gets both ids in one object.
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "success");
						resp.put("uid", UID);
						resp.put("token", result.get("pfToken"));
						resp.put("pfid", PFID);
						// If the page never sent belsanoLogin, mLoginCallback is null and the
						// exception is caught here, so no answer reaches the page.
						mLoginCallback.callback(resp);	
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 201: {
					Log.e("BELSANO", "登录失败");
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "failed");
						mLoginCallback.callback(resp);	
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 300: {
					Log.e("BELSANO", "支付成功："+result.toString());
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "success");
						resp.put("cpOrderId", result.get("cpOrderId"));
						// Pay results go to the engine, not the WebView page: the callback is
						// addressed by this class and the name belsanoPay, the static method that
						// started the payment.
						ExportJavaFunction.CallBackToJS(NBMainActivity.class, "belsanoPay", resp);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 301: {
					Log.e("BELSANO", "支付失败:"+result.toString());
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "failed");
						resp.put("cpOrderId", result.get("cpOrderId"));
						ExportJavaFunction.CallBackToJS(NBMainActivity.class, "belsanoPay", resp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 307: {
					Log.e("BELSANO", "绑定手机成功");
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "success");
						// Addressed by the name of the static belsanoBindPhone method that started
						// the binding.
						ExportJavaFunction.CallBackToJS(NBMainActivity.class, "belsanoBindPhone", resp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 400: {
					Log.e("BELSANO", "注销成功");
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "success");
						resp.put("uid", result.get("pfUid"));
						resp.put("token", result.get("pfToken"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both 400 and 401 answer the belsanoLogout entry with the same uid and token
					// fields and differ only in result.
					ExportJavaFunction.CallBackToJS(NBMainActivity.class, "belsanoLogout", resp);
					break;
				}
				case 401: {
					Log.e("BELSANO", "注销失败");
					JSONObject resp = new JSONObject();
					try {
						resp.put("result", "failed");
						resp.put("uid", result.get("pfUid"));
						resp.put("token", result.get("pfToken"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ExportJavaFunction.CallBackToJS(NBMainActivity.class, "belsanoLogout", resp);
					break;
				}
				case 500:
				{
					Log.e("BELSANO", "退出游戏");
					Map<String,String> info = new HashMap<String,String>();
					// The exit is reported to the SDK with an empty map before the activity
					// finishes; System.exit then ends the process.
					BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.EXIT_GAME, info);
					mContext.finish();
					System.exit(0);
					break;
				}
				default: break;
				}
			}
		});
	}
	
	private void initView() {
		// The layout shows the init_icon drawable as a splash while the WebView inside it stays
		// GONE, so the page serves only as a hidden bridge.
		ll = new LinearLayout(getApplicationContext());
		ll.setOrientation(LinearLayout.VERTICAL);
	
		ll.setBackgroundResource(R.drawable.init_icon);
		setContentView(ll);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		webView = new WVJBWebView(getApplicationContext());
		webView.setLayoutParams(params);
		webView.getSettings().setDomStorageEnabled(true); //开启DOM Storage
		webView.setWebChromeClient(new WebChromeClient() {
			// Page console output goes to logcat under the laya tag; returning true marks each
			// message as handled.
			@Override public boolean onConsoleMessage(ConsoleMessage cm) { Log.d(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId() ); return true; }});
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "shouldOverrideUrlLoading:"+url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				// The bridge signals by loading https resources whose URL contains a marker:
				// __bridge_loaded__ makes the view inject its script, and __wvjb_queue_message__
				// makes it pull queued messages from the page.
				if(url.startsWith("https")){
					Log.e(TAG, "onLoadResource:" + url);
					if(url.indexOf("__bridge_loaded__")>0){
						webView.injectJavascriptFile();
					}else if(url.indexOf("__wvjb_queue_message__")>0){
						webView.flushMessageQueue();
					}
				}				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.setVisibility(View.GONE);
		ll.addView(webView);
		
		
		/**
		 * 下面的 Handlers 都是提供给 H5 调用的，即 h5 可以通过这些 Handler 触发 java 代码，来请求客户端 的 service
		 * 也可通过Handler 返回结果给h5
		 */
		registerHandler();
	}

	private void registerHandler(){
		
		// The page calls this with {url} to start the game; a missing url reads as empty through
		// optString, is only logged, and the callback is never answered.
		webView.registerHandler("belsanoLoadUrl", new WVJBWebView.WVJBHandler() {
			@Override
			public void request(Object data,final WVJBWebView.WVJBResponseCallback callback){
				final String url = ((JSONObject) data).optString("url");
				if(url.equals("")){
					Log.e("NB", "URL配置为空");
				}else{
					// initEngine replaces the content view, so it is posted to the UI thread.
					NBMainActivity.this.runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							initEngine(url);
						}
					});
				}
			}
		});
		
		webView.registerHandler("belsanoLogin", new WVJBWebView.WVJBHandler() {
			
			@Override
			public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
				// Only the latest belsanoLogin request gets the login result. An earlier callback
				// that has not been answered is dropped.
				mLoginCallback = callback;
				// The SDK login UI is started on the UI thread; its result arrives as code 200 or
				// 201 in the initSDK callback.
				NBMainActivity.this.runOnUiThread(new Runnable() {
										
					@Override
					public void run() {						
						BELSANO.getInstance().login();
					}
				});
			}
		});
	}
	
	/**
	 * Static entry points reach the SDK without the activity instance; their results come back as
	 * codes 400/401 and 307 through ExportJavaFunction.
	 */
	public static void belsanoLogout(){
		BELSANO.getInstance().logout();
	}
	
	public static void belsanoBindPhone(){
		BELSANO.getInstance().bindPhone();
	}
	
	/**
	 * The type field picks the submit type, and only the fields that type uses are copied;
	 * enter-game sends an empty map, and an unknown type or a null object sends nothing. Missing
	 * fields become empty strings through optString.
	 */
	public static void belsanoSubmitServerAndRole(JSONObject data){
		if(data != null){
			Log.e(TAG, "belsanoSubmitServerAndRole:"+data.toString());
			String type = data.optString("type");
			String serverId = data.optString("serverId");
			String serverName = data.optString("serverName");
			String cpUid = data.optString("cpUid");
			String roleId = data.optString("roleId");
			String roleLevel = data.optString("roleLevel");
			String roleCreateTime = data.optString("roleCreateTime");
			String roleName = data.optString("roleName");
			
			Map<String,String> info = new HashMap<String,String>();
			
			if(type.equals("select-server")){
				info.put("serverId", serverId);
				info.put("serverName", serverName);
				info.put("cpUid", cpUid);
				BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.SELECT_SERVER, info);
			}else if(type.equals("create-role")){
				info.put("roleId", roleId);
				info.put("roleName", roleName);
				info.put("roleLevel", roleLevel);
				info.put("roleCreateTime", roleCreateTime);
				info.put("cpUid", cpUid);
				BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, info);
			}else if(type.equals("select-role")){
				info.put("roleId", roleId);
				info.put("roleName", roleName);
				info.put("roleLevel", roleLevel);
				info.put("roleCreateTime", roleCreateTime);
				info.put("cpUid", cpUid);
				BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.SELECT_ROLE, info);
			}else if(type.equals("enter-game")){
				BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, info);
			}else if(type.equals("role-levelup")){
				info.put("roleId", roleId);
				info.put("roleLevel", roleLevel);
				BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ROLE_LEVELUP, info);
			}
		}
	}
	
	/**
	 * Copies the order fields into NBPayInfo, where numeric fields that are missing or unparsable
	 * become 0 through optInt; the outcome arrives later as code 300 or 301.
	 */
	public static void belsanoPay(JSONObject json){
		if(json != null){
			Log.e(TAG, "belsanoPay:"+json.toString());
			NBPayInfo payInfo = new NBPayInfo();
			payInfo.setCpOrderId(json.optString("cpOrderId"));
			payInfo.setGoodsId(json.optString("goodsId"));
			payInfo.setGoodsName(json.optString("goodsName"));
			payInfo.setGoodsDesc(json.optString("goodsDesc"));
			payInfo.setUnitName(json.optString("unitName"));
			payInfo.setGoodsNum(json.optInt("goodsNum"));
			payInfo.setGoinNum(json.optInt("coinNum"));
			payInfo.setOrderAmount(json.optInt("orderAmount"));
			payInfo.setCpExtra(json.optString("cpExtra"));
			BELSANO.getInstance().pay(payInfo);
		}
	}
	
	
	/**
	 * 初始化laya引擎
	 */
	public void initEngine(String url){
		// Each call creates a new proxy and engine; the game URL is set as an option before
		// game_plugin_init, and the engine's view then replaces the splash layout and hidden
		// WebView as content.
		mProxy = new RuntimeProxy(this);
		mPlugin = new GameEngine(this);
		mPlugin.game_plugin_set_runtime_proxy(mProxy);
		mPlugin.game_plugin_set_option("localize", "false");
		mPlugin.game_plugin_set_option("gameUrl", url);
		mPlugin.game_plugin_init(3); // 3 代表url
		View gameView = (View)mPlugin.game_plugin_get_view();
		this.setContentView(gameView);
		// Set last, after the plugin exists, so lifecycle handlers forward to it only once it is
		// ready.
		isLoad = true;
	}
	
	//下面执行检测更新功能，先检测网络
	/**
	 * 检测网络是否打开...
	 * @param context
	 * @return 
	 */
	public boolean isOpenNetwork(Context context){
		// When the engine config disables the network check, this reports online without asking
		// the system.
		if(!config.GetInstance().m_bCheckNetwork){
			return true;
		}
		ConnectivityManager connManager =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online means an active network exists that is both available and connected; no active
		// network gives false.
		if(connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable()
		&& connManager.getActiveNetworkInfo().isConnected()) {  
			return true;      
		}         
		return false;    
	}
	
	/**
	 * 网络如果没打开，就显示配置网络。。。
	 * @param context
	 * @param p_nType
	 */
	public void settingNetwork(final Context context, final int p_nType) { 
		AlertDialog.Builder pBuilder = new AlertDialog.Builder(context);
		pBuilder.setTitle("连接失败，请检查网络或与开发商联系")
			.setMessage("是否对网络进行设置?");
		
		pBuilder.setPositiveButton("是", new DialogInterface.OnClickListener()     {         
		@Override         
		public void onClick(DialogInterface p_pDialog, int which) {             
				try {
					Intent intent = null;
					String sdkVersion = Build.VERSION.SDK;
					// Up to Gingerbread MR1 (SDK 10) the settings screen is opened by explicit
					// component, and after that by the wireless settings action.
					if (Integer.valueOf(sdkVersion) > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp =  new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(comp);  
						intent.setAction("android.intent.action.VIEW");
					}
					((Activity)context).startActivityForResult(intent, p_nType);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}     
		});     
		
		// The negative button closes the dialog and finishes the activity instead of retrying.
		pBuilder.setNegativeButton("否", new DialogInterface.OnClickListener()     {  
 
			@Override         
			public void onClick(DialogInterface dialog, int which) {
				//退出程序          
				dialog.cancel();
				((Activity)context).finish();
			}
		});
		AlertDialog alertdlg = pBuilder.create();
		// Touches outside cannot dismiss the dialog, so the user must pick one of the two buttons.
		alertdlg.setCanceledOnTouchOutside(false);
		alertdlg.show();
	}
	
	/**
	 * 默认的检测更新
	 */
	public void checkApkUpdate(Context context, final ValueCallback<Integer> callback) {
		// Without a network the callback is not called; the settings dialog takes over and the
		// check resumes from onActivityResult.
		if (isOpenNetwork(context)) {
			// Any IsHandleUpdateAPK value other than "0" hands the check to AutoUpdateAPK, which
			// reports through callback; the default "0" reports 1 at once.
			if (!"0".equals(config.GetInstance()
					.getProperty("IsHandleUpdateAPK", "0"))) {
				Log.e("0", "==============Java流程 checkApkUpdate");
				new AutoUpdateAPK(context, new ValueCallback<Integer>() {

					@Override
					public void onReceiveValue(Integer integer) {
						Log.e("", ">>>>>>>>>>>>>>>>>>");
						callback.onReceiveValue(integer);
					}
				});
			} else {
				Log.e("0",
						"==============Java流程 checkApkUpdate 不许要自己管理update");
				callback.onReceiveValue(1);
			}
		} else {
			settingNetwork(context, AR_CHECK_UPDATE);
		}
	}
	
	/**
	 * 初始化config后检测更新
	 */
	public void checkApkUpdate(Context context) {
		// The engine config is loaded from assets before the check, because isOpenNetwork and the
		// update branch read it.
		InputStream inputStream = getClass().getResourceAsStream("/assets/config.ini");
		config.GetInstance().init(inputStream);
		
		checkApkUpdate(context, new ValueCallback<Integer>() {

			@Override
			public void onReceiveValue(Integer integer) {
				// 1 starts the engine with an empty URL; any other value finishes the activity.
				if (integer == 1) {
					initEngine("");
				} else {
					finish();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == AR_CHECK_UPDATE) {
			checkApkUpdate(this);
		}
		// Every result also goes to the SDK, including those for the update request code.
		BELSANO.getInstance().onActivityResult(requestCode, resultCode, intent);
	}
	@Override 
	protected void onPause() {
		super.onPause();
		if (isLoad) {
			mPlugin.game_plugin_onPause();
		}
		BELSANO.getInstance().onPause();
		// isLogin is set by a login success and stays set, so after sign-in every pause runs the
		// pause script and the next resume runs the resume script.
		if (isLogin) {
			isPause = true;
			// The script runs inside the Laya engine through ConchJNI.
			String js = "Hummingbird.WindowMgr.getInstance().onPause();";
			ConchJNI.RunJS(js);
		}
	}
	@Override 
	protected void onResume() {
		super.onResume();
		if (isLoad) {
			mPlugin.game_plugin_onResume();
		}
		BELSANO.getInstance().onResume();
		if (isLogin) {
			if (isPause) {
				String js = "Hummingbird.WindowMgr.getInstance().onResume();";
				ConchJNI.RunJS(js);
				isPause = false;
			}
		}
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		BELSANO.getInstance().onDestory();
		// The pending dim task is removed so the main-looper handler does not change the window
		// after destroy.
		stopSleepTask();
		if (isLoad) {
			mPlugin.game_plugin_onDestory();
		}
	}
	@Override 
	public void onStart() {
		super.onStart();
		BELSANO.getInstance().onStart();
	}
	@Override 
	public void onRestart() {
		super.onRestart();
		BELSANO.getInstance().onRestart();
	}
	@Override 
	public void onStop() {
		super.onStop();
		BELSANO.getInstance().onStop();
	}
	@Override 
	public void finish() {
		super.finish();
		// Also reached from the SDK exit code and the network dialog's negative button, so the SDK
		// is told of each of those finishes.
		BELSANO.getInstance().finish();
	}
	@Override 
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BELSANO.getInstance().onNewIntent(intent);
	}
	@Override 
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		BELSANO.getInstance().onAttachedToWindow();
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BELSANO.getInstance().onConfigurationChanged(newConfig);
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/** 
     * 使用 javax.crypto.Mac 实现 HmacMD5 加密 
     *  
     * @param mString 
     *            加密文本 
     * @param keyString 
     *            密钥 
     * @return 十六进制签名，出错时为 null
     */
    private String HmacMd5(String mString, String keyString) {
    	 
    	String sEncodedString = null;
    	try {
    		// Key bytes are UTF-8 and message bytes ASCII; any failure in init or doFinal leaves
    		// the result null.
    		SecretKeySpec key = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacMD5");  
   	        Mac mac = Mac.getInstance("HmacMD5");  
   	        mac.init(key);  
   	  
   	        byte[] bytes = mac.doFinal(mString.getBytes("ASCII"));  
   	  
   	        StringBuffer hash = new StringBuffer();  
   	        // Each byte is masked to 0..255 and written as two lowercase hex digits, padding
   	        // single digits with 0: byte 0x0A gives "0a" and byte -1 gives "ff". The 16 MD5 bytes
   	        // give 32 characters.
   	        for (int i = 0; i < bytes.length; i++) {  
   	            String hex = Integer.toHexString(0xFF & bytes[i]);  
   	            if (hex.length() == 1) {  
   	                hash.append('0');  
   	            }  
   	            hash.append(hex);  
   	        }  
   	        sEncodedString = hash.toString();  
		} catch (Exception e) {
			e.printStackTrace();
		}
 
        return sEncodedString;  
    } 
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While dimmed to level 1, a touch only restores brightness and returns false without
		// dispatching, so that first touch does not reach the views. Every touch restarts the
		// one-minute timer, and the timer first starts on the first touch.
		if (currentLight == 1) {
			startSleepTask();
			return false;
		}else{
			startSleepTask();
			return super.dispatchTouchEvent(ev);
		}
	}
	
	private float getLightness() {
		return getWindow().getAttributes().screenBrightness; // 获取window窗口亮度
	}
	
	private void setLightness(int light) {
		currentLight = light;
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		// The 0–255 level becomes the 0–1 fraction the window uses: level 1 gives 1/255, about
		// 0.004, the dimmest value set here.
		localLayoutParams.screenBrightness = (light / 255.0F);
		getWindow().setAttributes(localLayoutParams);
	}
	
	private void startSleepTask() {
		setLightness((int) maxLight);
		// The old task is removed before a new one is posted, so at most one dim task is pending
		// at a time.
		stopSleepTask();
		lightHandler.postDelayed(sleepWindowTask, delayTime);
	}
	
	private void stopSleepTask() {
		lightHandler.removeCallbacks(sleepWindowTask);
	}
	
	/**
	 * Runs on the main looper delayTime after the last touch and sets level 1, which
	 * dispatchTouchEvent recognises as dimmed.
	 */
	Runnable sleepWindowTask = new Runnable() {
		@Override
		public void run() {
			setLightness(1); // 无操作超时后将屏幕调到最暗
		}
	};
}
