// Small working replacement for a WebView JavaScript bridge library that no registry serves. Java
// keeps handlers by name; the page queues messages in the injected WebViewJavascriptBridge and loads
// https://__wvjb_queue_message__/, whereupon flushMessageQueue fetches the queue, hands each message
// to its handler and sends the handler's answer back under the message's callbackId.
package com.gzsll.jsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {
	private static final String TAG = "WVJBWebView";
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var queue=[],callbacks={},uid=0;"
			+ "window.WebViewJavascriptBridge={"
			+ "callHandler:function(handlerName,data,callback){"
			+ "var message={handlerName:handlerName,data:data};"
			+ "if(callback){message.callbackId='cb_'+(++uid);callbacks[message.callbackId]=callback;}"
			+ "queue.push(message);"
			+ "var frame=document.createElement('iframe');frame.style.display='none';"
			+ "frame.src='https://__wvjb_queue_message__/';document.documentElement.appendChild(frame);"
			+ "setTimeout(function(){frame.remove();},0);},"
			+ "_fetchQueue:function(){var json=JSON.stringify(queue);queue=[];return json;},"
			+ "_handleMessageFromJava:function(message){var callback=callbacks[message.responseId];"
			+ "if(callback){delete callbacks[message.responseId];callback(message.responseData);}}};})();";

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	private final Map<String, WVJBHandler> handlers = new HashMap<>();

	public WVJBWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		handlers.put(handlerName, handler);
	}

	public void injectJavascriptFile() {
		evaluateJavascript(BRIDGE_JS, null);
	}

	public void flushMessageQueue() {
		evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", value -> {
			try {
				// The page returns the queue as a JSON string, which evaluateJavascript quotes again.
				JSONArray messages = new JSONArray(new JSONTokener(value).nextValue().toString());
				for (int i = 0; i < messages.length(); i++) {
					dispatch(messages.getJSONObject(i));
				}
			} catch (JSONException e) {
				Log.e(TAG, "bad message queue: " + value, e);
			}
		});
	}

	private void dispatch(JSONObject message) {
		WVJBHandler handler = handlers.get(message.optString("handlerName"));
		if (handler == null) {
			Log.e(TAG, "no handler for " + message);
			return;
		}
		final String callbackId = message.optString("callbackId", null);
		handler.request(message.optJSONObject("data"), data -> {
			if (callbackId == null) {
				return;
			}
			try {
				JSONObject response = new JSONObject().put("responseId", callbackId).put("responseData", data);
				evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + response + ");", null);
			} catch (JSONException e) {
				Log.e(TAG, "bad response for " + callbackId, e);
			}
		});
	}
}
