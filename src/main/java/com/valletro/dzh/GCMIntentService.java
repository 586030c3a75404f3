/*
 * Receives push messages and turns valid alerts into an in-app broadcast or a system notification.
 * onMessage reads the alert extras and drops three kinds of message: those lacking a type or text,
 * those addressed to a different registration id, and types outside the accepted set. It then
 * broadcasts ALERT_MESSAGE when the application reports isReady, and otherwise posts a
 * notification. The method b broadcasts the id it receives under ALERT_REG with the extra regID; a
 * and c do nothing.
 */
package com.valletro.dzh;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;
import com.valletro.tanrich.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void b(Context context, String registrationId) {
		Intent intent = new Intent();
		intent.setAction("com.valletro.tanrich.action.ALERT_REG");
		intent.putExtra("regID", registrationId);
		sendBroadcast(intent);
	}

	@Override
	protected void a(Context context, String value) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		MWinner app = (MWinner) getApplication();
		String alertId = intent.getStringExtra("AAID");
		String localAlertId = GCMRegistrar.getRegistrationId(context);
		String message = intent.getStringExtra("AAMessage");
		String alertType = intent.getStringExtra("AAAlertType");
		String receiveAlertId = intent.getStringExtra("AAExt");
		// A missing AAExt becomes an empty string, so the cursor always gets input. market is
		// taken from the third comma-separated field, so "x,y,z" gives "z"; with fewer than three
		// fields it stays empty.
		receiveAlertId = receiveAlertId == null ? "" : receiveAlertId;
		String market = "";

		CountableCursor cursor = CursorFactory.create(receiveAlertId, ",");
		if (cursor.count() >= 3) {
			cursor.next();
			cursor.next();
			market = cursor.next();
		}

		if (alertType == null || message == null) {
			return;
		}
		// An AAID that differs from this device's registration id is dropped, while messages
		// without an AAID are accepted.
		if (alertId != null && (localAlertId == null || !localAlertId.equals(alertId))) {
			return;
		}
		// Only types 1 to 6, 100 and 200 go on; any other type is dropped without notice.
		if (!alertType.equals("1") && !alertType.equals("2") 
				&& !alertType.equals("3") && !alertType.equals("4") 
				&& !alertType.equals("5") && !alertType.equals("6")
				&& !alertType.equals("100") && !alertType.equals("200")) {
			return;
		}

		Intent alertIntent = new Intent();
		alertIntent.setAction("com.valletro.tanrich.action.ALERT_MESSAGE");
		alertIntent.putExtra("message", message);
		alertIntent.putExtra("alert_type", alertType);
		alertIntent.putExtra("flag", market);
		if (app.isReady()) {
			sendBroadcast(alertIntent);
		} else {
			showAlertNotification(context, message, alertType, market);
		}
	}

	@Override
	protected void c(Context context, String value) {
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static void showAlertNotification(Context context, String message, String alertType, String flag) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);

		Intent notificationIntent = null;
		// alert type 6 opens the app's store page
		if (alertType.equals("6")) {
			Uri uri = Uri.parse("market://details?id=com.valletro.dzh");
			notificationIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		} else {
			notificationIntent = new Intent(context, StartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("alert_type", alertType);
			bundle.putString("flag", flag);
			notificationIntent.putExtra("bundle", bundle);
		}
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// A time-based request code stops the PendingIntents of separate notifications from
		// matching each other, so each keeps its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), notificationIntent, 0);
		
		Notification.Builder ntfBuilder = new Notification.Builder(context);
		ntfBuilder.setSmallIcon(icon);
		ntfBuilder.setContentTitle(title);
		ntfBuilder.setContentText(message);
		ntfBuilder.setContentIntent(contentIntent);
		ntfBuilder.build();
		Notification notification = ntfBuilder.getNotification(); 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The time-based tag gives each alert its own notification rather than replacing the last
		// one with the same id.
		notificationManager.notify("" + System.currentTimeMillis(), R.string.app_name, notification);
	}
}
