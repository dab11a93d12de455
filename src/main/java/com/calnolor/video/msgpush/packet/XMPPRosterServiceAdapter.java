/*
 * Wraps the push service's binder interface so callers can register and unregister a roster
 * callback without handling RemoteException. A failed remote call is only logged, so callers get
 * no sign that it did not happen.
 */
package com.calnolor.video.msgpush.packet;

import android.os.RemoteException;

import xs.push.sms.IXMPPRosterCallback;
import xs.push.sms.IXMPPRosterService;
import xs.push.sms.tools.Log;

/** The app's side of the push service's binder: hands the UI callback to the service. */
public class XMPPRosterServiceAdapter {

	private final IXMPPRosterService rosterService;

	public XMPPRosterServiceAdapter(IXMPPRosterService rosterService) {
		this.rosterService = rosterService;
	}

	public void registerUICallback(IXMPPRosterCallback callback) {
		try {
			rosterService.registerRosterCallback(callback);
		} catch (RemoteException e) {
			Log.e("registerUICallback failed", e);
		}
	}

	public void unregisterUICallback(IXMPPRosterCallback callback) {
		try {
			rosterService.unregisterRosterCallback(callback);
		} catch (RemoteException e) {
			Log.e("unregisterUICallback failed", e);
		}
	}
}
