/*
 * Splits the text on ";" and keeps the value between "resultStatus={" and the closing "}". For
 * example, "resultStatus={42};memo={}" gives "42"; with no such part the status stays null.
 */
package com.pelderex.imdtdoctor.entity;

/**
 * The payment result text "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
