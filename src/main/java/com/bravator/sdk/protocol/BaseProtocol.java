/*
 * Abstract protocol engine. It parses received frames into WQTransferData, lets the frame content
 * call back into one of the abstract handle methods through doAction, and serializes the returned
 * CommandAction as the reply. Outgoing work is posted to a Handler as Messages whose what is a
 * CommandType value and whose obj is the serialized frame; nothing is posted until setHandler has
 * been called. The constructor starts a Connection bound to this instance. start and stop toggle
 * running under the instance lock, and start also zeroes retryCount and cancels the timeout timer.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandAction;
import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.ResultCode;
import com.bravator.sdk.protocol.cmd.WQAckContent;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQEofContent;
import com.bravator.sdk.protocol.cmd.WQErrorContent;
import com.bravator.sdk.protocol.cmd.WQSendContent;
import com.bravator.sdk.protocol.cmd.WQTransferData;

import java.util.Timer;

public abstract class BaseProtocol {
	public static byte[] EMPTY_BYTES = new byte[0];
	protected static String sessionId = "";
	protected static String sessionKey = "";
	private Handler handler;
	private Connection connection = null;
	public Boolean connected = Boolean.FALSE;
	public int retryCount;
	private boolean running;
	public WQTransferData transferData;
	public int state;
	public Timer timeoutTimer;
	public boolean waiting;

	public BaseProtocol() {
		connection = new Connection(this);
		connection.start();
		retryCount = 0;
		running = false;
		transferData = new WQTransferData();
		state = -1;
		timeoutTimer = null;
		waiting = false;
	}

	/**
	 * The copy of transferData is serialized right away, so later changes to transferData do not
	 * alter the queued bytes; without a handler the action is dropped.
	 */
	private void dispatch(CommandAction cmdAction, int dispatchType) {
		if (handler != null) {
			WQTransferData wqTransferData = new WQTransferData();
			wqTransferData.copyFrom(transferData);
			wqTransferData.setAction(cmdAction);
			Message msg = handler.obtainMessage();
			msg.obj = serialize(wqTransferData);
			msg.what = dispatchType;
			handler.sendMessage(msg);
		}
	}

	private byte[] serialize(WQTransferData wqTransferData) {
		return wqTransferData.toBytes();
	}

	public abstract CommandAction handleAck(WQAckContent wqAckContent);

	public abstract CommandAction handleCommand(WQCommandContent wqCommandContent);

	public abstract CommandAction handleEof(WQEofContent wqEofContent);

	public abstract CommandAction handleError(WQErrorContent wqErrorContent);

	public abstract CommandAction handleSend(WQSendContent wqSendContent);

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected final void sendAsync(CommandAction cmdAction) {
		dispatch(cmdAction, CommandType.enum_SEND_ASYNC.getValue());
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Returns the reply bytes, or null when the frame does not match the current transfer or the
	 * handler returns no action. A mismatch clears waiting. An error frame with code 33 clears the
	 * session before the error content is handled.
	 */
	public final byte[] process(byte[] received) {
		byte[] result = null;
		WQTransferData wqTransferData = new WQTransferData(received);
		if (transferData.matches(wqTransferData)) {
			if ((wqTransferData.getType() == ResultCode.enum_ERROR.getValue())
					&& (((WQErrorContent) wqTransferData.getContent()).getErrorCode() == 33)) {
				resetTransfer();
			}
			CommandAction cmdAction = wqTransferData.getContent().doAction(this);
			if (cmdAction != null) {
                wqTransferData.setAction(cmdAction);
                result = serialize(wqTransferData);
			}
		} else {
            waiting = false;
        }

        return result;
	}

	public abstract CommandAction handleCommandReply(WQCommandContent wqCommandContent);

	public final void cancelTimer() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
	}

	protected final void sendNoRecv(CommandAction cmdAction) {
		dispatch(cmdAction, CommandType.enum_SEND_NO_RECV.getValue());
	}

	public final void stop() {
		synchronized (this) {
			this.running = false;
		}
	}

	/**
	 * Posts a RECV message with no payload; like dispatch, it does nothing while no handler is
	 * set.
	 */
	public final void notifyRecv() {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.obj = null;
			message.what = CommandType.enum_RECV.getValue();
			handler.sendMessage(message);
		}
	}

	protected void resetTransfer() {
		transferData.setSession("");
	}

	/**
	 * Same as start, and also clears waiting.
	 */
	public final void reset() {
		start();
		waiting = false;
	}

	public final void start() {
		synchronized (this) {
			retryCount = 0;
			running = true;
			cancelTimer();
		}
	}

	public abstract CommandAction createInitialAction();

	public abstract CommandAction createFinalAction();

	public abstract void onTimeout();

}
