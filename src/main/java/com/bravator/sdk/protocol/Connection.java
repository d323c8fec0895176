/*
 * Runs a looper thread whose handler drives the protocol and starts a Session thread whose handler
 * takes the replies; start blocks until that Session handler exists. Each frame opens a new
 * socket, writes the frame, half-closes it, reads the whole reply and closes, so one frame uses
 * one connection.
 */
package com.bravator.sdk.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * The protocol's thread: its ConnectionHandler sends the frames to the ad server, whose address
 * is the manifest's BRAVATOR_AD_SERVER setting, and the ReplyHandler on the Session thread
 * processes the replies.
 */
final class Connection extends Thread {
	final BaseProtocol protocol;
	Handler targetHandler;
	Handler replyHandler;
	Message pendingMessage;
	int messageCount;
	TimeoutTask timeoutTask;
	/**
	 * Guards targetHandler between start on the caller's thread and the Session thread that sets
	 * it.
	 */
	final Object lock = new Object();
	/**
	 * Starts empty and is cleared before each send, so a failed send leaves empty data and never
	 * the previous reply.
	 */
	byte[] data = BaseProtocol.EMPTY_BYTES;
	private URI server;

	Connection(BaseProtocol protocol) {
		super("bravator-connection");
		this.protocol = protocol;
		setDaemon(true);
	}

	/** Returns once both handlers are there to take messages. */
	@Override
	public void start() {
		super.start();
		synchronized (lock) {
			// The loop guards against spurious wakeups; the Session thread sets targetHandler
			// while holding the same lock.
			while (targetHandler == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// An interrupt makes start return before the handler exists, so targetHandler
					// may still be null afterwards.
					return;
				}
			}
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		replyHandler = new ConnectionHandler(this);
		// The protocol gets this thread's handler before the Session starts, so the protocol's
		// sends queue on this thread.
		protocol.setHandler(replyHandler);
		Session session = new Session(this);
		session.start();
		Looper.loop();
	}

	/**
	 * Sends one frame to the ad server and keeps its reply in data, empty when there is none.
	 */
	void onReceiveData(byte[] frame) {
		data = BaseProtocol.EMPTY_BYTES;
		try {
			if (server == null) {
				// The address is read once from the manifest meta-data and kept; the cast requires
				// the protocol to be a ProtocolCore.
				Context context = ((ProtocolCore) protocol).manager.getContext();
				server = URI.create(context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("BRAVATOR_AD_SERVER"));
			}
			Socket socket = new Socket();
			try {
				// Both the connect and each read wait at most 3000 ms.
				socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), 3000);
				socket.setSoTimeout(3000);
				socket.getOutputStream().write(frame);
				// Half-closing the output tells the server the frame is complete while the reply
				// can still be read.
				socket.shutdownOutput();
				data = socket.getInputStream().readAllBytes();
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			CommandUtil.logException(e);
		}
	}
}
