/*
 * Thread that calls PushRegistrar.register with the LoginClickListener's context and the account
 * typed at login.
 */
package app.util;

import app.push.PushRegistrar;

public class RegisterThread extends Thread {
	public final LoginCallback callback;
	
	public RegisterThread(LoginCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		PushRegistrar.register(callback.listener.context, callback.account);
	}

}
