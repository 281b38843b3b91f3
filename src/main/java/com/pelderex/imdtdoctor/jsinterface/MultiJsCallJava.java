/*
 * Builds one javascript: URL script that installs a window object for each injected class, and
 * answers each call that object forwards by reflection. The script and call() both go through
 * isBridge, so the function names the page sees are the ones call() can reach. An overloaded name
 * becomes one JS function, and call() tries the overloads in getMethods order. The first overload
 * whose every argument converts is invoked, so a page call never reaches an overload that comes
 * later in that order and also fits.
 */
package com.pelderex.imdtdoctor.jsinterface;

import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives a page JS objects whose functions call the public static methods (first parameter the
 * WebView) of the injected classes. A call reaches Java as prompt() text
 * {"obj":name,"method":m,"types":[typeof of each arg],"args":[...]}, a function arg being its index
 * in window.__jsb.cb; the answer is {"code":200,"result":value} or {"code":500,"result":error}.
 */
public class MultiJsCallJava {

	public static class InjectObj {
		final String name;
		final Class cls;

		public InjectObj(String name, Class cls) {
			this.name = name;
			this.cls = cls;
		}
	}

	/**
	 * Sentinel for an argument that cannot convert to its parameter type. It is kept apart from
	 * null, which a reference parameter may take.
	 */
	private static final Object NO = new Object();
	private final InjectObj[] objs;
	final String script;

	public MultiJsCallJava(InjectObj... objs) {
		this.objs = objs;
		// window.__jsb is created only when absent, so several scripts share one cb list. A
		// function argument is replaced by its push index: OCModel.f(1, fn) sends types
		// ["number","function"] and args [1, k], where k is fn's place in cb. A non-200 answer
		// throws in the page with result as the message.
		StringBuilder js = new StringBuilder("javascript:(function(){var b=window.__jsb=window.__jsb||{cb:[],"
				+ "call:function(n,m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=x==null?'null':typeof x;"
				+ "if(y=='function')x=b.cb.push(x)-1;t.push(y);v.push(x);}"
				+ "var r=JSON.parse(prompt(JSON.stringify({obj:n,method:m,types:t,args:v})));"
				+ "if(r.code!=200)throw new Error(r.result);return r.result;}};");
		for (InjectObj obj : objs) {
			// The TreeSet drops repeated overload names and sorts the rest, so each name yields
			// exactly one JS function.
			TreeSet<String> names = new TreeSet<String>();
			for (Method m : obj.cls.getMethods()) {
				if (isBridge(m)) names.add(m.getName());
			}
			// The if(!window.name) guard leaves an object the page already has untouched, so
			// running the script again replaces nothing.
			js.append("if(!window.").append(obj.name).append("){var o=window.").append(obj.name).append("={};")
					.append(new JSONArray(names)).append(".forEach(function(m){o[m]=function(){return b.call('")
					.append(obj.name).append("',m,arguments)}})}");
		}
		script = js.append("})()").toString();
	}

	private static boolean isBridge(Method m) {
		Class<?>[] p = m.getParameterTypes();
		return Modifier.isStatic(m.getModifiers()) && p.length > 0 && p[0] == WebView.class;
	}

	/** Runs the call that message names and returns the page's answer. */
	public String call(WebView view, String message) {
		try {
			// Malformed text, or a missing types, args, obj or method key, throws JSONException,
			// which the last catch turns into a 500 answer.
			JSONObject call = new JSONObject(message);
			JSONArray types = call.getJSONArray("types");
			JSONArray args = call.getJSONArray("args");
			for (InjectObj obj : objs) {
				if (!obj.name.equals(call.getString("obj"))) continue;
				for (Method m : obj.cls.getMethods()) {
					Class<?>[] p = m.getParameterTypes();
					// The + 1 counts the leading WebView parameter, so a call with two JS
					// arguments only matches methods with three parameters.
					if (!isBridge(m) || !m.getName().equals(call.getString("method")) || p.length != types.length() + 1) continue;
					Object[] values = new Object[p.length];
					values[0] = view;
					boolean fits = true;
					// Conversion stops at the first argument that does not fit, and the loop moves
					// on to the next overload.
					for (int i = 1; fits && i < p.length; i++) {
						values[i] = toJava(view, types.getString(i - 1), args.get(i - 1), p[i]);
						fits = values[i] != NO;
					}
					if (fits) return answer(200, m.invoke(null, values));
				}
			}
			return answer(500, "no method for " + message);
		} catch (InvocationTargetException e) {
			Log.e("MultiJsCallJava", message, e.getCause());
			return answer(500, String.valueOf(e.getCause()));
		} catch (Exception e) {
			Log.e("MultiJsCallJava", message, e);
			return answer(500, e.toString());
		}
	}

	private static Object toJava(WebView view, String type, Object value, Class<?> p) {
		// For a function the value is its cb index, and only a JsCallback parameter accepts it.
		if (type.equals("function")) return p == JsCallback.class ? new JsCallback(view, ((Number) value).intValue()) : NO;
		// A JS null arrives as JSONObject.NULL. Reference parameters receive null, and primitive
		// ones reject it.
		if (value == JSONObject.NULL) return p.isPrimitive() ? NO : null;
		// JSON numbers may be Integer, Long or Double, and each is narrowed to the numeric
		// parameter. For example, 2.7 for an int becomes 2. A number for a float or String
		// parameter falls through to the check below and is rejected.
		if (value instanceof Number) {
			Number n = (Number) value;
			if (p == int.class || p == Integer.class) return n.intValue();
			if (p == long.class || p == Long.class) return n.longValue();
			if (p == double.class || p == Double.class) return n.doubleValue();
		}
		// A primitive boolean is checked through Boolean, because isInstance on a primitive class
		// is never true. Strings, JSONObject and JSONArray pass only to parameters of their own
		// type.
		return (p == boolean.class ? Boolean.class : p).isInstance(value) ? value : NO;
	}

	private static String answer(int code, Object result) {
		try {
			// org.json's put drops a key whose value is null, so null becomes JSONObject.NULL to
			// keep result present for r.result.
			return new JSONObject().put("code", code).put("result", result == null ? JSONObject.NULL : result).toString();
		} catch (JSONException e) {
			// put throws here when the result is a non-finite number such as NaN, and this fixed
			// text still gives the page a parsable failure.
			return "{\"code\":500,\"result\":null}";
		}
	}
}
