package com.valletro.dzh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that SwitchActivity starts when it routes into the app (with the boolean
 * extra "broker_info" for dialog 9) and stops on logout or exit. Nothing binds to it.
 */
public class MWinnerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
