/*
 * Shows one of two states, chosen by whether a member is logged on: an input form (id, password,
 * email and a remember box) or the member's name with a logout button. onCreate restores the
 * account from preferences when the process holds none, then fills the form from it. onClick
 * checks the input, hashes the password and sends one of three requests. parseResponse wraps only
 * the logout and activation replies as a one-string list. onDataReceived splits that string at the
 * first '#' and either shows a message or resets the session.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.QuoteDetail;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

/**
 * The quote-service member login (page 13), from Home's Settings tab and Home dialog 17. Login sends
 * the member id and the password's md5 to the logon (LogonTask, "13"), which puts the member's
 * entitlements on the account and opens Home. A logged-on member logs out here ("63", which clears
 * them again); a new member asks for the activation mail ("64"). Both answer "0[#message]" or
 * "code#message".
 */
public class LoginActivity extends BaseActivity {

	private EditText userIdText, passwordText, emailText;
	private CheckBox rememberBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner app = (MWinner) getApplication();
		// A null value means this process has not loaded the server settings. The screen hands off
		// to the switch menu (101) and returns before any view or click listener is set up.
		if (app.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.login);
		setPageId(13);
		// MWinner loads the account in its own onCreate, so this only refills it when something
		// has set it to null since.
		if (app.getAccount() == null) {
			app.setAccount(PreferenceStore.loadLoginInfo(this));
		}
		userIdText = (EditText) findViewById(R.id.edit_text_user_id);
		passwordText = (EditText) findViewById(R.id.edit_text_password);
		emailText = (EditText) findViewById(R.id.edit_text_email);
		rememberBox = (CheckBox) findViewById(R.id.check_box_remember);
		userIdText.setText(app.getAccount().getUsername());
		// The account's visible flag carries the remember-me choice that login saves, so the box
		// comes back as the member left it.
		rememberBox.setChecked(app.getAccount().isVisible());
		// The form and the logout button are shown in turn, never together, and the connected flag
		// decides which.
		findViewById(R.id.layout_input).setVisibility(app.isConnected() ? View.GONE : View.VISIBLE);
		findViewById(R.id.button_logout).setVisibility(app.isConnected() ? View.VISIBLE : View.GONE);
		if (app.isConnected()) {
			((TextView) findViewById(R.id.text_view_member)).setText(getString(R.string.member_logged_in,
					app.getAccount().getSymbol()));
		}
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_logout).setOnClickListener(this);
		findViewById(R.id.button_activation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MWinner app = (MWinner) getApplication();
		String userId = userIdText.getText().toString().trim();
		// The password is hashed here for both login and activation. The emptiness check below
		// tests the typed text, not this hash.
		String password = CommonUtils.md5Hex(passwordText.getText().toString().trim());
		int id = v.getId();
		if (id == R.id.button_logout) {
			progressDialog.show();
			requestTask = new RequestTask();
			requestTask.execute("63", UrlBuilder.buildLogoutUrlForMember(app.getAccount().getSymbol()));
		} else if (id == R.id.button_login || id == R.id.button_activation) {
			String email = emailText.getText().toString().trim();
			// Id and password are required by both buttons, and the email only by activation,
			// because && binds tighter than ||.
			if (userId.length() == 0 || passwordText.getText().toString().trim().length() == 0
					|| id == R.id.button_activation && email.length() == 0) {
				showMessage(getString(R.string.incorrect_input));
				return;
			}
			progressDialog.show();
			if (id == R.id.button_activation) {
				requestTask = new RequestTask();
				requestTask.execute("64",
						UrlBuilder.buildRequestActivationUrlForMember(userId, password, email, settings.getLanguage()));
				return;
			}
			// The in-memory account takes the id, the hash and the remember flag before the logon
			// request goes out.
			QuoteDetail account = app.getAccount();
			account.setUsername(userId);
			account.setPassword(password);
			account.setVisible(rememberBox.isChecked());
			// Without the remember box, a blank QuoteDetail is saved over the stored login, while
			// the in-memory account keeps the credentials for this session.
			PreferenceStore.saveLoginInfo(this, rememberBox.isChecked() ? account : new QuoteDetail());
			logonTask = new LogonTask();
			logonTask.execute("13", UrlBuilder.buildLogonUrl(app, userId, password));
		} else {
			super.onClick(v);
		}
	}

	@Override
	public List<?> parseResponse(String code, String body) {
		// Other codes, the logon's "13" among them, get null here; logout and activation replies
		// become a single trimmed string.
		if (!code.equals("63") && !code.equals("64")) {
			return null;
		}
		List<String> list = new Vector<String>();
		list.add(body.trim());
		return list;
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		String[] reply = ((String) data.get(0)).split("#", 2);
		// Activation always ends in a message, as does any reply whose first field is not "0". A
		// reply of "2#text" shows "text", and a reply with no '#' part shows the general error
		// string.
		if (code.equals("64") || !reply[0].equals("0")) {
			showMessage(reply.length > 1 ? reply[1] : getString(R.string.error_general));
			return;
		}
		// logged out: the member's entitlements go, the credentials stay for the next login
		MWinner app = (MWinner) getApplication();
		// The account is rebuilt from what preferences hold, either the remembered login or a
		// blank one. The typed id is copied back so the field is still filled on the next visit.
		QuoteDetail account = PreferenceStore.loadLoginInfo(this);
		account.setUsername(app.getAccount().getUsername());
		app.setAccount(account);
		// All three session flags are cleared before the switch menu (0, true) reopens, so the
		// screens opened from there see no member.
		app.setDebug(false);
		app.setRealTime(false);
		app.setConnected(false);
		CommonUtils.openSwitchMenu(this, 0, true);
	}
}
