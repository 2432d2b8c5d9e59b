/*
 * Shows a bundled HTML page from the app's assets in a WebView; IntroActivity opens this screen
 * from its terms link.
 */
package com.lanneza.introScreen;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanneza.R;

public class ConditionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        WebView mWebView = findViewById(R.id.terms_tv);
        mWebView.loadUrl("file:///android_asset/myfile.html");
    }
}
