/*
 * Shows one WebView that loads the service's help path, with language, category and page taken
 * from the extras of the launching intent.
 */
package com.rendatix.tsdk.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.R;

/**
 * 帮助页面，由 Platform.openHelp 通过 action 启动
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Intent intent = getIntent();
        WebView webView = findViewById(R.id.webView);
        // Missing ids default to 0, so a category-only launch loads
        // help?lang=de&categoryId=3&pageId=0; a missing lang extra is appended as the text null.
        webView.loadUrl(Platform.getServicePath("help")
                + "?lang=" + intent.getStringExtra("lang")
                + "&categoryId=" + intent.getIntExtra("categoryId", 0)
                + "&pageId=" + intent.getIntExtra("pageId", 0));
    }
}
