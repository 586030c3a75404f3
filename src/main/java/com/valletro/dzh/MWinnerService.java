/*
 * Refreshes the stored broker-name map on a worker thread whenever the service is started with the
 * flag set or the store is empty. It then announces the change by broadcast.
 */
package com.valletro.dzh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;

import java.util.HashMap;

/**
 * Background service that SwitchActivity starts when it routes into the app (with the boolean
 * extra "broker_info" for dialog 9, sent after a language change) and stops on logout or exit.
 * Nothing binds to it. It keeps the broker names the teletext broker queues show: when asked, or
 * when none are kept yet, it fetches the broker page of the current language (UrlBuilder.buildBkrUrl,
 * "|" records code;name), saves the names (PreferenceStore.saveBrokerInfo) and broadcasts
 * UPDATE_BROKER, on which an open teletext screen reloads them.
 */
public class MWinnerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as no request, so only an empty store triggers a fetch.
		boolean brokerInfo = intent != null && intent.getBooleanExtra("broker_info", false);
		if (brokerInfo || PreferenceStore.loadBrokerInfo(this).isEmpty()) {
			// The language is read on the calling thread before the worker starts, so the fetch
			// uses the setting current at start time.
			final int language = PreferenceStore.loadAppSettings(this).getLanguage();
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadBrokerInfo(language);
				}
			}).start();
		}
		// Not sticky: if the process dies the system does not restart the service, and the next
		// start command triggers any fetch still needed.
		return START_NOT_STICKY;
	}

	private void loadBrokerInfo(int language) {
		HashMap<String, String> brokers = new HashMap<String, String>();
		try {
			String body = CommonUtils.requestText((MWinner) getApplication(), UrlBuilder.buildBkrUrl(language));
			for (String record : body.trim().split("\\|")) {
				int semicolon = record.indexOf(';');
				// An index above 0 skips records that have no ';' or an empty code. "12;Name" maps
				// "12" to "Name", and a repeated code keeps its last name.
				if (semicolon > 0) {
					brokers.put(record.substring(0, semicolon).trim(), record.substring(semicolon + 1).trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// An empty parse is not saved, so the store stays empty and the next start command fetches
		// again.
		if (!brokers.isEmpty()) {
			PreferenceStore.saveBrokerInfo(this, brokers);
			sendBroadcast(new Intent("com.valletro.tanrich.action.UPDATE_BROKER"));
		}
	}
}
