/*
 * Builds a dialog from dialog_normal_layout using the Dialog style. Builder collects settings
 * through chained setters that each return the builder. create() inflates the layout, applies the
 * positive button and the message object's fields, and returns the dialog without showing it. Each
 * create() call builds a new dialog from the builder's current values.
 */
package com.pelderex.imdtdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

import org.json.JSONObject;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private JSONObject message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(JSONObject c) {
			this.message = c;
			return this;
		}

		public Builder setTitle(int title) {
			// The string resource must be plain text: getText returns a CharSequence, and styled
			// text is not a String, so the cast would throw.
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the positive button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btn_qd))
						.setText(positiveButtonText);
				// With a null listener the button is still shown but clicking it does nothing
				// here. The listener receives the dialog and BUTTON_POSITIVE, and nothing in this
				// code dismisses the dialog, so the listener must do that itself.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.btn_qd))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// Without positive text the button is set to GONE, so it takes no space in the
				// layout.
				layout.findViewById(R.id.btn_qd).setVisibility(View.GONE);
			}
			// optString returns an empty string for a missing key, so absent fields show as blank.
			// For example, {"s_name":"A","s_sex":"M"} makes personalData read "A, M, , ".
			if (message != null) {
				TextView No=((TextView) layout.findViewById(R.id.No));
				// The fixed label is placed in front of the id value.
				No.setText("编号:"+message.optString("id"));
				TextView condition=((TextView) layout.findViewById(R.id.condition));
				condition.setText(message.optString("title"));
				TextView personalData=((TextView) layout.findViewById(R.id.personalData));
				personalData.setText(message.optString("s_name")+", "+message.optString("s_sex")+", "+message.optString("s_age")+", "+message.optString("content"));
				TextView address=((TextView) layout.findViewById(R.id.address));
				address.setText(message.optString("s_address"));
				TextView service=((TextView) layout.findViewById(R.id.service));
				service.setText(message.optString("consulttypetext"));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
