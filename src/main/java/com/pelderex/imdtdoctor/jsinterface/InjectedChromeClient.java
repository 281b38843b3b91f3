/*
 * Wraps one name-and-class pair in an InjectObj, so each page gets exactly one bridge object, as
 * ConsultationActivity does for OCModel.
 */
package com.pelderex.imdtdoctor.jsinterface;

/** The bridge for one JS object of the given name. */
public class InjectedChromeClient extends MultiChromeClient {

	public InjectedChromeClient(String injectedName, Class injectedClass) {
		super(new MultiJsCallJava.InjectObj(injectedName, injectedClass));
	}
}
