package com.pelderex.imdtdoctor.jsinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.activity.ConsultInfoActivity;
import com.pelderex.imdtdoctor.activity.ConsultTypeActivity;
import com.pelderex.imdtdoctor.activity.ConsultationActivity;
import com.pelderex.imdtdoctor.activity.DialogActivity;
import com.pelderex.imdtdoctor.activity.DisclaimerActivity;
import com.pelderex.imdtdoctor.activity.ExpertSelectActivity;
import com.pelderex.imdtdoctor.activity.ReportActivity;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.entity.AddressEntity;
import com.pelderex.imdtdoctor.entity.PayResult;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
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
 * Every member is static, so the stored values, the pending callback and the picker indexes
 * outlive any one WebView or page and are shared by all callers in the process.
 */
public class OCMedia {

	/**
	 * Holds string or JSONObject values that setValue writes. Several request methods read it with
	 * get or getString, which throw JSONException when a key was never stored, so the matching
	 * setValue call must come first.
	 */
	private static JSONObject dataObject = new JSONObject();
	/**
	 * Holds only the latest callback given to setJsCall, and doJsCall never clears it; a second
	 * setJsCall before the first screen returns replaces the earlier callback.
	 */
	private static JsCallback jsCallback;
	public static Context context;
	/**
	 * Stored by setParameters and reshaped in place by parameters(wv), so the object the caller
	 * passed in is the one that gets changed.
	 */
	private static JSONObject parameters;
	/**
	 * Stays null until loadAreas first runs; a non-null value is the only sign that the tables
	 * below are loaded.
	 */
	private static AreaDataBase areaDataBase;
	/**
	 * Nested lists that run in parallel: cityList.get(p) holds the cities of province p, and
	 * districtList.get(p).get(c) holds the districts of city c in that province.
	 */
	private static ArrayList<AddressEntity> proList;
	private static ArrayList<ArrayList<AddressEntity>> cityList;
	private static ArrayList<ArrayList<ArrayList<AddressEntity>>> districtList;
	/**
	 * Picker positions for province, city and district. The background search in parameters and
	 * the selection handler in selectDistrict write them, and selectStreet reads them to choose
	 * its street list.
	 */
	private static int index1 = 0;
	private static int index2 = 0;
	private static int index3 = 0;

	/**
	 * The WebView argument is ignored; only the data reference is kept, for a later call to
	 * parameters.
	 */
	public static void setParameters(WebView wv, JSONObject data) {
		parameters = data;
	}

	/*
	 * 发送验证码
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 数据
	 * 
	 * @param successfunc 成功回调
	 */
	public static void postSendCode(final WebView wv, JSONObject data,
			final JsCallback successfunc) {
		// The raw data object goes under one "data" parameter without
		// ServerRequestParams.addDataSign, unlike the signed requests further down.
		Log.i("parameters", data + " " + successfunc);
		RequestParams params = new RequestParams();
		params.put("data",data);
		Log.i("param", params.toString());
		// The call returns at once; the handler below runs when the reply or the failure arrives.
		AsyncHttpClientUtil.get("Login/SendResetCode", params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, final JSONObject response) {
						Log.i("verifycode", response.toString());
						try {
							if (response.getInt("R") == 200) {
								Log.e("sucesss", "sent verifycode");
								successfunc.apply();
							} else {
								Toast.makeText(
										wv.getContext(),
										response.getString("I"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						// On a network or HTTP failure the page gets no callback, only the fixed
						// toast.
						Log.e("error", "sent verifycode fail");
						Toast.makeText(wv.getContext(), "验证码发送失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/*
	 * 注册
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 数据
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postRegister(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {
		// Same request shape as postSendCode, but with failurefunc, which runs on both kinds of
		// failure.
		Log.i("parameters", data + " " + successfunc + " " + failurefunc);
		RequestParams params = new RequestParams();
		params.put("data", data);
		Log.i("param", params.toString());
		AsyncHttpClientUtil.get("Login/Register", params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, final JSONObject response) {
						Log.i("register", response.toString());
						try {
							if (response.getInt("R") == 200) {
								Toast.makeText(wv.getContext(), "注册成功！",
										Toast.LENGTH_SHORT).show();
								successfunc.apply();
							} else {
								Toast.makeText(
										wv.getContext(),
										response.getString("I"),
										Toast.LENGTH_SHORT).show();
								failurefunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("error", "register fail");
						// Here failurefunc is applied before the toast, and its exception is
						// caught separately so the toast still shows.
						try {
							failurefunc.apply();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
						Toast.makeText(wv.getContext(), "注册失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/*
	 * 回到上一页
	 * 
	 * @param wv webview
	 */
	public static void goBackPage(WebView wv) {
		// WebView history is used first; only when no page is left to go back to does the back
		// press go to the hosting activity.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			// A WebView whose context is not an Activity has nothing to press back on, so the call
			// does nothing.
			if (!(wv.getContext() instanceof Activity)) {
				return;
			}
			((Activity) wv.getContext()).onBackPressed();
		}

	}

	/*
	 * 回到最初页
	 * 
	 * @param wv webview
	 */
	public static void GobackRoot(WebView wv) {
		Log.i("goback", "goback consult");
		// Unlike goBackPage, WebView history is ignored: the hosting activity is finished whatever
		// pages it has loaded.
		if (!(wv.getContext() instanceof Activity)) {
			return;
		}
		((Activity) wv.getContext()).finish();
	}

	/*
	 * 跳转到下一页
	 * 
	 * @param wv
	 */
	public static void gotoPage(WebView wv, String viewController, JSONObject data) {
		// This overload only handles MCWebViewController; any other name returns without effect.
		if (viewController.equals("MCWebViewController")) {
			try {
				String urlname = data.getString("HtmlName");
				// An HtmlName that starts with "http" is loaded as is, which covers https
				// addresses too; any other value is decrypted with AESOperator and appended to
				// Constant.APPVIEW_PATH.
				if (urlname.substring(0, 4).equals("http")) {
					Log.d("url", urlname);
					wv.loadUrl(urlname);
				} else {
					String newurlname = AESOperator.decrypt(urlname);
					wv.loadUrl(Constant.APPVIEW_PATH + newurlname);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
   
	
	/*
	 * 跳转到某页面
	 * 
	 * @param wv webview对象
	 * 
	 * @param viewController 要跳转到的页面的标识
	 * 
	 * @param data 要跳转到的页面的数据
	 * 
	 * @param callback 点击“下一页”需要回调的方法
	 */
	public static void gotoPage(final WebView wv, String viewController,
			final JSONObject data, final JsCallback callback) {
		// The four-argument form can also open native screens; the callback is only used by the
		// two screens started for a result.
		switch (viewController) {
		case "MCWebViewController":
			try {
				String urlname = data.getString("HtmlName");
				// Unlike the three-argument overload, HtmlName is always decrypted here; there is
				// no check for a plain address.
				String newurlname = AESOperator.decrypt(urlname);
				wv.loadUrl(Constant.APPVIEW_PATH + newurlname);
				// A new InjectedChromeClient, built with the name "OCModel" and OCMedia.class,
				// replaces the WebView's chrome client after the load starts; its title override
				// only passes the title on to super.
				wv.setWebChromeClient(new InjectedChromeClient("OCModel",
						OCMedia.class) {
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case "SubjectViewController":
			// The callback is registered before the screen starts so that the result the screen
			// sends back reaches this page; the cast requires the WebView to live in an Activity.
			setJsCall(wv, callback);
			Intent intentType = new Intent(wv.getContext(),
					ConsultTypeActivity.class);
			((Activity) wv.getContext()).startActivityForResult(intentType, 0);

			break;
		// Same pattern as SubjectViewController: the callback is registered first, then
		// ExpertSelectActivity is started with request code 0.
		case "ExpertLibraryViewController":
			setJsCall(wv, callback);
			Intent intentExpert = new Intent(wv.getContext(),
					ExpertSelectActivity.class);
			((Activity) wv.getContext()).startActivityForResult(intentExpert, 0);
			break;
		case "MyReportViewController": {
			Intent intentReport = new Intent(wv.getContext(), ReportActivity.class);
			// isUpload decides whether ReportActivity opens at all; it only turns false in the
			// ConsultInfoActivity branch below.
			boolean isUpload = true;
			Log.d("context", wv.getContext().toString());
			Activity activity = (Activity) wv.getContext();
			try {
				// Sid and Acid are always copied into the intent; the branch below only applies
				// when the host is ConsultInfoActivity.
				intentReport.putExtra("sid", data.getString("Sid"));
				intentReport.putExtra("acid", data.getString("Acid"));
				if (activity instanceof ConsultInfoActivity) {
					// With Addtype present, its value and Status go to the report screen. Without
					// it, the consultStatus stored by postConsultationDetail is checked: "6" keeps
					// the screen closed, and any other value opens it.
					if (data.has("Addtype")) {
						intentReport.putExtra("viewType", data.getInt("Addtype"));
						intentReport.putExtra("status", data.getString("Status"));
					} else {
						if (dataObject.get("consultStatus").equals("" + 6)) {
							isUpload = false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isUpload) {
				wv.getContext().startActivity(intentReport);
			}
		}

			break;
		}
	}

	/*
	 * 设置jsCall
	 * 
	 * @param wv webview对象
	 * 
	 * @param callback 要设置的jsCallback对象
	 */
	public static void setJsCall(WebView wv, JsCallback callback) {
		// Later calls overwrite the stored callback; the same callback is also handed to OCModel.
		jsCallback = callback;
		OCModel.setJsCall(wv, callback); // 原生界面经 OCModel.doJsCall 回调
	}

	/*
	 * 进行回调
	 * 
	 * @param wv webview对象
	 * 
	 * @param 回调的数据
	 */
	public static void doJsCall(WebView wv, JSONObject response) {
		// Applies whichever callback was registered last, and the wv argument is not used; because
		// it is never cleared, a second doJsCall applies the same callback again.
		try {
			jsCallback.apply(response);
		} catch (JsCallback.JsCallbackException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 设置数据
	 * 
	 * @param wv webview对象
	 * 
	 * @param value 数据的string格式表示
	 * 
	 * @param key 数据的键
	 */
	public static Boolean setValue(WebView wv, String value, String key) {
		// Overwrites any earlier value under the key; with org.json, putting a null value removes
		// the key. The method returns false only when put throws JSONException.
		try {
			dataObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * 设置上下文
	 * 
	 * @param con 上下文
	 */
	public static Boolean setContext(Context con) {
		context = con;
		return true;
	}

	/*
	 * 设置JSONObject格式的数据
	 * 
	 * @param wv webview对象
	 * 
	 * @param value 要设置的数据JSONObject格式表示
	 * 
	 * @param key 数据的键
	 */
	public static Boolean setValue(WebView wv, JSONObject value, String key) {
		// The JSONObject overload stores the object itself, so getValue later returns a JSONObject
		// for this key rather than a string.
		try {
			dataObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * 获取指定数据的值
	 * 
	 * @param key 数据的key
	 */
	public static Object getValue(WebView wv, String key) {
		// The result can be a String, an Integer or a JSONObject, depending on where the key is
		// found.
		Object value;
		try {
			// Values stored in dataObject come first; SharedPreferences "UserInfo" is only read
			// when the key was never stored.
			if (dataObject.has(key)) {

				Log.e("www", key);
				value = dataObject.get(key);
			} else {
				SharedPreferences userInfo = wv.getContext()
						.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				// Some keys map to differently named entries. userId reads user_id with "" as the
				// default, and usertype reads an int with 1 as the default. For example,
				// getValue(wv, "usertype") with nothing stored returns the Integer 1.
				if (key.equals("userId")) {
					value = userInfo.getString("user_id", "");
				} else if (key.equals("usertype")) {
					value = userInfo.getInt("usertype", 1);
				} else if(key.equals("acid")){
					value = dataObject.get("ac_id");
				}else{
					value = userInfo.getString(key, "");
				}
			}
		} catch (JSONException e) {
			// Any JSONException turns into a null result after being printed.
			value = null;
			e.printStackTrace();
		}
		return value;
	}

	/*
	 * 网络请求
	 * 
	 * @param wv webview对象
	 * 
	 * @param apiname 接口名
	 * 
	 * @param data 请求数据
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void request(final WebView wv, String apiname,
			JSONObject data, final JsCallback successfunc,
			final JsCallback failurefunc) {
		// This general-purpose call signs data with ServerRequestParams.addDataSign and sends it
		// to whatever apiname the page passes in.
		RequestParams params = ServerRequestParams.addDataSign(data);

		Log.i("param", params.toString());
		AsyncHttpClientUtil.get(apiname, params, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Log.i("request response", response.toString());
					// On R equal to 200, successfunc receives Paramdata as a JSONArray; a
					// Paramdata that is an object or is missing throws JSONException, and then
					// neither callback runs.
					if (response.getInt("R") == 200) {
						successfunc.apply(response.getJSONArray("Paramdata"));
					} else {
						String info = response.getString("I");
						Toast.makeText(wv.getContext(), info,
								Toast.LENGTH_SHORT).show();
						failurefunc.apply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsCallback.JsCallbackException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A transport failure shows the fixed toast and then runs failurefunc, so the page
				// hears back on both kinds of failure.
				Log.e("error", "request fail");
				Toast.makeText(wv.getContext(), "暂时无法使用，稍后重试",
						Toast.LENGTH_SHORT).show();
				try {
					failurefunc.apply();
				} catch (JsCallback.JsCallbackException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/*
	 * 参数
	 * 
	 * @param wv webview对象
	 * 
	 * @return 参数值
	 * 
	 * @throws JSONException
	 */
	public static JSONObject parameters(WebView wv) throws JSONException {
		// Returns null when setParameters was never called.
		if (parameters == null) {
			return parameters;
		}
		// addressdata arrives as JSON text, and inside it citys and road are also text. They are
		// parsed and written back as a real object and array, so the page receives nested JSON
		// instead of strings.
		final JSONObject addressObject = new JSONObject(
				parameters.getString("addressdata"));
		final JSONArray citysArray = new JSONArray(
				addressObject.getString("citys"));
		JSONObject roadObject = new JSONObject(
				addressObject.getString("road"));
		addressObject.put("citys", citysArray);
		addressObject.put("road", roadObject);
		parameters.put("addressdata", addressObject);
		// The search for matching picker indexes runs on a new thread, and parameters returns
		// before it finishes; a selectDistrict call made at once can still see the old indexes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loading the tables before the search makes proList and the other lists non-null,
				// because loadAreas fills them on its first call.
				loadAreas();
				synchronized (OCMedia.class) { // 选择器读到的三个序号须一并更新
				try {
					// Each level stops at the first entry whose code matches citys[0], citys[1] or
					// citys[2]. If no code matches, the index keeps its earlier value. For
					// example, a match at province 3 and city 1 makes the district search scan
					// districtList.get(3).get(1).
					int i;
					for (i = 0; i < proList.size(); i++) {
						if (proList
								.get(i)
								.getCode()
								.equals(((JSONObject) citysArray.get(0))
										.getString("code"))) {
							index1 = i;
							break;
						}
					}

					for (i = 0; i < cityList.get(index1).size(); i++) {
						if (cityList
								.get(index1)
								.get(i)
								.getCode()
								.equals(((JSONObject) citysArray.get(1))
										.getString("code"))) {
							index2 = i;
							break;
						}
					}
					for (i = 0; i < districtList.get(index1).get(index2)
							.size(); i++) {
						if (districtList
								.get(index1)
								.get(index2)
								.get(i)
								.getCode()
								.equals(((JSONObject) citysArray.get(2))
										.getString("code"))) {
							index3 = i;
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
		}).start();
		return parameters;
	}

	/*
	 * 读入省市区街道表，选择地址前读入一次
	 */
	private static synchronized void loadAreas() {
		// Being static and synchronized, concurrent first calls build the AreaDataBase only once;
		// the three lists are captured once and reused afterwards.
		if (areaDataBase == null) {
			areaDataBase = new AreaDataBase();
			areaDataBase.getAreaData();
			proList = areaDataBase.getProList();
			cityList = areaDataBase.getCityList();
			districtList = areaDataBase.getDistrictList();
		}
	}

	/*
	 * 选择关系
	 * 
	 * @param wv webview对象
	 * 
	 * @param currentId 当前选中关系的序号
	 * 
	 * @param callback 回调方法
	 * 
	 */

	public static void selectRelation(final WebView wv, final String currentId,
							   final JsCallback callback) {
		// A single-level picker over five fixed labels; the id sent back is the label's position
		// in this list.
		final OptionsPickerView pvOptions = new OptionsPickerView(
				wv.getContext());
		final ArrayList<String> items = new ArrayList<>();
		items.add("本人");
		items.add("家人");
		items.add("亲戚");
		items.add("朋友");
		items.add("其他");
		pvOptions.setPicker(items);// 一级选择器
		pvOptions.setTitle("");
		pvOptions.setCyclic(false);

		// An empty currentId preselects position 0; any other value must be numeric, or
		// Integer.parseInt throws NumberFormatException out of this method. For example, "2"
		// preselects 亲戚.
		if (currentId.equals("")) {
			pvOptions.setSelectOptions(0);
		} else {
			pvOptions.setSelectOptions(Integer.parseInt(currentId));
		}

		pvOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// Selecting position 2 sends {"relation":"亲戚","id":2} to the callback.
						JSONObject obj = new JSONObject();
						try {
							obj.put("relation", items.get(options1));
							obj.put("id", options1);
							callback.apply(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}
				});
		pvOptions.show();
	}

	/*
	 * 选择生日
	 * 
	 * @param wv webview对象
	 * 
	 * @param currentDate 当前日期，格式为yyyy年MM月
	 * 
	 * @param callback 回调方法
	 * 
	 * @throws ParseException 解析时间异常
	 */
	public static void selectBirthday(WebView wv, String currentDate,
									  final JsCallback callback) throws ParseException {
		// The same pattern parses the incoming value and formats the chosen one, so the page gets
		// back the same format it sent.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
		TimePickerView pvTime = new TimePickerView(wv.getContext(), TimePickerView.Type.YEAR_MONTH);
		// 控制时间范围
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// Years run from 1900 to the current year, and only year and month can be picked.
		pvTime.setRange(1900, curYear);
		// An empty string preselects today; a value that does not fit the pattern throws
		// ParseException to the caller. For example, "1985年07月" preselects July 1985.
		if (currentDate.equals("")) {
			pvTime.setTime(new Date());
		} else {
			pvTime.setTime(df.parse(currentDate));
		}
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				try {
					// Choosing March 1990 sends "1990年03月".
					callback.apply(df.format(date));
				} catch (JsCallback.JsCallbackException e) {
					e.printStackTrace();
				}
			}
		});

		pvTime.show();
	}

	/*
	 * 选择地址
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 当前地址数据
	 * 
	 * @param callback 回调方法
	 * 
	 * @throws JSONException 解析异常
	 */
	public static synchronized void selectDistrict(WebView wv, JSONObject data,
									  final JsCallback callback) throws JSONException {
		// Synchronized on OCMedia.class, the same lock used by loadAreas, selectStreet and the
		// index search in parameters, so the indexes are not half-written while the picker is set
		// up.
		Log.i("args is", data.toString());
		loadAreas();
		OptionsPickerView pvOptions = new OptionsPickerView(wv.getContext());
		// The three nested lists give one wheel each, and the city and district wheels follow the
		// province and city selected above them.
		pvOptions.setPicker(proList, cityList, districtList, true);// 三级选择器
		pvOptions.setTitle("");
		pvOptions.setCyclic(false, false, false);
		// Data with exactly one key counts as no current address: all three indexes go back to 0.
		// Other data keeps the indexes found by parameters or by an earlier selection.
		if (data.length() == 1) {
			index1 = 0;
			index2 = 0;
			index3 = 0;
		}
		pvOptions.setSelectOptions(index1, index2, index3);
		pvOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int options2,
							int options3) {
						// The selection is stored before answering, so a following selectStreet
						// call reads the streets of the district just chosen.
						index1 = options1;
						index2 = options2;
						index3 = options3;
						JSONArray array = new JSONArray();
						JSONObject obj1 = new JSONObject();
						JSONObject obj2 = new JSONObject();
						JSONObject obj3 = new JSONObject();
						try {
							obj1.put("code", proList.get(options1).getCode());
							obj1.put("name", proList.get(options1).getName());
							array.put(obj1);
							// Each level is added only when its list exists for the chosen parent,
							// so the array holds one to three {code,name} objects. For example,
							// options (2,0,5) give province 2, city 0 of province 2 and district 5
							// of that city.
							if (options1 < cityList.size()) {
								obj2.put("code", cityList.get(options1)
										.get(options2).getCode());
								obj2.put("name", cityList.get(options1)
										.get(options2).getName());
								array.put(obj2);
								if (options2 < districtList.get(options1).size()) {
									obj3.put("code",
											districtList.get(options1)
													.get(options2).get(options3)
													.getCode());
									obj3.put("name",
											districtList.get(options1)
													.get(options2).get(options3)
													.getName());
									array.put(obj3);
								}
							}

							// One JSONException anywhere, or a failing callback, is only printed;
							// the page then gets nothing.
							callback.apply(array);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}
				});
		pvOptions.show();
	}

	/*
	 * 选择街道
	 * 
	 * @param wv webview对象
	 * 
	 * @param districtCode 上级区域的code
	 * 
	 * @param currentStreet 要选择街道的code
	 * 
	 * @param callback 回调方法
	 */
	public static synchronized void selectStreet(final WebView wv, String districtCode,
									String currentStreet, final JsCallback callback) {

		final OptionsPickerView pvOptions = new OptionsPickerView(
				wv.getContext());
		loadAreas();
		// The street list comes from the stored index1 to index3, so the district chosen last in
		// selectDistrict or found by parameters decides which streets are offered.
		final ArrayList<ArrayList<ArrayList<ArrayList<AddressEntity>>>> roadList = areaDataBase
				.getRoadList();
		// 未找到对应街道时默认选中第一项
		int roadIndex = 0;
		for (int i = 0; i < roadList.get(index1).get(index2).get(index3)
				.size(); i++) {
			// The first street whose code equals currentStreet is preselected.
			if (roadList.get(index1).get(index2).get(index3).get(i)
					.getCode().equals(currentStreet)) {
				roadIndex = i;
				break;
			}
		}

		pvOptions.setPicker(roadList.get(index1).get(index2).get(index3));
		pvOptions.setTitle("");
		pvOptions.setCyclic(false);

		pvOptions.setSelectOptions(roadIndex);

		pvOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						JSONObject obj = new JSONObject();
						try {
							// The handler reads index1 to index3 when the user picks, not when the
							// picker opened, and it sends a single {code,name} object.
							obj.put("code", roadList.get(index1).get(index2)
									.get(index3).get(options1).getCode());
							obj.put("name", roadList.get(index1).get(index2)
									.get(index3).get(options1).getName());
							callback.apply(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}
				});
		pvOptions.show();
	}

	/*
	 * 网络请求，修改成员信息
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 要提交的信息JSONObject表示
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postEditMemberInfo(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {

		// Same reply handling as request, except that successfunc runs with no arguments, and the
		// endpoint is fixed to user/EditMemberInfo.
		RequestParams params = ServerRequestParams.addDataSign(data);
		Log.d("params", params.toString());
		AsyncHttpClientUtil.get("user/EditMemberInfo", params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							Log.i("request response", response.toString());
							if (response.getInt("R") == 200) {
								successfunc.apply();
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
								failurefunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("error", "request fail");
						Toast.makeText(wv.getContext(), "暂时无法使用，稍后重试",
								Toast.LENGTH_SHORT).show();
						try {
							failurefunc.apply();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/*
	 * OCAlert
	 * 
	 * @param wv webview对象
	 * 
	 * @param title 提醒信息的标题
	 * 
	 * @param content 提醒信息的内容
	 */
	public static void OCAlert(final WebView wv, String title, String content) {
		// With isAlert false the dialog is started without a result and no callback is registered,
		// so nothing tells the page when it closes.
		Intent intent = new Intent(wv.getContext(), DialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("isAlert", false);
		wv.getContext().startActivity(intent);
	}

	/*
	 * Alert
	 * 
	 * @param wv webview对象
	 * 
	 * @param title 提醒信息的标题
	 * 
	 * @param content 提醒信息的内容
	 * 
	 * @param cancelFunc 取消操作的回调
	 * 
	 * @param okFunc 确认操作的回调
	 */
	public static void alert(WebView wv, String title, String content,
			JsCallback cancelFunc, JsCallback okFunc) {

		// With isAlert true, okFunc is registered through setJsCall before DialogActivity starts
		// for a result, so the dialog's answer can reach okFunc; the cast requires an Activity
		// context.
		Intent intent = new Intent(wv.getContext(), DialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("isAlert", true);
		setJsCall(wv, okFunc);
		((Activity) wv.getContext()).startActivityForResult(intent, 0);
	}

	/*
	 * 开始会诊，跳转到免责声明界面
	 * 
	 * @param wv webview对象
	 */
	public static void startConsult(WebView wv) {
		// Opens the disclaimer screen and returns at once; no callback reports back to the page.
		Intent intent = new Intent(wv.getContext(), DisclaimerActivity.class);
		wv.getContext().startActivity(intent);
	}

	/*
	 * 网络请求，获取会诊类型
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 会审类型的JSONObject表示
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postGetConsultType(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {
		// Same flow as request, with the endpoint fixed to ResourceOfConsult/GetConsultType;
		// success passes the Paramdata array.
		RequestParams params = ServerRequestParams.addDataSign(data);

		Log.i("params", params.toString());
		AsyncHttpClientUtil.get("ResourceOfConsult/GetConsultType", params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							Log.i("request response", response.toString());
							if (response.getInt("R") == 200) {
								successfunc
										.apply(response.getJSONArray("Paramdata"));
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
								failurefunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("error", "request fail");
						Toast.makeText(wv.getContext(), "暂时无法使用，稍后重试",
								Toast.LENGTH_SHORT).show();
						try {
							failurefunc.apply();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/*
	 * 网络请求，填写会诊表单
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 会诊表单的JSONObject表示
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postConsultationApply(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc)
			throws JSONException {
		// sufferid must already be stored in dataObject; if it is missing, getString throws
		// JSONException out of this method before any request is sent.
		data.put("sufferid", dataObject.getString("sufferid"));
		RequestParams params = ServerRequestParams.addDataSign(data);
		Log.i("params", params.toString());
		AsyncHttpClientUtil.get("Applyconsulation/Apply", params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							Log.i("request response", response.toString());
							// Unlike request, success passes Paramdata as a JSONObject.
							if (response.getInt("R") == 200) {
								successfunc.apply(response
										.getJSONObject("Paramdata"));
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
								failurefunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("error", "request fail");
						Toast.makeText(wv.getContext(), "暂时无法使用，稍后重试",
								Toast.LENGTH_SHORT).show();
						try {
							failurefunc.apply();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/*
	 * 支付
	 * 
	 * @param wv webview对象
	 * 
	 * @param paytype 支付方式，0为支付宝
	 * 
	 * @param succFunc 成功回调
	 * 
	 * @throws JsCallbackException 回调异常
	 */
	public static void pay(final WebView wv, String paytype,
			final JsCallback succFunc) throws JsCallback.JsCallbackException {
		// paytype must be numeric, or parseInt throws. Values other than 4 and 0 do nothing.
		switch (Integer.parseInt(paytype)) {
		// Case 4 sends no request; it applies succFunc only when the host activity is
		// ConsultationActivity.
		case 4: {
			Log.d("context", wv.getContext().toString());
			Activity activity = (Activity) wv.getContext();
			if (activity instanceof ConsultationActivity) {
				succFunc.apply();
			}
		}
			break;
		case 0:
			JSONObject data = new JSONObject();
			try {
				// A missing acid in dataObject is only printed, and the AliPay request is still
				// sent without it.
				data.put("acid", dataObject.getString("acid"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RequestParams params = ServerRequestParams.addDataSign(data);
			AsyncHttpClientUtil.get("Applyconsulation/AliPay", params,
					new JsonResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							try {
								Log.i("request response", response.toString());
								if (response.getInt("R") == 200) {
									// new Handler() binds to the looper of the thread running
									// onSuccess, so the payment result posted from the worker
									// thread is handled back on that thread.
									Handler mHandler = new Handler() {
										@Override
										@SuppressLint("HandlerLeak")
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 1: {
												PayResult payResult = new PayResult(
														(String) msg.obj);

												String resultStatus = payResult
														.getResultStatus();
												// Only status "9000" runs succFunc; "8000" shows a
												// toast saying the result is being confirmed, and
												// any other status shows a failure toast without a
												// callback.
												if (TextUtils.equals(
														resultStatus, "9000")) {
													try {
														succFunc.apply();
													} catch (JsCallback.JsCallbackException e) {
														e.printStackTrace();
													}
												} else {
													if (TextUtils.equals(
															resultStatus,
															"8000")) {
														Toast.makeText(
																wv.getContext(),
																"支付结果确认中,以会诊详情为准",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																wv.getContext(),
																"支付失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
												break;
											}
											default:
												break;
											}
										};
									};

									JSONObject returnData = response
											.getJSONObject("Paramdata");
									// The order text is the server's content followed by the
									// quoted sign and sign_type RSA. For example, content a=1 and
									// sign xyz give a=1&sign="xyz"&sign_type="RSA".
									final String payInfo = returnData
											.getString("content")
											+ "&sign=\""
											+ returnData.getString("sign")
											+ "\"&sign_type=\"RSA\"";
									// PayTask.pay waits for the payment to finish, so it runs on
									// its own thread; its result string goes back to mHandler as a
									// message with what set to 1.
									Runnable payRunnable = new Runnable() {
										@Override
										public void run() {
											// 构造PayTask 对象
											PayTask alipay = new PayTask(
													(Activity) wv.getContext());
											// 调用支付接口，获取支付结果
											String result = alipay.pay(payInfo,
													true);
											Log.i("result", result);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else {
									String info = response.getString("I");
									Toast.makeText(wv.getContext(), info,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							Log.e("error", "request fail");
							Toast.makeText(wv.getContext(), "暂时无法使用，稍后重试",
									Toast.LENGTH_SHORT).show();
						}

					});
			break;
		}
	}

	/*
	 * 网络请求，获取支付信息
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 请求数据
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postGetPayInfo(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {
		// Same flow as postGetPayInfo's siblings, with success passing the Paramdata object; a
		// transport failure only shows a toast and does not run failurefunc.
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Userconsulation/GetPayInfo", params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							Log.i("request response", response.toString());
							if (response.getInt("R") == 200) {
								successfunc.apply(response
										.getJSONObject("Paramdata"));
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
								failurefunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("error", "request fail");
						Toast.makeText(wv.getContext(), "暂时无法使用，稍后重试",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/*
	 * 获取会诊详情，网络请求
	 * 
	 * @param wv webview对象
	 * 
	 * @param data 未使用，会诊id取自已保存的ac_id
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 * 
	 * @throw JsCallbackException 回调异常
	 */
	public static void postConsultationDetail(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc)
			throws JsCallback.JsCallbackException {
		// The id comes from ac_id through getValue, so ac_id must be stored in dataObject or in
		// UserInfo preferences.
		String acid = (String) getValue(wv, "ac_id");
		Log.i("getValue", acid);
		JSONObject sign = new JSONObject();
		try {
			sign.put("acid", acid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(sign);
		AsyncHttpClientUtil.get("Userconsulation/UserConsulationDetail", params,
				new JsonResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						Log.e("QQQ", response.toString());
						try {
							if (response.getInt("R") == 200) {
								JSONObject object = response
										.getJSONObject("Paramdata");
								// ac_status is stored as consultStatus before the page is
								// answered; gotoPage reads it to decide whether ReportActivity
								// opens.
								setValue(wv, object.getString("ac_status"),
										"consultStatus");
								successfunc.apply(object);
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
								failurefunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
						Log.i("consultinfo", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						// A transport failure runs failurefunc without a toast.
						Log.e("error", "request fail");
						try {
							failurefunc.apply();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/*
	 * 网络请求，获取会诊历史记录
	 * 
	 * @param wv webview对象
	 * 
	 * @param data acid
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postGetTopConsultResource(final WebView wv,
			JSONObject data, final JsCallback successfunc,
			final JsCallback failurefunc) {
		try {
			// acid is taken from the stored ac_id; if it is missing, the error is printed and the
			// request goes out without acid.
			data.put("acid", dataObject.get("ac_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		// This uses JsonHttpResponseHandler directly, and only R equal to 200 gets an answer:
		// successfunc receives the Paramdata array, while any other code calls neither callback.
		AsyncHttpClientUtil.get("Userconsulation/GetTopConsultResource", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						Log.e("PPP", response.toString());
						try {
							if (response.getInt("R") == 200) {
								successfunc.apply(response
										.getJSONArray("Paramdata"));
							}
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d("info", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						// The failure is logged and passed on to the library handler; the page
						// gets no callback.
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}

	/*
	 * 评价回诊
	 * 
	 * @param wv webveiw
	 * 
	 * @param data 评价信息，JsonObject表示
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postConsultEvaluate(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {

		Log.i("evaluate", data.toString());
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Userconsulation/ConsultEvaluate", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (response.getInt("R") == 200) {
								successfunc.apply();
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("consultinfo", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
   
	/*
	 * 取消会诊
	 * 
	 * @param wv webview
	 * 
	 * @param data 要取消的会诊
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postCancelConsult(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {

		// Same reply handling as postConsultEvaluate, sent to Applyconsulation/CancelConsult.
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Applyconsulation/CancelConsult", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (response.getInt("R") == 200) {
								successfunc.apply();
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("consultinfo", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
   
	/*
	 * 获取诊断单
	 * 
	 * @param wv webveiw
	 * 
	 * @param data 获取诊断单的信息
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postGetReportList(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {
		try {
			// acid comes from the stored ac_id, as in postGetTopConsultResource, and success
			// passes Paramdata as a JSONObject.
			data.put("acid", dataObject.get("ac_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Doctor/GetReportList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							// Any code other than 200 is silent: no toast and no callback.
							if (response.getInt("R") == 200) {
								successfunc.apply(response
										.getJSONObject("Paramdata"));
							}
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d("info", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
    
	/*
	 * 填写病历
	 * 
	 * @param wv webveiw
	 * 
	 * @param data 病例信息
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postEditCasehistory(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {
		try {
			// orderid comes from the value stored under id in dataObject; if none is stored, the
			// request is still sent without it.
			data.put("orderid", dataObject.get("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Doctor/EditCasehistory", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (response.getInt("R") == 200) {
								// The toast uses the static context from setContext, not the
								// WebView's context, so setContext must have run before the reply
								// arrives.
								Toast.makeText(context, "提交成功",
										Toast.LENGTH_LONG).show();
								successfunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
						Log.d("info", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
	/*
	 * 接受或拒绝会诊答复
	 * 
	 * @param wv webveiw
	 * 
	 * @param data 
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	
	public static void postOperateConsult(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {		
		// The page's data is signed and sent unchanged; only R equal to 200 shows the toast and
		// runs successfunc, and other codes are silent.
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Doctor/OperateConsult", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (response.getInt("R") == 200) {
								Toast.makeText(context, "提交成功",
										Toast.LENGTH_LONG).show();
								successfunc.apply();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						}
						Log.d("info", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
	
	/*
	 * 开诊
	 * 
	 * @param wv webview
	 * 
	 * @param data 要开始的诊断信息
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postStartConsult(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {

		// Same reply handling as postCancelConsult, sent to Doctor/StartConsult.
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Doctor/StartConsult", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (response.getInt("R") == 200) {
								successfunc.apply();
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("consultinfo", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
    
	/*
	 * 专家填报告
	 * 
	 * @param wv webveiw
	 * 
	 * @param data 专家报告的信息
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void postExpertReport(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc) {
		Log.e("cccc", data.toString());
		try {
			// acid comes from the stored ac_id before the report is signed and sent.
			data.put("acid", dataObject.get("ac_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Doctor/FillReport", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (response.getInt("R") == 200) {
								// On success the hosting activity is finished instead of applying
								// successfunc; this requires the WebView's context to be an
								// Activity.
								Toast.makeText(context, "提交成功",
										Toast.LENGTH_LONG).show();
								((Activity) wv.getContext()).finish();
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("consultinfo", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
	/*
	 * 确认报告(APIConfirmReport)
	 * 
	 * @param wv webveiw
	 * 
	 * @param data 专家报告的信息
	 * 
	 * @param successfunc 成功回调
	 * 
	 * @param failurefunc 失败回调
	 */
	public static void APIConfirmReport(final WebView wv, JSONObject data,
			final JsCallback successfunc, final JsCallback failurefunc){
		Log.e("cccc", data.toString());
		try {
			// acid comes from the stored ac_id, as in postExpertReport.
			data.put("acid", dataObject.get("ac_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Doctor/ConfirmReport", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							// On success, successfunc runs first, then the toast shows, then the
							// WebView returns to its previous page.
							if (response.getInt("R") == 200) {
								successfunc.apply();
								Toast.makeText(context, "提交成功",
										Toast.LENGTH_LONG).show();
								wv.goBack();
							} else {
								String info = response.getString("I");
								Toast.makeText(wv.getContext(), info,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JsCallback.JsCallbackException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("consultinfo", response.toString());
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e("fail", responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
	
	
	
}
