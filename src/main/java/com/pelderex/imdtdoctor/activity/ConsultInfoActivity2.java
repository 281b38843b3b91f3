/*
 * Shows a consult in a WebView that always loads the DoctorSite page, and offers a chat button
 * while the consult is open. onCreate parses the consultInfo JSON extra and passes the consult id
 * and the id field to the OCModel bridge. It then wires the chat button, sets up the WebView and
 * loads the page whose name comes from AESOperator.decrypt. Links under Constant.APPVIEW_PATH stay
 * in the WebView and others go to the system. A result with request code 0 and result code 0 calls
 * OCModel.doJsCall with null, and onDestroy deletes the page's temporary copy.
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

public class ConsultInfoActivity2 extends Activity {
    private WebView webView;
    private JSONObject infoObject;
    String ac_id;
    String id;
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
            // id is read before the bridge calls, so a missing id key skips them and the status
            // read, which leaves status at 0.
            id = infoObject.getString("id");
            OCModel.setValue(webView,ac_id,"ac_id");
            OCModel.setValue(webView, ac_id, "acid"); // the bridge reads the consult under both names
            OCModel.setValue(webView,id,"id");
            OCModel.setContext(this);
            // status is read last, so a missing ac_status key still leaves both ids already handed
            // to the bridge.
            status = infoObject.getInt("ac_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //在这里判断会诊是否结束
        if (status < 17)
            isChat = true;
        else
            isChat = false;
        // Below 17, including the default 0, tvAdd becomes a chat button for this consult; from 17
        // up it is left untouched.
        if(isChat)
        {
            TextView tvChat=(TextView)findViewById(R.id.tvAdd) ;
            tvChat.setText("聊天");
            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new  Intent(ConsultInfoActivity2.this, ChatActivity.class);
                    intent.putExtra("acid", ac_id);
                    intent.putExtra("isAlertMsg", false);
                    intent.putExtra("isvideo", 0);
                    ConsultInfoActivity2.this.startActivity(intent);
                }
            });
        }

        webView = (WebView) findViewById(R.id.webView1);
        //define the user behavior
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL: app pages are loaded here explicitly, anything else is
            // offered to other apps, and a missing handler is only logged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                if (isAppViewUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        ConsultInfoActivity2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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


        // Kept as a local, not a field; the WebView keeps it through setWebChromeClient, and each
        // reported title rebuilds the title bar.
        InjectedChromeClient icc=new InjectedChromeClient("OCModel", OCModel.class)
        {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view,title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                BackwardTitleBar titleBar = new BackwardTitleBar(ConsultInfoActivity2.this);
                titleBar.setWebViewTitleBar(webView, title);
            }
        };

        webView.setWebChromeClient(icc);

        String newFile = null;
        try {
            // If decryption throws, newFile stays null and the loaded URL ends in the text null.
            newFile = AESOperator.decrypt("DoctorSite.html");
        } catch (Exception e) {
            e.printStackTrace();
        } //解密文件名
        webView.loadUrl(Constant.APPVIEW_PATH + newFile);
    }

    private static boolean isAppViewUrl(String url) {
        // Example: a URL under APPVIEW_PATH that contains ".." is sent to the system viewer
        // instead of loading here.
        return url != null && url.startsWith(Constant.APPVIEW_PATH) && !url.contains("..");
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        // Only request 0 with result 0 reaches the page; every other result goes only to the
        // superclass.
        if (requestCode == 0 && resultCode == 0)
            OCModel.doJsCall(webView, null);

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary DoctorSite copy under appViewDoctor in external files; delete
        // returns false when it is absent.
        new File(this.getExternalFilesDir(null) + "/appViewDoctor/DoctorSite.htmltemp").delete();
        super.onDestroy();
    }
}
