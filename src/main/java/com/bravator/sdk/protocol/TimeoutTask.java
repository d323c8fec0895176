/*
 * Timer task that calls the connection's protocol's onTimeout, which resends the last frame or
 * ends the exchange.
 */
package com.bravator.sdk.protocol;

import java.util.TimerTask;

/**
 * Runs when no reply came in the time that ConnectionHandler gives it.
 */
final class TimeoutTask extends TimerTask {
	private final Connection connection;

	TimeoutTask(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		connection.protocol.onTimeout();
	}
}
