/*
 * Opens the server's feedback page in a WebView, with JavaScript and multiple windows enabled. The
 * current auth token is sent as an Authorization header on the load request. The URL is built from
 * the https setting, the server host and the API path, followed by "/feedbackWeb". In the test
 * environment a fixed test server URL replaces it.
 */
package cn.com.dormetra.ui.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppContext;
import unnamed.AuthToken;
import unnamed.Defaults;
import unnamed.EnvironmentUtil;
import unnamed.HttpApi;

public class CheckFeedBackActivity extends BaseActivity {
    @Override
    public final int getLayoutId() {
        return R.layout.activity_check_feedback;
    }

    private WebView webView;

    @Override
    public final void initView() {
        AuthToken authToken = AuthToken.create();
        this.webView = (WebView) findViewById(R.id.feedback_webview);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportMultipleWindows(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
        Map<String, String> map = new HashMap<>();
        // The header map is passed only with this loadUrl call.
        map.put("Authorization", authToken.getAuthHeader());
        String Url = (Defaults.isHttps() ? "https://" : "http://") + EnvironmentUtil.getInstance().getServerHost() + HttpApi.getApiPath() + "/feedbackWeb";
        if(AppContext.isTestEnvironment()){
            Url = "http://203.0.113.10:9999/feedbackWeb";
        }
        webView.loadUrl(Url, map);
    }
}
