/*
 * Shows a consult in a WebView that always loads the Consultinfo page, and offers a chat button
 * while the consult is open. onCreate parses the consultInfo JSON extra, passes the consult id to
 * the OCModel bridge and takes the status from the status key rather than ac_status. It then wires
 * the chat button, configures the WebView and loads the page named by AESOperator.decrypt. Only
 * links under Constant.APPVIEW_PATH load in the WebView; others are handed to another app. A
 * result with request code 0 and result code 0 calls OCModel.doJsCall with null, and onDestroy
 * deletes the temporary Consultinfo copy.
 */
package com.pelderex.imdtdoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.jsinterface.InjectedChromeClient;
import com.pelderex.imdtdoctor.jsinterface.OCModel;
import com.pelderex.imdtdoctor.util.AESOperator;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultInfoActivity3 extends Activity {

    private WebView webView;
    private JSONObject infoObject;
    private String ac_id;
    private String usertoken;
    private int sigRequestCount = 0;
    /**
     * Read from the status key; it stays 0 if parsing fails, and 0 still shows the chat button.
     */
    int status = 0;



    @SuppressLint("SetJavaScriptEnabled")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        infoObject = null;

        Boolean isChat = true;

        try {
            infoObject = new JSONObject(bundle.getString("consultInfo"));
            Log.i("bundle",infoObject.toString());
            ac_id = infoObject.getString("ac_id");
            Log.i("acid",ac_id);
            OCModel.setValue(webView,ac_id, "ac_id");
            OCModel.setValue(webView, ac_id, "acid"); // the bridge reads the consult under both names
            OCModel.setContext(this);
            // Read after the bridge setup, so a missing status key still leaves ac_id passed to
            // the bridge while status stays 0.
            status = infoObject.getInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status < 17)
            isChat = true;
        else
            isChat = false;

        // Example: status 5 makes tvAdd open chat for this consult; 17 or more leaves it as the
        // layout defines it.
        if(isChat)
        {
            TextView tvChat=(TextView)findViewById(R.id.tvAdd) ;
            tvChat.setText("聊天");
            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen receives the consult id as acid, with the alert-message flag
                    // off and isvideo set to 0.
                    Intent intent=new  Intent(ConsultInfoActivity3.this, ChatActivity.class);
                    intent.putExtra("acid", ac_id);
                    intent.putExtra("isAlertMsg", false);
                    intent.putExtra("isvideo", 0);

                    ConsultInfoActivity3.this.startActivity(intent);
                }
            });
        }
        webView = (WebView) findViewById(R.id.webView1);

        //define the user behavior
        webView.setWebViewClient(new WebViewClient() {
            // Returning true for every URL keeps the WebView from navigating by itself; app pages
            // are loaded explicitly and other URLs go to other apps.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                if (isAppViewUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        ConsultInfoActivity3.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Registered under the name OCModel; each page title the WebView reports builds a new
        // BackwardTitleBar from it.
        InjectedChromeClient icc=new InjectedChromeClient("OCModel", OCModel.class)
        {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view,title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                BackwardTitleBar titleBar = new BackwardTitleBar(ConsultInfoActivity3.this);
                titleBar.setWebViewTitleBar(webView, title);
            }
        };

        webView.setWebChromeClient(icc);

        String newFile = null;
        try {
            // A decryption failure leaves newFile null, so the loaded URL ends in the text null.
            newFile = AESOperator.decrypt("Consultinfo.html");
        } catch (Exception e) {
            e.printStackTrace();
        } //解密文件名
        webView.loadUrl(Constant.APPVIEW_PATH+ newFile);
    }

    /**
     * A URL outside APPVIEW_PATH, or one containing "..", fails here and goes to the system
     * viewer.
     */
    private static boolean isAppViewUrl(String url) {
        return url != null && url.startsWith(Constant.APPVIEW_PATH) && !url.contains("..");
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        // Only request 0 with result 0 is forwarded to the page, as a JavaScript call with null.
        if (requestCode == 0 && resultCode == 0)
            OCModel.doJsCall(webView, null);

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onDestroy() {
        // Removes the temporary Consultinfo copy; delete returns false without throwing when it is
        // absent.
        new File(this.getExternalFilesDir(null) + "/appViewDoctor/Consultinfo.htmltemp").delete();
        super.onDestroy();
    }

}
