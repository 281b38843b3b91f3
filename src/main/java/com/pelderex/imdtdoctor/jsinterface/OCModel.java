package com.pelderex.imdtdoctor.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.pelderex.imdtdoctor.activity.ConsultTypeActivity;
import com.pelderex.imdtdoctor.activity.ConsultationActivity;
import com.pelderex.imdtdoctor.activity.DialogActivity;
import com.pelderex.imdtdoctor.activity.DisclaimerActivity;
import com.pelderex.imdtdoctor.activity.ExpertSelectActivity;
import com.pelderex.imdtdoctor.activity.ReportActivity;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.entity.AddressEntity;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.jsinterface.JsCallback.JsCallbackException;
import com.pelderex.imdtdoctor.util.AESOperator;
import com.pelderex.imdtdoctor.util.AreaDataBase;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one set of values serves every WebView and activity in the process
 * until it is overwritten.
 */
public class OCModel {

    /**
     * Holds one pending page callback. setJsCall, gotoPage and alert each overwrite it, so only
     * the most recently stored function receives the next doJsCall.
     */
    private static JsCallback jsCallback;

    /**
     * Province list from AreaDataBase; null until loadAreas has run.
     */
    private static ArrayList<AddressEntity> proList;
    /**
     * cityList.get(i) holds the cities of proList.get(i), so the outer index always matches a
     * province position.
     */
    private static ArrayList<ArrayList<AddressEntity>> cityList;
    /**
     * districtList.get(i).get(j) holds the districts of city j in province i, mirroring the
     * nesting of cityList.
     */
    private static ArrayList<ArrayList<ArrayList<AddressEntity>>> districtList;
    /**
     * Current province position in proList. It is written by the background search in parameters()
     * and by the selectDistrict listener, reset to 0 for a one-entry citys argument, and read by
     * selectStreet.
     */
    private static int index1;
    /**
     * Current city position within cityList.get(index1); updated together with index1.
     */
    private static int index2;
    /**
     * Current district position within districtList.get(index1).get(index2); selectStreet uses it
     * to pick the street list.
     */
    private static int index3;

    /**
     * Stays null until the first loadAreas call; once non-null, the three lists above are filled
     * and never reloaded.
     */
    private static AreaDataBase areaDataBase;

    /**
     * Set only through setContext. It is used for the chat screen launch, getChatList toasts and
     * some submit toasts, so those need setContext to have run first.
     */
    public static Context context;
    /**
     * Key/value store shared by all pages. setValue writes to it and getValue reads it first.
     * Requests below pull ac_id, acid, sufferid and id from it, and a missing key makes
     * get/getString throw JSONException.
     */
    private static JSONObject dataObject = new JSONObject();

    /**
     * Patient-edit payload stored by setParameters and reshaped in place by parameters(WebView).
     */
    private static JSONObject parameters;


    /*
    *  接收修改患者信息参数
     */
    public static void setParameters(WebView webview, JSONObject parameters){
        // Only the reference is kept, so the later reshaping in parameters() changes the same
        // JSONObject the page passed in.
        OCModel.parameters = parameters;
    }
    /*
    * 获取验证码
     */
    public static void postSendCode(final WebView webview, JSONObject parameters, final JsCallback jsCallback){
        // The parameter jsCallback shadows the static field of the same name, so the stored
        // pending callback is left untouched here.
        Log.i("parameters",parameters+" "+jsCallback);
        RequestParams params = new RequestParams();
        // The JSON goes in whole under the single field data, without passing through
        // ServerRequestParams.addDataSign as the later requests do.
        params.put("data",parameters);
        Log.i("param",params.toString());
        AsyncHttpClientUtil.get("Login/SendResetCode", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.i("verifycode", response.toString());
                try {
                    if(response.getInt("R")==200){
                        Log.e("sucesss","sent verifycode");
                        jsCallback.apply();
                    }else{
                        Toast.makeText(webview.getContext(),response.getString("I"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }

            // Transport or HTTP failure: only a toast is shown, and the page is not called back.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "sent verifycode fail");
                Toast.makeText(webview.getContext(),"验证码发送失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });

    }
    /*
     * 注册
     */
    public static void postRegister(final WebView webview, JSONObject parameters, final JsCallback succFunc, final JsCallback failFunc){
        // Unlike postSendCode, this takes both a success and a failure function. failFunc runs
        // both for a non-200 R and for a transport failure.
        Log.i("parameters",parameters+" "+succFunc+" "+failFunc);
        RequestParams params = new RequestParams();
        params.put("data",parameters);
        Log.i("param",params.toString());
        AsyncHttpClientUtil.get("Login/Register", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("register", response.toString());
                try {
                    if(response.getInt("R")==200){
                        Toast.makeText(webview.getContext(),"注册成功！",Toast.LENGTH_SHORT).show();
                        succFunc.apply();
                    }else{
                        Toast.makeText(webview.getContext(),response.getString("I"),Toast.LENGTH_SHORT).show();
                        failFunc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "register fail");
                try {
                    // failFunc is applied before the toast so the page can react even if the toast
                    // is slow to show.
                    failFunc.apply();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
                Toast.makeText(webview.getContext(),"注册失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });


    }

    /*
     * 原生回退一页
     */
    public static void goBackPage(final WebView webView){

        // Page history inside the WebView is used first; only when it is empty does back
        // navigation pass to the hosting activity.
        if (webView.canGoBack()) {
            webView.goBack();
        }else {//return to last activity
            // If the WebView's context is not an Activity, nothing happens when history is empty.
            if(webView.getContext() instanceof Activity) {
                ((Activity)webView.getContext()).onBackPressed();
            }
        }
    }
    //js刷新
    public static void refresh(final WebView webView){
         // Reloads the current URL, so the page rebuilds its state from getValue and its own
         // requests.
         webView.reload();
    }
    /*
     * 原生回退到根页面
     */
    public static void GobackRoot(WebView webview){
        // Finishes the whole hosting activity regardless of WebView history, which returns to
        // whatever screen started it.
        Log.i("goback","goback consult");
        if(webview.getContext() instanceof Activity) {
            ((Activity)webview.getContext()).finish();
        }
    }



    /**
     * Opens a target chosen by the viewController string. MCWebViewController loads a page into
     * this same WebView, and ChatViewController starts ChatActivity; any other string does
     * nothing.
     */
    public static void gotoPage(final WebView webview, String viewController, JSONObject param) {

        if (viewController.equals("MCWebViewController")) {
            try {

                String urlString = param.getString("HtmlName");
                // HtmlName needs at least four characters. A shorter name throws
                // StringIndexOutOfBoundsException, which the catch-all below only prints, so no
                // page loads.
                if (urlString.substring(0,4).equals("http")) {
                    Log.d("url", urlString);
                    webview.loadUrl(urlString);
                }else {
                    // Names not starting with http are passed through AESOperator.decrypt, and the
                    // result is appended to Constant.APPVIEW_PATH to form the local page address.
                    String newFile = AESOperator.decrypt(urlString);
                    // The comparison uses the name as passed in, before decrypt.
                    if (urlString.equals("WriteReportSp.html")) {
                        webview.loadUrl(Constant.APPVIEW_PATH + newFile);
                        // Copies acid into OCMedia under both ac_id and acid. If acid was never
                        // set, get throws here after loadUrl has already run, so the page loads
                        // but the copies and the chrome client below are skipped.
                        OCMedia.setValue(webview, dataObject.get("acid").toString(), "ac_id");
                        OCMedia.setValue(webview, dataObject.get("acid").toString(), "acid");
                        // This page is given both bridges, so its script can call OCMedia and
                        // OCModel.
                        webview.setWebChromeClient(new MultiChromeClient(new MultiJsCallJava.InjectObj("OCMedia", OCMedia.class), new MultiJsCallJava.InjectObj("OCModel", OCModel.class)));
                    } else {
                        webview.loadUrl(Constant.APPVIEW_PATH + newFile);
                        // Other local pages get only the OCModel bridge; the onReceivedTitle
                        // override just defers to the parent.
                        webview.setWebChromeClient(new InjectedChromeClient("OCModel", OCModel.class){
                            public void onReceivedTitle(WebView view, String title) {
                                super.onReceivedTitle(view, title);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(viewController.equals("ChatViewController")){
            // optString gives an empty string when Acid is absent, so the chat screen still
            // starts.
            String acid = param.optString("Acid");
            // Uses the static context, not the WebView's, so setContext must have been called or
            // this fails.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("acid", acid);
            intent.putExtra("isAlertMsg", false);
            intent.putExtra("isvideo",1);
            context.startActivity(intent);
        }
    }


    /**
     * Variant that also takes a callback. It differs from the three-argument form in which bridge
     * the report page gets, where the chat acid comes from, and in three extra targets that return
     * results or open reports.
     */
    public static void gotoPage(final WebView webView, String viewController, JSONObject param,JsCallback successFunc) {

        switch (viewController) {
            case "MCWebViewController":

                try {

                    String urlString = param.getString("HtmlName");
                    if (urlString.substring(0, 4).equals("http")) {
                        Log.d("url", urlString);
                        webView.loadUrl(urlString);

                    } else {
                        // Same decrypt-and-prefix rule as the three-argument form, including the
                        // four-character minimum on HtmlName.
                        String newFile = AESOperator.decrypt(urlString);
                        if (urlString.equals("WriteReportSp.html")) {
                            webView.loadUrl(Constant.APPVIEW_PATH + newFile);

                            // Here the report page is given only OCMedia, and no values are copied
                            // into it.
                            webView.setWebChromeClient(new InjectedChromeClient("OCMedia", OCMedia.class){
                                public void onReceivedTitle(WebView view, String title) {
                                    super.onReceivedTitle(view, title);
                                }
                            });
                        } else {
                            webView.loadUrl(Constant.APPVIEW_PATH + newFile);
                            webView.setWebChromeClient(new InjectedChromeClient("OCModel",OCModel.class){
                                public void onReceivedTitle(WebView view, String title) {
                                    super.onReceivedTitle(view, title);
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "ChatViewController":

                Intent  intent = new Intent(OCModel.context, ChatActivity.class);
                // The acid comes from dataObject, not from param. If acid was never set, opt
                // returns null and the concatenation sends the text "null".
                intent.putExtra("acid", ""+dataObject.opt("acid"));
                intent.putExtra("isAlertMsg", false);
                intent.putExtra("isvideo", 1);
                OCModel.context.startActivity(intent);

                break;
            case "ExpertLibraryViewController":
                //选择专家界面
                //传入参数
                setJsCall(webView,successFunc);
                Intent intentExpert = new Intent(webView.getContext(), ExpertSelectActivity.class);
                ((Activity) webView.getContext()).startActivityForResult(intentExpert, 0);
                break;
            case "SubjectViewController":
                //咨询类型界面
                //传入参数
                setJsCall(webView,successFunc);
                Intent intentType = new Intent(webView.getContext(), ConsultTypeActivity.class);
                ((Activity) webView.getContext()).startActivityForResult(intentType, 0);
                break;
            case "MyReportViewController":
                Intent intentReport = new Intent(webView.getContext(), ReportActivity.class);
                Boolean isUpload = true;
                Log.d("context",webView.getContext().toString());
                //传入参数
                try {
                     // An explicit Sid in param takes priority; otherwise the patient id stored
                     // under sufferid is used.
                     if(param.has("Sid")){
                         intentReport.putExtra("sid",param.getString("Sid"));
                     }else{
                         intentReport.putExtra("sid",dataObject.getString("sufferid"));
                     }
                     // Acid, Addtype and Status are read in order. The first missing one throws
                     // and the rest are not put, yet the activity below still starts with partial
                     // extras.
                     intentReport.putExtra("acid",param.getString("Acid"));
                     intentReport.putExtra("viewType",param.getInt("Addtype"));
                     intentReport.putExtra("status",param.getString("Status"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isUpload) webView.getContext().startActivity(intentReport);

                break;
            default:
                break;
        }
    }


    /*
     * 保存 JS 回调，供原生界面返回结果时调用
     */
    public static void setJsCall(WebView webview, JsCallback jsCall){
        // Replaces any callback stored earlier; the WebView argument is not read.
        OCModel.jsCallback = jsCall;
    }

    public static void doJsCall(WebView webview, JSONObject response){
        try {
            // Only JsCallbackException is caught. The stored callback is not cleared, so a second
            // doJsCall calls the same page function again.
            jsCallback.apply(response);
        } catch (JsCallbackException e) {
            e.printStackTrace();
        }
    }
    /*
     * js设置属性值
     * key 属性名称
     * value 属性值(string)
     */
    public static Boolean setValue(WebView webview, String value, String key){

        try {
            // A null key makes put throw JSONException, which returns false. With the Android
            // JSONObject, a null value removes the key instead of storing it.
            dataObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    public static Boolean setContext(Context ct){
        // Always returns true; the Context is held until replaced by the next call.
        context = ct;
        return true;
    }
    /*
     * js设置属性值
     * key 属性名称
     * value 属性值(json)
     */
    public static Boolean setValue(WebView webview, JSONObject value, String key){

        try {
            // JSON-valued twin of the string setValue, writing into the same store, so a key can
            // hold either type depending on which form set it last.
            dataObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /*
     * js获取属性值
     * key 属性名称
     */
    public static Object getValue(WebView webView, String key){

        // Returns null only when a JSONException is raised, which happens for acid when neither
        // acid nor ac_id has been set.
        Object value = null;
        try {
            // Values set by pages win over saved user info, so a page can override userId or
            // usertype for the session.
            if(dataObject.has(key)){
                Log.e("www",key);
                value = dataObject.get(key);
            }else {
                // Fallback to the UserInfo preferences file. userId maps to user_id, usertype is
                // an int defaulting to 1, and any other key is read as a string defaulting to
                // empty.
                SharedPreferences userInfo = webView.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                if(key.equals("userId")){
                    value = userInfo.getString("user_id", "");
                }else if(key.equals("usertype")) {
                    value = userInfo.getInt("usertype",1);
                }else if(key.equals("acid")){
                    // acid falls back to ac_id. For example, after setValue("12", "ac_id") with no
                    // acid set, getValue("acid") returns "12".
                    value = dataObject.get("ac_id");
                }
                else {
                    value = userInfo.getString(key, "");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    /*
     * 数据请求
     * apiname 请求地址
     * postvalue 提交的数据
     * successfunc 请求成功的回调函数
     * failurefunc 请求失败的回调函数
     */
    public static void request(final WebView webview, String apiname, JSONObject postvalue, final JsCallback successfunc, final JsCallback failurefunc){

        // General request entry point. apiname is the server path, and postvalue is signed before
        // sending.
        RequestParams params = ServerRequestParams.addDataSign(postvalue);
        Log.i("param",params.toString());
        AsyncHttpClientUtil.get(apiname, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("request response", response.toString());
                    if(response.getInt("R")==200){
                        // Paramdata must be a JSON array here. If the server sends an object,
                        // getJSONArray throws, the exception is printed, and neither callback
                        // runs.
                        successfunc.apply(response.getJSONArray("Paramdata"));
                    }else{
                        // For a non-200 R the toast shows I, then the failure function runs with
                        // no arguments.
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(),info,Toast.LENGTH_SHORT).show();
                        failurefunc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failure shows a generic toast and then calls the failure function, so
                // the page always hears back here.
                Log.e("error", "request fail");
                Toast.makeText(webview.getContext(),"暂时无法使用，稍后重试",Toast.LENGTH_SHORT).show();
                try {
                    failurefunc.apply();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /*
    * 接收修改患者信息参数
     */
    public static JSONObject parameters(WebView webview) throws JSONException {

        // When setParameters was never called this returns null without parsing.
        if(parameters!=null){
            // addressdata, its citys and its road arrive as JSON text. They are parsed and written
            // back as real JSON values, so the page receives nested objects.
            JSONObject addressdata = new JSONObject(parameters.getString("addressdata"));
            final JSONArray citysArray = new JSONArray(addressdata.getString("citys"));
            JSONObject roadObject =  new JSONObject(addressdata.getString("road"));

            addressdata.put("citys",citysArray);
            addressdata.put("road",roadObject);
            parameters.put("addressdata",addressdata);

            // The area tables are loaded and searched on a background thread. The method returns
            // before the search ends, so index1 to index3 may still hold old values when the page
            // gets the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadAreas();
                    // Holds the class lock, the same one taken by loadAreas, selectDistrict and
                    // selectStreet, so the three positions change together.
                    synchronized (OCModel.class) {  // 选择器读到的三个序号须一并更新
                    try {
                    // Finds the province whose code equals citys[0].code. For example, a match at
                    // position 5 sets index1 to 5, and the city search then looks only in
                    // cityList.get(5).
                    for (int i = 0,size = proList.size(); i < size; i++)
                    {
                        if (proList.get(i).getCode().equals(((JSONObject)citysArray.get(0)).getString("code")))
                        {
                            index1 = i;
                            break;
                        }
                    }
                    // If no province matched, index1 keeps its previous value, and the city search
                    // runs in that older province.
                    for (int j = 0,jsize = cityList.get(index1).size(); j < jsize; j++)
                    {
                        if (cityList.get(index1).get(j).getCode().equals(((JSONObject)citysArray.get(1)).getString("code")))
                        {
                            index2 = j;
                            break;
                        }
                    }
                    // citys needs at least three entries. With fewer, get throws JSONException,
                    // and the positions found so far stay set.
                    for (int k = 0,ksize = districtList.get(index1).get(index2).size(); k < ksize; k++)
                    {
                        if (districtList.get(index1).get(index2).get(k).getCode().equals(((JSONObject)citysArray.get(2)).getString("code")))
                        {
                            index3 = k;
                            break;
                        }
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
                }
            }).start();
        }
        return OCModel.parameters;
    }

    /* 省市区街道表，选择地址前读入一次 */
    private static synchronized void loadAreas() {
        // Builds the tables once. getAreaData must run before the getters so they return filled
        // lists, and later calls return at once.
        if (areaDataBase == null){
            areaDataBase = new AreaDataBase();
            areaDataBase.getAreaData();
            proList = areaDataBase.getProList();
            cityList = areaDataBase.getCityList();
            districtList = areaDataBase.getDistrictList();
        }
    }

    /*
    * 选择与患者关系
     */
    public static void selectRelation(WebView webview, String currentId, final JsCallback callback){

        // Relation picker; the value sent back to the page is the label and its position in the
        // fixed list below.
        OptionsPickerView pvOptions = new OptionsPickerView(webview.getContext());

        final ArrayList<String> items= new ArrayList<String>();
        items.add("本人");
        items.add("家人");
        items.add("亲戚");
        items.add("朋友");
        items.add("其他");

        pvOptions.setPicker(items);
        pvOptions.setTitle("");
        pvOptions.setCyclic(false);
        // currentId is the id returned by an earlier pick. Empty means the first item; a
        // non-numeric value throws NumberFormatException to the caller.
        if(currentId.equals("")){
            pvOptions.setSelectOptions(0);
        }else{
            pvOptions.setSelectOptions(Integer.parseInt(currentId));
        }

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                JSONObject obj = new JSONObject();
                try {
                    // For example, choosing 朋友 sends relation 朋友 with id 3, which a later call can
                    // pass back as currentId.
                    obj.put("relation", items.get(options1));
                    obj.put("id",options1);
                    callback.apply(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });

        pvOptions.show();
    }


    public static void selectBirthday(WebView webview, String currentDate, final JsCallback callback) throws ParseException {

        // One pattern both parses currentDate and formats the result, so the page gets back the
        // same kind of string it sends, such as 1985年03月.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
        TimePickerView pvTime = new TimePickerView(webview.getContext(), TimePickerView.Type.YEAR_MONTH);
        // Years from 1900 up to the current year can be chosen.
        pvTime.setRange(1900, Calendar.getInstance().get(Calendar.YEAR));
        if(currentDate.equals("")){
            pvTime.setTime(new Date());
        }else{
            // Text not matching the year-month pattern throws ParseException out of this method
            // before the picker shows.
            pvTime.setTime(df.parse(currentDate));
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                try {
                    callback.apply(df.format(date));
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
        pvTime.show();
    }


    /*
     * 选择行政区域
     */
    public static synchronized void selectDistrict(WebView webview, JSONObject citys, final JsCallback callback) throws JSONException {


        Log.i("args is",citys.toString());
        // Loads the tables under the class lock held by this synchronized method, so the lists are
        // filled before setPicker uses them.
        loadAreas();
        OptionsPickerView pvOptions = new OptionsPickerView(webview.getContext());

        pvOptions.setPicker(proList, cityList, districtList, true);
        pvOptions.setTitle("");
        pvOptions.setCyclic(false, false, false);
        // citys is a JSONObject, so length counts its keys. With exactly one key, the picker
        // starts at the first entries; otherwise it starts where parameters() or the last pick
        // left the positions.
        if(citys.length()==1){
            index1 = 0;
            index2 = 0;
            index3 = 0;
        }

        pvOptions.setSelectOptions(index1, index2, index3);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int options2,int options3) {
                // The chosen positions are saved so a following selectStreet shows the streets of
                // this district.
                index1 = options1;
                index2 = options2;
                index3 = options3;
                JSONArray array = new JSONArray();
                JSONObject obj1 = new JSONObject();
                JSONObject obj2 = new JSONObject();
                JSONObject obj3 = new JSONObject();

                try {
                    obj1.put("code", proList.get(options1).getCode());
                    obj1.put("name",proList.get(options1).getName());
                    array.put(obj1);
                    // City and district entries are added only when their outer position is in
                    // range, so the array sent back has one to three {code, name} objects.
                    if(options1<cityList.size()){
                        obj2.put("code",cityList.get(options1).get(options2).getCode());
                        obj2.put("name",cityList.get(options1).get(options2).getName());
                        array.put(obj2);
                        if(options2<districtList.get(options1).size()){
                            obj3.put("code",districtList.get(options1).get(options2).get(options3).getCode());
                            obj3.put("name",districtList.get(options1).get(options2).get(options3).getName());
                            array.put(obj3);
                        }
                    }
                    callback.apply(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }

            }
        });
        pvOptions.show();
    }

    /*
     * 选择街道
     */
    public static synchronized void selectStreet(WebView webview, String districtCode, String currentStreet, final JsCallback callback) {

        // Street picker for the district at index1, index2 and index3, so selectDistrict or
        // parameters() must have set those positions first.
        OptionsPickerView pvOptions = new OptionsPickerView(webview.getContext());
        loadAreas();
        final ArrayList<ArrayList<ArrayList<ArrayList<AddressEntity>>>> roadList = areaDataBase.getRoadList();
        int roadIndex = 0;
        // currentStreet is compared with street codes to preselect its row; if none matches, the
        // first row is shown.
        for (int i = 0,size = roadList.get(index1).get(index2).get(index3).size(); i < size; i++) {
            if (roadList.get(index1).get(index2).get(index3).get(i).getCode().equals(currentStreet)) {
                roadIndex = i;
                break;
            }
        }

        pvOptions.setPicker(roadList.get(index1).get(index2).get(index3));
        pvOptions.setTitle("");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(roadIndex);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                JSONObject obj = new JSONObject();
                try {
                    // The listener reads the shared positions again when a row is chosen, so the
                    // street list is the one current at that moment.
                    obj.put("code",roadList.get(index1).get(index2).get(index3).get(options1).getCode());
                    obj.put("name",roadList.get(index1).get(index2).get(index3).get(options1).getName());
                    callback.apply(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
        pvOptions.show();
    }

    /*
    *完善患者信息界面提交接口
     */
    public static void postEditMemberInfo(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        // The success function gets no arguments. Failure or a non-200 R toasts and then calls the
        // failure function.
        RequestParams params = ServerRequestParams.addDataSign(data);
        Log.d("params", params.toString());
        AsyncHttpClientUtil.get("user/EditMemberInfo", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("request response", response.toString());
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                        failurefunc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "request fail");
                Toast.makeText(webview.getContext(), "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
                try {
                    failurefunc.apply();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });


    }




    //会话界面跳转dialog
    public static void OCAlert(WebView webview, String title, String content){//跳转到dialog
        // Opens DialogActivity with isAlert false using startActivity, so no result comes back to
        // the page.
        Intent intent = new Intent(webview.getContext(),DialogActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("isAlert",false);
        webview.getContext().startActivity(intent);
    }

    //应用内alert  样式
    public static void alert(WebView webview, String title, String content, final JsCallback cancelFunc, final JsCallback okFunc){
        // isAlert true and startActivityForResult let the dialog report back. Only okFunc is
        // stored for doJsCall, replacing any pending callback.
        Intent intent = new Intent(webview.getContext(),DialogActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("isAlert",true);
        setJsCall(webview,okFunc);
        ((Activity) webview.getContext()).startActivityForResult(intent,0);
    }



    /**
     * Opens DisclaimerActivity with no extras and no result handling.
     */
    public static void startConsult(WebView webview){
        Intent intent = new Intent(webview.getContext(),DisclaimerActivity.class);
        webview.getContext().startActivity(intent);
    }



    /*
    * 获取咨询类型接口
     */
    public static void postGetConsultType(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        // Consult types come back in Paramdata as an array; an object there makes getJSONArray
        // throw, and no callback runs.
        RequestParams params = ServerRequestParams.addDataSign(data);
        Log.i("params",params.toString());
        AsyncHttpClientUtil.get("ResourceOfConsult/GetConsultType", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("request response", response.toString());
                    if (response.getInt("R") == 200) {
                        successfunc.apply(response.getJSONArray("Paramdata"));

                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                        failurefunc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "request fail");
                Toast.makeText(webview.getContext(), "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
                try {
                    failurefunc.apply();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * 申请咨询提交接口
     */
    public static void postConsultationApply(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc) throws JSONException {
        // sufferid must have been set with setValue. If not, getString throws JSONException out of
        // this method, and no request is sent.
        data.put("sufferid", dataObject.getString("sufferid"));
        RequestParams params = ServerRequestParams.addDataSign(data);
        Log.i("params", params.toString());
        AsyncHttpClientUtil.get("Applyconsulation/Apply", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("request response", response.toString());
                    if (response.getInt("R") == 200) {
                        // Here Paramdata is read as an object rather than an array.
                        successfunc.apply(response.getJSONObject("Paramdata"));
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                        failurefunc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "request fail");
                Toast.makeText(webview.getContext(), "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
                try {
                    failurefunc.apply();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * 表示联合诊疗支付界面点了支付
     */
    public static void pay(final WebView webview, String payType, final JsCallback succFunc) throws JsCallbackException {

        // payType is parsed as an integer. 0 starts the Alipay flow, 4 completes only inside
        // ConsultationActivity, and other numbers do nothing; non-numeric text throws
        // NumberFormatException.
        switch (Integer.parseInt(payType)){
            case 0://支付宝支付
                JSONObject postValue = new JSONObject();
                try {
                    // If acid was never set, the exception is printed, and the request goes out
                    // with an empty body.
                    postValue.put("acid",dataObject.getString("acid"));//订单id
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams params = ServerRequestParams.addDataSign(postValue);
                AsyncHttpClientUtil.get("Applyconsulation/AliPay", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if(response.getInt("R")==200){//Paramdata 为订单信息
                                // Paramdata is the order string passed to PayTask.
                                final String info = response.get("Paramdata").toString();
                                Thread payThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // PayTask.pay blocks until payment ends, so it runs on its
                                        // own thread rather than the UI thread.
                                        PayTask alipay = new PayTask((Activity) webview.getContext());
                                        final String result = alipay.pay(info,true);
                                        // 支付结果回到主线程交给页面处理
                                        webview.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    succFunc.apply(result);
                                                } catch (JsCallbackException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                                payThread.start();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e("error", "pay fail");

                    }
                });

                break;
            case 4:
                Log.d("context",webview.getContext().toString());
                Activity context = (Activity) webview.getContext();
                // Casts the WebView's context to Activity, then calls back with no arguments only
                // when that activity is a ConsultationActivity.
                if(context instanceof ConsultationActivity){
                    succFunc.apply();
                }
                break;
             default:
        }
    }

    /*
    * 获取待支付费用信息接口
     */
    public static void postGetPayInfo(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        RequestParams params = ServerRequestParams.addDataSign(data);
        // The success function gets the Paramdata object. On a non-200 R or transport failure only
        // a toast appears, and the failure function is never called.
        AsyncHttpClientUtil.get("Userconsulation/GetPayInfo", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("request response", response.toString());
                    if (response.getInt("R") == 200) {
                        successfunc.apply(response.getJSONObject("Paramdata"));
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "request fail");
                Toast.makeText(webview.getContext(), "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /*
    * 获取联合诊疗进度，状态值acstatus接口
     */
    public static void postConsultationDetail(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc) throws JsCallbackException {
        // ac_id is read through getValue. When it was never set, the lookup falls to the UserInfo
        // preferences under the key ac_id and yields an empty string.
        String acid = (String) getValue(webview,"ac_id");
        Log.i("getValue", acid);
        JSONObject sign = new JSONObject();
        try {
            sign.put("acid", acid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(sign);
        AsyncHttpClientUtil.get("Userconsulation/UserConsulationDetail", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        JSONObject obj = response.getJSONObject("Paramdata");
                        // ac_status is stored as consultStatus before the page callback runs, so
                        // the page can read it with getValue during that callback.
                        setValue(webview, obj.getString("ac_status"),"consultStatus");
                        successfunc.apply(obj);
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
                // This handler overrides no onFailure, so transport errors get only the library's
                // default handling.
                Log.i("consultinfo", response.toString());
            }
        });
    }



    /*
    * 获取资源列表接口
     */
    public static void postGetTopConsultResource(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        try {
            // acid comes from ac_id. If that is missing, the error is printed, and the request
            // goes without acid.
            data.put("acid", dataObject.get("ac_id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Userconsulation/GetTopConsultResource", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("PPP", response.toString());

                try {
                    // Only an R of 200 leads to a callback; other codes are logged without a
                    // toast.
                    if (response.getInt("R") == 200) {
                        successfunc.apply(response.getJSONArray("Paramdata"));
                    }
                } catch (JsCallbackException | JSONException e) {
                    e.printStackTrace();
                }
                Log.d("info", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    /*
    * 评价医生
     */
    public static void postConsultEvaluate(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        // The body is sent as given, with nothing added from dataObject.
        Log.i("evaluate", data.toString());
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Userconsulation/ConsultEvaluate", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /*
    * 取消申请
     */
    public static void postCancelConsult(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){

        // Cancels using only the fields the page supplies. Success calls back with no arguments,
        // and other codes toast I.
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Applyconsulation/CancelConsult", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    /*
    *拉取当前咨询报告接口
     */
    public static void postGetReportList(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        try {
            // Same ac_id injection as the resource list; a missing ac_id leaves acid out of the
            // request.
            data.put("acid",dataObject.get("ac_id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/GetReportList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        // The report list arrives as a Paramdata object; no callback runs on a
                        // non-200 R.
                        successfunc.apply(response.getJSONObject("Paramdata"));
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.d("info", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    /*
     *修改患者病史接口
      */
    public static void postEditCasehistory(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        try {
            // The order id for the case history comes from the dataObject key id, which a page
            // must have set.
            data.put("orderid",dataObject.get("id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/EditCasehistory", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
                Log.d("info", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /*
     *医生操作提交接口
      */
    public static void postOperateConsult(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/OperateConsult", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    }else{//不能提交
                        // Uses the static context with a long toast, so setContext must have been
                        // called for this message to show.
                        Toast.makeText(context,response.optString("I"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallbackException e) {
                    e.printStackTrace();
                }
                Log.d("info", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }



    /*
    *
    * 进入会话界面需要进行的请求
     */
    static private void getChatList(final String acid){
        // Called after a consult starts. The chat list is fetched for that acid with isvideo 1,
        // and only its size is logged.
        JSONObject data = new JSONObject();
        try {
            data.put("acid", acid);
            data.put("isvideo",1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams requestParams = ServerRequestParams.addDataSign(data);
        Log.i("params",requestParams.toString());

        AsyncHttpClientUtil.get("Userconsulation/GetChatList", requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("getChatList response", response.toString());
                    if (response.getInt("R") == 200) {
                        JSONArray array = response.getJSONArray("Paramdata");
                        Log.i("getChatList", acid + " chat count: " + array.length());
                    } else {
                        String info = response.getString("I");
                        // Toasts here use the static context, since no WebView is passed in.
                        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("onSuccess error",""+e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "request chat fail");
                Toast.makeText(context, "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Sets the group's receive option to ReceiveAndNotify through TIMGroupManager; both outcomes
     * are only logged.
     */
    static void changeGroupMsgReceive(final String groupId){
        //修改群属性
        TIMGroupManager.getInstance().modifyReceiveMessageOpt(groupId, TIMGroupReceiveMessageOpt.ReceiveAndNotify, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.d("TIM group", "modify receive option failed. code:" + code + "|desc:" + desc);

            }

            @Override
            public void onSuccess() {
                Log.d("TIM group", "modify receive option succ");

            }

        });
    }
    /*
    * 开始咨询
     */
    public static void postStartConsult(final WebView webview, final JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/StartConsult", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        // On success, the page callback runs first, then the chat list request is
                        // sent and the page reloads to show the started consult.
                        successfunc.apply();
                        // optString returns an empty string when the page sent no acid, and that
                        // value is still passed on.
                        final String acid = data.optString("acid");

                        getChatList(acid);
                        webview.reload();

                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    /*
    *
    *专家报告填写提交接口
     */
    public static void postExpertReport(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){
        // Submits an expert's report exactly as the page built it; success calls back with no
        // arguments.
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/FillReport", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /*
    * 专家组最后上传报告接口
     */
    public static void postSubmitReport(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){

        Log.e("cccc",data.toString());
        try {
            // ac_id is added as acid before signing, overwriting any acid the page put in data.
            data.put("acid",dataObject.get("ac_id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/SummaryReport", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                        // After the callback, the WebView steps back one page in its history.
                        webview.goBack();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    /*
    *
    * 等待安排专家组
     */
    public static void postWaitArrangeExperts(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){

        // Same ac_id injection as the other Doctor submits; the result is only a no-argument
        // callback or a toast.
        Log.e("cccc",data.toString());
        try {
            data.put("acid",dataObject.get("ac_id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/ArrangeExperts", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
    /*
    * 查看报告界面治疗方案和用药建议的提交接口
     */
    public static void postConsultToBilling(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){

        Log.e("cccc", data.toString());
        try {
            // ac_id is copied into acid before signing the treatment and medication submission.
            data.put("acid", dataObject.get("ac_id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/ConsultToBilling", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                        // On success, the page is called back, a long confirmation toast shows
                        // through the static context, and the page reloads.
                        Toast.makeText(context, "提交成功",Toast.LENGTH_LONG).show();
                        webview.reload();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Confirms the report for the stored ac_id. On success it calls back, toasts through the
     * static context and steps the WebView back one page.
     */
    public static void postConfirmReport(final WebView webview, JSONObject data, final JsCallback successfunc, final JsCallback failurefunc){

        Log.e("cccc", data.toString());
        try {
            data.put("acid", dataObject.get("ac_id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = ServerRequestParams.addDataSign(data);
        AsyncHttpClientUtil.get("Doctor/ConfirmReport", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("R") == 200) {
                        successfunc.apply();
                        Toast.makeText(context, "提交成功",Toast.LENGTH_LONG).show();
                        // Unlike postConsultToBilling, which reloads, this leaves the current page
                        // after confirming.
                        webview.goBack();
                    } else {
                        String info = response.getString("I");
                        Toast.makeText(webview.getContext(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsCallbackException |JSONException e) {
                    e.printStackTrace();
                }
                Log.i("consultinfo", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fail", responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

}
