/*
 * Shows up to five editable parameter fields under a title and reads their text back. setParams
 * shows one row per array entry and records the count in paramCount, which getParams uses to size
 * its result. The OK and cancel buttons both report to the listener passed to the constructor.
 */
package com.valletro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.tanrich.R;

public class ParamDialog extends Dialog {

	/**
	 * Stays 0 until setParams runs, so an earlier getParams returns an empty array.
	 */
	private int paramCount = 0;

	public ParamDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.Theme_CustomDialog);
		setContentView(R.layout.chart_param_dialog);

		findViewById(R.id.param_cancel).setOnClickListener(listener);
		findViewById(R.id.param_ok).setOnClickListener(listener);
	}

	public void setParams(String title, String[] param) {
		((TextView) findViewById(R.id.text_view_title)).setText(title);
		// All rows are hidden first so that a shorter array after a longer one leaves no stale
		// rows showing.
		findViewById(R.id.layout_param1).setVisibility(View.GONE);
		findViewById(R.id.layout_param2).setVisibility(View.GONE);
		findViewById(R.id.layout_param3).setVisibility(View.GONE);
		findViewById(R.id.layout_param4).setVisibility(View.GONE);
		findViewById(R.id.layout_param5).setVisibility(View.GONE);

		// Counts every entry, so with more than five only five rows show and getParams leaves the
		// extra slots null.
		paramCount = param.length;

		if (param.length >= 1) {
			findViewById(R.id.layout_param1).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.edit_text_param1)).setText(param[0]);
		}

		if (param.length >= 2) {
			findViewById(R.id.layout_param2).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.edit_text_param2)).setText(param[1]);
		}
		if (param.length >= 3) {
			findViewById(R.id.layout_param3).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.edit_text_param3)).setText(param[2]);
		}
		if (param.length >= 4) {
			findViewById(R.id.layout_param4).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.edit_text_param4)).setText(param[3]);
		}
		if (param.length >= 5) {
			findViewById(R.id.layout_param5).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.edit_text_param5)).setText(param[4]);
		}
	}

	public String[] getParams() {
		// Returns the text as edited, not the values passed to setParams.
		String[] param = new String[paramCount];

		if (param.length >= 1) {
			param[0] = ((EditText) findViewById(R.id.edit_text_param1)).getText().toString();
		}
		if (param.length >= 2) {
			param[1] = ((EditText) findViewById(R.id.edit_text_param2)).getText().toString();
		}
		if (param.length >= 3) {
			param[2] = ((EditText) findViewById(R.id.edit_text_param3)).getText().toString();
		}
		if (param.length >= 4) {
			param[3] = ((EditText) findViewById(R.id.edit_text_param4)).getText().toString();
		}
		if (param.length >= 5) {
			param[4] = ((EditText) findViewById(R.id.edit_text_param5)).getText().toString();
		}

		return param;
	}
}
