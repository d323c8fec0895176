/*
 * Runs the second looper thread, builds the ReplyHandler on it and hands it to Connection under
 * the shared lock, which wakes Connection.start. notifyConnected sets the protocol's connected
 * flag.
 */
package com.bravator.sdk.protocol;

import android.os.Looper;

/**
 * The second thread of a connection, where its ReplyHandler processes the server's replies.
 */
final class Session extends Thread {
	final Connection connection;

	Session(Connection connection) {
		super("bravator-session");
		this.connection = connection;
		setDaemon(true);
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (connection.lock) {
			connection.targetHandler = new ReplyHandler(this);
			connection.lock.notifyAll();
		}
		Looper.loop();
	}

	void notifyConnected() {
		connection.protocol.connected = Boolean.TRUE;
	}
}
