package com.valletro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.tanrich.R;

import java.util.HashMap;
import java.util.Map;

public class NumPadDialog extends Dialog implements DialogInterface.OnKeyListener {

	private Map<Integer, Button> buttons = new HashMap<Integer, Button>();
	private EditText inputView;
	private LayoutInflater inflater;
	private NumberListener numberListener;
	private int maxLength;
	/** OnClickListener for number pad */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is set in buildContentView: 0 to 9 are digits, 10 is search and 11 is
			// delete.
			Integer id = (Integer) v.getTag();
			int selectionIndex;
			if (id >= 0 && id <= 9) {
				String input = "" + id;
				StringBuffer content = new StringBuffer();
				// Ensure input length is within maximum length
				content.append(inputView.getText().toString());
				// The second condition always holds when the first does, since a digit adds one
				// character. The effective limit is maxLength.
				if (content.length() < maxLength && (content.length() + input.length()) <= (maxLength + 1)) {
					content.append(input);
				}
				// Reset content after insertion
				inputView.setText(content.toString());
				// The cursor moves to the end, so digits always append regardless of where the
				// cursor was.
				Selection.setSelection(inputView.getText(), content.length());

			} else if (id == 10) {
				String value = inputView.getText().toString();
				if (value.length() == 0) {
					Toast.makeText(getContext(), R.string.incorrect_input, Toast.LENGTH_LONG).show();
				} else if (numberListener != null) {
					// The length cap of six digits keeps parseInt within int range. Typed text of
					// another kind in the field is reported as incorrect input.
					try {
						numberListener.onNumberEntered(Integer.parseInt(value));
					} catch (NumberFormatException e) {
						Toast.makeText(getContext(), R.string.incorrect_input, Toast.LENGTH_LONG).show();
					}
				}
				inputView.setText("");
				NumPadDialog.this.dismiss();
			} else if (id == 11) {
				selectionIndex = Selection.getSelectionStart(inputView.getText());
				if (selectionIndex > 0) {
					StringBuffer content = new StringBuffer();
					String value = inputView.getText().toString();
					String temp1, temp2;
					// Deletes the character before the cursor and keeps the cursor just before the
					// join.
					temp1 = value.substring(0, selectionIndex - 1);

					if (selectionIndex < value.length()) {
						temp2 = value.substring(selectionIndex, value.length());
					} else {
						temp2 = "";
					}
					content.append(temp1).append(temp2);
					inputView.setText(content.toString());
					Selection.setSelection(inputView.getText(), selectionIndex - 1);
				}
			}
		}
	};

	public NumPadDialog(Context context) {
		this(context, false);
	}

	public NumPadDialog(Context context, boolean is7Digits) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((TextView) findViewById(android.R.id.title)).setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = buildContentView();
		setContentView(view);
		setOnKeyListener(this);
		// Set after the content is built, and setExtendedLength can change it later. A maximum of
		// 5 or 6 digits despite the flag's name.
		maxLength = is7Digits ? 6 : 5;
	}

	/**
	 * Initial related view 
	 * @return the content view for set layout 
	 */
	private View buildContentView() {
		View view = inflater.inflate(R.layout.num_pad_dialog, null);
		inputView = (EditText) view.findViewById(R.id.et_input);

		buttons.put(1, (Button) view.findViewById(R.id.button_1));
		buttons.put(2, (Button) view.findViewById(R.id.button_2));
		buttons.put(3, (Button) view.findViewById(R.id.button_3));
		buttons.put(4, (Button) view.findViewById(R.id.button_4));
		buttons.put(5, (Button) view.findViewById(R.id.button_5));
		buttons.put(6, (Button) view.findViewById(R.id.button_6));
		buttons.put(7, (Button) view.findViewById(R.id.button_7));
		buttons.put(8, (Button) view.findViewById(R.id.button_8));
		buttons.put(9, (Button) view.findViewById(R.id.button_9));
		buttons.put(0, (Button) view.findViewById(R.id.button_0));
		buttons.put(10, (Button) view.findViewById(R.id.button_search));
		buttons.put(11, (Button) view.findViewById(R.id.button_delete));

		for (Integer key : buttons.keySet()) {
			Button b = buttons.get(key);
			b.setTag(key);
			b.setOnClickListener(buttonClickListener);
		}
		return view;
	}

	/** 
	 * Set NumberListener 
	 * @param nl: The NumberListener with onNumberEntered event
	 */
	public void setNumberListener(NumberListener nl) {
		this.numberListener = nl;
	}
	
	/**
	 * Set maximum length of the input 5 digits or 6 digits
	 * @param is7Digits: identify whether the input length of the KeyPad is 6 or not 
	 */
	public void setExtendedLength(boolean is7Digits) {
		maxLength = is7Digits ? 6 : 5;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		/** For capturing number input from keyboard */
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Integer id = null;
			// The top letter row Q..P also maps to the digits 1..9, 0
			switch (keyCode) {
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_P:
					id = 0;
					break;
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_Q:
					id = 1;
					break;
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_W:
					id = 2;
					break;
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_E:
					id = 3;
					break;
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_R:
					id = 4;
					break;
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_T:
					id = 5;
					break;
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_Y:
					id = 6;
					break;
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_U:
					id = 7;
					break;
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_I:
					id = 8;
					break;
				case KeyEvent.KEYCODE_9:
				case KeyEvent.KEYCODE_O:
					id = 9;
					break;
				case KeyEvent.KEYCODE_ENTER:
					// for Search button
					id = 10;
					break;
				case KeyEvent.KEYCODE_DEL:
					// for Delete button
					id = 11;
					break;
				default:
			}
			// Delegate the click event to its related buttons
			Button button = buttons.get(id);
			if (button != null) {
				button.performClick();
				return true;
			}
		}
		// Returns false for unhandled keys, so the dialog's default key handling runs.
		return false;
	}

	public interface NumberListener {

		boolean onNumberEntered(int number);
	}
}
