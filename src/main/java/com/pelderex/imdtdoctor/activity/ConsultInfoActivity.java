/*
 * Shows one consult's details in a WebView, choosing the page from the consult status and the
 * signed-in user's role, and offers a chat button while the consult is open. onCreate parses the
 * consultInfo JSON extra and passes the consult id and status to the OCModel and OCMedia bridges.
 * It then wires the chat button, configures the WebView and loads a page whose file name comes
 * from AESOperator.decrypt. Links stay in the WebView only under Constant.APPVIEW_PATH. Activity
 * results go to the page through OCModel.doJsCall, and onDestroy deletes a temporary page file and
 * clears the static chrome client.
 */
package com.pelderex.imdtdoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.pelderex.imdtdoctor.jsinterface.OCMedia;
import com.pelderex.imdtdoctor.jsinterface.OCModel;
import com.pelderex.imdtdoctor.util.AESOperator;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultInfoActivity extends Activity {

    private WebView webView;
    private JSONObject infoObject;
    /**
     * Static, so it can be reached without an instance; its anonymous subclass holds this
     * activity, which is why onDestroy sets it back to null.
     */
    public static InjectedChromeClient icc;
    private String ac_id;
    private String usertoken;
    private int sigRequestCount = 0;
    /**
     * Taken from ac_status; it stays 0 if the extra fails to parse, and 0 still counts as open
     * below.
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
            // A JSONException here skips every later line of the block, so ac_id and status keep
            // their defaults.
            infoObject = new JSONObject(bundle.getString("consultInfo"));
            Log.i("bundle",infoObject.toString());
            ac_id = infoObject.getString("ac_id");
            Log.i("acid",ac_id);
            OCModel.setValue(webView,ac_id, "ac_id");
            OCModel.setValue(webView, ac_id, "acid"); // the bridge reads the consult under both names
            OCMedia.setValue(webView,ac_id, "ac_id");
            status = infoObject.getInt("ac_status");
            OCModel.setContext(this);
            OCMedia.setContext(this);
            OCModel.setValue(webView, status + "", "ac_status"); //将会诊的状态传入到js中
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: status 16 wires tvAdd as a chat button, while 17 or more leaves it as the
        // layout defines it.
        if (status < 17)
            isChat = true;
        else
            isChat = false;

        if(isChat)
        {
            TextView tvChat=(TextView)findViewById(R.id.tvAdd) ;
            tvChat.setText("聊天");
            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new  Intent(ConsultInfoActivity.this, ChatActivity.class);
                    intent.putExtra("acid", ac_id);
                    intent.putExtra("isAlertMsg", false);
                    intent.putExtra("isvideo", 0);

                    ConsultInfoActivity.this.startActivity(intent);
                }
            });
        }

        webView = (WebView) findViewById(R.id.webView1);

        //define the user behavior
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL, so the WebView never navigates by itself: app pages are
            // loaded here explicitly, other URLs are offered to other apps, and a missing handler
            // is only logged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                if (isAppViewUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        ConsultInfoActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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

        // Registered under the name OCModel with the OCModel class; each page title the WebView
        // reports also builds a fresh BackwardTitleBar.
        icc = new InjectedChromeClient("OCModel", OCModel.class)
        {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view,title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                BackwardTitleBar titleBar = new BackwardTitleBar(ConsultInfoActivity.this);
                titleBar.setWebViewTitleBar(webView, title);
            }
        };
        webView.setWebChromeClient(icc);

        String newFile = null;
        try {
            String a_deid = infoObject.getString("a_deid");
            SharedPreferences userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String user_id = userInfo.getString("user_id", "");
            int usertype = userInfo.getInt("usertype",0);
            // Status 3 gives DoctorSite to the responsible doctor (usertype 2 whose user_id equals
            // a_deid) and to usertype 3, and Consultinfo to everyone else. Every other status gets
            // Consultinfo. With preference defaults of "" and 0, a user with no stored login falls
            // to Consultinfo.
            if(status == 3)
            {
                if (usertype == 2 && a_deid.equals(user_id)) //判断当前医生是否为会诊责任医生
                {
                    newFile = AESOperator.decrypt("DoctorSite.html");
                } else if (usertype == 3) // 如果是患者
                    newFile = AESOperator.decrypt("DoctorSite.html");
                else // 如果为会诊医生
                {
                    newFile = AESOperator.decrypt("Consultinfo.html");
                }
            }
            else {
                newFile = AESOperator.decrypt("Consultinfo.html");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } //解密文件名

        // If parsing or decryption threw, newFile is still null, and string concatenation appends
        // the text null to the base path.
        webView.loadUrl(Constant.APPVIEW_PATH + newFile);


    }

    /**
     * Example: APPVIEW_PATH followed by a/../b fails because of the "..", so it goes to the system
     * viewer, as does any URL outside APPVIEW_PATH.
     */
    private static boolean isAppViewUrl(String url) {
        return url != null && url.startsWith(Constant.APPVIEW_PATH) && !url.contains("..");
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        // Request 0 with result 0 calls the JS with null. Result 1 with an "object" extra (an
        // expert's pick; a DialogActivity cancel has none) passes it parsed as JSON, or null if it
        // does not parse.
        if (requestCode == 0 && resultCode == 0)
            OCModel.doJsCall(webView, null);
            else if (resultCode == 1 && resultData != null && resultData.hasExtra("object")) {
            String object = resultData.getStringExtra("object");
            JSONObject json = null;
            try {
                json = new JSONObject(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OCModel.doJsCall(webView, json);
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onDestroy() {
        // File.delete just returns false when the temporary file does not exist, so a missing copy
        // is not an error.
        new File(this.getExternalFilesDir(null) + "/appViewDoctor/Consultinfo.htmltemp").delete();
        icc = null;
        super.onDestroy();
    }

}
