/*
 * Hosts a game page in a WebView and links it to the app in both directions. The page calls
 * Bridge.call with a type name and JSON text; the text is parsed and passed to the subclass's
 * onJsCall on the UI thread. The app answers through sendToJs, which runs the page's app2Js
 * function. onCreate wires the layout, the bridge, the page-finished hook and the login button,
 * then calls setup before resetWebView, so a subclass must set gameUrl in setup. buildQuery turns
 * a JSON object into an encoded query string for building addresses.
 */
package com.wellevex.tools.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.wellevex.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 展示游戏页面的 WebView 页面：页面通过 JS 桥调用 App，App 通过 sendToJs 回传结果
 */
public abstract class WebViewActivity extends Activity {
    /** The name under which the page finds the bridge: window.AppBridge.call(type, json). */
    public static final String BRIDGE_NAME = "AppBridge";

    /**
     * Js2AppType.valueOf matches these names exactly against the text the page sends. Renaming a
     * constant therefore changes what the page must send, and a lowercase "login" is rejected.
     */
    public enum Js2AppType { INIT, LOGIN, CREATEROLE, ROLEUPGRADE, ENTERGAME, PAY, LOGOUT, EXIT }

    /**
     * resetWebView reads this value, so setup has to fill it before onCreate loads the page.
     */
    public String gameUrl;
    public Button loginButton;
    private WebView webView;

    /** Sets gameUrl; runs before the page is loaded. */
    public abstract void setup();

    /**
     * Runs on the UI thread, either posted by Bridge.call or called directly by the login button
     * with an empty object.
     */
    public abstract void onJsCall(Js2AppType js2AppType, JSONObject jsonObject);

    /**
     * Runs from WebViewClient.onPageFinished after every finished load, including those started by
     * openUrl and resetWebView.
     */
    public abstract void onPageLoaded();

    /** The bridge that the page calls. */
    public class Bridge {
        /**
         * Without this annotation the method is not visible to the page's JavaScript on current
         * Android versions.
         */
        @JavascriptInterface
        public void call(String type, String json) {
            try {
                // Parsing runs on the WebView's bridge thread, not the UI thread; only the
                // finished call is posted. For example, "JUMP" fails here, and "[1]" fails on the
                // next line, so neither reaches onJsCall.
                final Js2AppType js2AppType = Js2AppType.valueOf(type);
                final JSONObject jsonObject = new JSONObject(json);
                // WebView calls interface methods on a background thread, so onJsCall is moved to
                // the UI thread, where views and the WebView may be touched.
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                onJsCall(js2AppType, jsonObject);
                            }
                        }
                );
            } catch (IllegalArgumentException | JSONException e) {
                // An unknown type or data that is not a JSON object is ignored.
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJsCall(Js2AppType.LOGIN, new JSONObject());
            }
        });
        // JavaScript and the bridge are set before resetWebView loads anything, because an added
        // interface only shows up in pages loaded after it is added.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded();
            }
        });
        // Must run before resetWebView, which loads whatever gameUrl holds at that moment.
        setup();
        resetWebView();
    }

    /** Calls the page's app2Js(type, status, text). */
    public void sendToJs(Js2AppType js2AppType, boolean status, String str) {
        // Both texts pass through JSONObject.quote, so quotes or newlines cannot break the script,
        // and status becomes a bare true or false. For example, sendToJs(LOGIN, true, "a\"b") runs
        // app2Js("LOGIN",true,"a\"b"). The result callback is null, so whatever app2Js returns is
        // dropped.
        webView.evaluateJavascript("app2Js(" + JSONObject.quote(js2AppType.name()) + ","
                + status + "," + JSONObject.quote(str) + ")", null);
    }

    public void resetWebView() {
        openUrl(gameUrl);
    }

    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    /** The JSON object's keys and values as a URL-encoded key=value&key=value query. */
    public String buildQuery(String json) {
        Uri.Builder builder = new Uri.Builder();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns numbers into text, and appendQueryParameter percent-encodes. For
                // example, {"uid":"a b","token":"x&y"} becomes uid=a%20b&token=x%26y, in the
                // object's key order.
                builder.appendQueryParameter(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            // What could not be read stays out of the query.
        }
        // getEncodedQuery returns null when no parameter was added, as with "{}" or unparseable
        // text, so the method returns an empty string instead.
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }
}
