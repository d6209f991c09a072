/*
 * Drives the launcher activity under Robolectric and checks what it shows, what URL it loads, how
 * it answers the page's bridge messages and the game's calls, and which lifecycle events it passes
 * on. Most checks read ShadowLog messages under the tags that BELSANO, GameEngine, ConchJNI and
 * ExportJavaFunction write, so they depend on those exact message formats. pageSends plays the
 * page's side of the bridge: it loads the queue marker, feeds a one-message queue to the fetch
 * callback and parses the answer evaluated back into the page.
 */
package com.belsano.cmh5;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belsano.main.BELSANO;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzyouai.fengniao.sdk.framework.PoolHelper;
import com.valtarel.cs.aj.R;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NBMainActivityTest {
	/**
	 * Passed to belsanoLoadUrl; the tests expect it back unchanged as the engine's gameUrl option.
	 */
	private static final String GAME_URL = "https://game.example/index.js";

	/** Launches the app as Android's launcher does, through the package's launch intent. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Reading the class from the launch intent ties these tests to whichever activity the
		// manifest marks as launcher.
		Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so it is on screen when
		// returned.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	private static NBMainActivity start() throws Exception {
		// The cast throws ClassCastException if the launcher is not NBMainActivity.
		return (NBMainActivity) launch().get();
	}

	private static View screen(Activity activity) {
		// The first child of the content view is the splash layout until the game starts, then the
		// engine's plain View.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WVJBWebView webView(Activity activity) {
		// Only valid while the splash is shown, because the WebView is taken as the splash's first
		// child.
		return (WVJBWebView) ((ViewGroup) screen(activity)).getChildAt(0);
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** Plays the page: it queues one message, loads the queue marker and hands over its queue. */
	private static JSONObject pageSends(WVJBWebView web, String handlerName, String data) throws Exception {
		// Loading the marker URL must make the client flush the queue, which the next line checks.
		shadowOf(web).getWebViewClient().onLoadResource(web, "https://__wvjb_queue_message__/");
		assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastEvaluatedJavascript());
		// The callbackId is fixed at cb_7 so answers can be matched; data goes in raw, so it must
		// be JSON text.
		String queue = "[{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"callbackId\":\"cb_7\"}]";
		// Quoted because evaluateJavascript returns the page's string result JSON-encoded;
		// flushMessageQueue unwraps it once with JSONTokener.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(queue));
		String answer = shadowOf(web).getLastEvaluatedJavascript();
		String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
		// Cuts the prefix and the closing ");" (two characters); yields null when the handler sent
		// nothing back, since the last script is then still the fetch call.
		return answer.startsWith(prefix) ? new JSONObject(answer.substring(prefix.length(), answer.length() - 2)) : null;
	}

	private static String hmacMd5(String text, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		// Two lowercase hex digits per byte, e.g. byte 0x0a gives "0a", so the 16-byte MD5 MAC
		// gives 32 characters.
		for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void startShowsTheSplashAndLoadsTheSignedPage() throws Exception {
		Activity activity = start();
		WVJBWebView web = webView(activity);
		String url = shadowOf(web).getLastLoadedUrl();
		int background = shadowOf(screen(activity).getBackground()).getCreatedFromResId();
		System.out.println(activity.getClass().getSimpleName() + " shows " + screen(activity).getClass().getSimpleName()
				+ " with background " + activity.getResources().getResourceName(background) + ", holding "
				+ web.getClass().getSimpleName() + (web.getVisibility() == View.GONE ? " (hidden)" : " (shown)")
				+ "\nWebView loaded: " + url);

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.drawable.init_icon, background);
		assertEquals(View.GONE, web.getVisibility());
		// Group 2 is the signed part: game_id through time, without micro_client or roh5params;
		// group 1 is not checked.
		Matcher m = Pattern.compile("https://sdkv3\\.example/h5/go\\?((game_id=1001&pfid=1&plat=android&debug=1&time=\\d+)"
				+ "&sign=(\\w+)&micro_client=layabox&roh5params=(.*))").matcher(url);
		assertTrue(url, m.matches());
		// The sign must be the HMAC-MD5 of exactly group 2 under demo-game-key.
		assertEquals(hmacMd5(m.group(2), "demo-game-key"), m.group(3));
		assertEquals(URLEncoder.encode(PoolHelper.getPlatformInfo(activity), "utf-8"), m.group(4));
	}

	@Test
	public void pageSignInIsAnsweredUnderItsCallbackId() throws Exception {
		JSONObject answer = pageSends(webView(start()), "belsanoLogin", "{}");

		assertEquals("cb_7", answer.getString("responseId"));
		JSONObject data = answer.getJSONObject("responseData");
		assertEquals("success", data.getString("result"));
		// Matches the pfid that BELSANO.init answers with code 100.
		assertEquals("1", data.getString("pfid"));
		assertFalse(data.getString("uid").isEmpty());
		assertFalse(data.getString("token").isEmpty());
	}

	@Test
	public void pageLoadsTheGameOnlyWithAUrl() throws Exception {
		Activity activity = start();
		View splash = screen(activity);
		// An empty url and a missing url are treated alike: the splash stays and one message is
		// logged for each.
		pageSends(webView(activity), "belsanoLoadUrl", "{\"url\":\"\"}");
		pageSends(webView(activity), "belsanoLoadUrl", "{}");
		assertSame(splash, screen(activity));
		assertEquals(asList("URL配置为空", "URL配置为空"), logs("NB"));

		pageSends(webView(activity), "belsanoLoadUrl", "{\"url\":\"" + GAME_URL + "\"}");
		assertFalse(screen(activity) instanceof ViewGroup);
		// Type 3 and the options, printed in key order because GameEngine keeps them in a TreeMap.
		assertEquals(asList("init 3 {gameUrl=" + GAME_URL + ", localize=false}"), logs("GameEngine"));
	}

	@Test
	public void payTellsTheScriptUnpaidUntilPaid() throws Exception {
		start();
		JSONObject order = new JSONObject("{cpOrderId:'o1', goodsId:'g1', goodsName:'gems', goodsDesc:'a bag',"
				+ " unitName:'gem', goodsNum:2, coinNum:120, orderAmount:6, cpExtra:'x'}");
		// Answered failed, since BELSANO answers 301 until setPaid(true) and init sets paid back
		// to false.
		NBMainActivity.belsanoPay(order);
		BELSANO.getInstance().setPaid(true);
		NBMainActivity.belsanoPay(order);

		// Every order field reaches the NBPayInfo, coinNum included through setGoinNum.
		assertEquals("pay o1 g1 gems a bag gem x2 coins=120 amount=6 x", logs("NBSDK").stream()
				.filter(log -> log.startsWith("pay")).findFirst().get());
		assertEquals(asList("belsanoPay {\"result\":\"failed\",\"cpOrderId\":\"o1\"}",
				"belsanoPay {\"result\":\"success\",\"cpOrderId\":\"o1\"}"), logs("ExportJavaFunction"));
	}

	@Test
	public void logoutAnswersWithTheSignedInUser() throws Exception {
		Activity activity = start();
		// Nobody is signed in yet, so BELSANO answers 401 and the script gets failed.
		NBMainActivity.belsanoLogout();
		JSONObject user = pageSends(webView(activity), "belsanoLogin", "{}").getJSONObject("responseData");
		NBMainActivity.belsanoLogout();

		// The uid and token from the sign-in come back unchanged in the logout answer.
		JSONObject success = new JSONObject().put("result", "success").put("uid", user.get("uid"))
				.put("token", user.get("token"));
		assertEquals(asList("belsanoLogout {\"result\":\"failed\"}", "belsanoLogout " + success),
				logs("ExportJavaFunction"));
	}

	@Test
	public void bindPhoneAnswersSuccess() throws Exception {
		start();
		NBMainActivity.belsanoBindPhone();
		assertEquals(asList("belsanoBindPhone {\"result\":\"success\"}"), logs("ExportJavaFunction"));
	}

	@Test
	public void eachKnownReportSendsItsOwnFields() throws Exception {
		JSONObject report = new JSONObject("{serverId:'s1', serverName:'S', cpUid:'c', roleId:'r', roleLevel:'3',"
				+ " roleCreateTime:'t', roleName:'n'}");
		// The same report object is reused with only its type changing; quit, like the null report
		// after the loop, must log nothing.
		for (String type : asList("select-server", "create-role", "select-role", "enter-game", "role-levelup", "quit")) {
			NBMainActivity.belsanoSubmitServerAndRole(report.put("type", type));
		}
		NBMainActivity.belsanoSubmitServerAndRole(null);

		String role = "{cpUid=c, roleCreateTime=t, roleId=r, roleLevel=3, roleName=n}";
		// ENTER_GAME sends an empty map, and ROLE_LEVELUP sends only roleId and roleLevel.
		assertEquals(asList("submitServerAndRole SELECT_SERVER {cpUid=c, serverId=s1, serverName=S}",
				"submitServerAndRole CREATE_ROLE " + role, "submitServerAndRole SELECT_ROLE " + role,
				"submitServerAndRole ENTER_GAME {}", "submitServerAndRole ROLE_LEVELUP {roleId=r, roleLevel=3}"),
				logs("NBSDK"));
	}

	@Test
	public void updateCheckStartsTheEngineOrAsksForTheNetwork() throws Exception {
		NBMainActivity activity = start();
		// With a network, AutoUpdateAPK answers 1 and the engine's view replaces the splash.
		activity.checkApkUpdate(activity);
		assertFalse(screen(activity) instanceof ViewGroup);

		// No active network makes the check show a dialog instead.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.checkApkUpdate(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens wireless settings for a result under AR_CHECK_UPDATE.
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		assertEquals(NBMainActivity.AR_CHECK_UPDATE, settings.requestCode);

		// Coming back from settings runs the check again; still offline, it shows a new dialog.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		// The negative button finishes the activity.
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheSdkTheGameScriptAndTheEngine() throws Exception {
		ActivityController<Activity> controller = launch();
		WVJBWebView web = webView(controller.get());
		// Before sign-in, pausing and resuming sends no script to the game.
		controller.pause().resume();
		assertTrue(logs("ConchJNI").isEmpty());
		pageSends(web, "belsanoLogin", "{}");
		// After sign-in each pause and resume runs a WindowMgr script; the engine has not started
		// yet, so it gets neither.
		controller.pause().resume();
		pageSends(web, "belsanoLoadUrl", "{\"url\":\"" + GAME_URL + "\"}");
		controller.pause().stop().restart().start().resume().destroy();

		String paused = "Hummingbird.WindowMgr.getInstance().onPause();";
		String resumed = "Hummingbird.WindowMgr.getInstance().onResume();";
		assertEquals(asList(paused, resumed, paused, resumed), logs("ConchJNI"));
		// Index 0 is the engine's init entry; only the events after the game started reach the
		// engine, with onDestory spelled as the engine names it.
		assertEquals(asList("onPause", "onResume", "onDestory"), logs("GameEngine").subList(1, 4));
		assertTrue(logs("NBSDK").containsAll(asList("onStart", "onAttachedToWindow", "onResume", "onPause",
				"onStop", "onRestart", "onDestory")));
	}

	@Test
	public void windowDimsAfterAMinuteAndTheWakingTouchOnlyRestoresIt() throws Exception {
		Activity activity = start();
		// One-element array so the lambda can count touches.
		int[] touches = {0};
		screen(activity).setOnTouchListener((view, event) -> ++touches[0] > 0);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// A touch while the screen is bright reaches the listener, which reports it handled.
		assertTrue(activity.dispatchTouchEvent(touch));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		// At 59 seconds the brightness is still -1/255; it drops to 1/255 only once a full minute
		// passes.
		assertEquals(-1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0);

		// The touch that wakes the window is not dispatched: the count stays at one and brightness
		// returns to -1/255.
		assertFalse(activity.dispatchTouchEvent(touch));
		assertEquals(1, touches[0]);
		assertEquals(-1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0);
	}
}
