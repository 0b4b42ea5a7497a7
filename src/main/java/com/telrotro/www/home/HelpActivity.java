package com.telrotro.www.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.net.HttpConstants;

/**
 * 帮助：网页帮助文档，标题栏右侧进入意见反馈
 */
public class HelpActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        initTitleBar();
        setTitleBarTitle(getString(R.string.help));
        setRightText(getString(R.string.feedback));
        setRightTextVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void setListener() {
        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CC.startActivity(HelpActivity.this, FeedbackActivity.class);
            }
        });
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(HttpConstants.HTTP_HELP + CC.getUid());
    }
}
