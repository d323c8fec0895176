/*
 * Dispatches messages on a connection by their command type. Any byte payload is first passed to
 * connection.onReceiveData. Asynchronous sends, synchronous sends and receives are then each
 * forwarded to connection.targetHandler as a bare message with the same what. Both kinds of send
 * copy the incoming message into connection.pendingMessage and restart the protocol's timeout
 * timer with a fresh TimeoutTask before forwarding, and a synchronous send then blocks on
 * connection.lock until it is notified or 2900 ms pass. SEND_NO_RECV stops after the payload step,
 * and any exception hands control to protocol.onTimeout.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.CommandUtil;

import java.util.Timer;

final class ConnectionHandler extends Handler {
    private Connection connection;

    ConnectionHandler(Connection connection) {
        this.connection = connection;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            byte[] data = (byte[]) message.obj;
            // Empty or absent payloads are skipped, so a message that carries only a command type
            // goes straight to the dispatch below.
            if (data != null && data.length > 0) {
                connection.onReceiveData(data);
            }
            if (message.what != CommandType.enum_SEND_NO_RECV.getValue()) {
                if (message.what == CommandType.enum_SEND_ASYNC.getValue()) {
                    connection.pendingMessage = new Message();
                    connection.pendingMessage.copyFrom(message);
                    if (connection.targetHandler != null) {
                        // Each send that has a target replaces timeoutTimer and timeoutTask and
                        // adds one to protocol.state; the new task is due 3000 ms later.
                        connection.protocol.cancelTimer();
                        connection.protocol.timeoutTimer = new Timer();
                        connection.protocol.state++;
                        connection.messageCount++;
                        connection.timeoutTask = new TimeoutTask(connection);
                        connection.protocol.timeoutTimer.schedule(connection.timeoutTask, 3000);
                        Message requestMessage = connection.targetHandler.obtainMessage();
                        // The forwarded message carries no obj; the full copy of the incoming
                        // message stays in pendingMessage.
                        requestMessage.what = message.what;
                        connection.targetHandler.sendMessage(requestMessage);
                    }
                } else {
                    if (message.what == CommandType.enum_SEND_SYNC.getValue()) {
                        connection.pendingMessage = new Message();
                        connection.pendingMessage.copyFrom(message);
                        if (connection.targetHandler != null) {
                            connection.protocol.cancelTimer();
                            connection.protocol.timeoutTimer = new Timer();
                            // Unlike the asynchronous branch, messageCount is not incremented
                            // here.
                            connection.protocol.state++;
                            connection.timeoutTask = new TimeoutTask(connection);
                            connection.protocol.timeoutTimer
                                    .schedule(connection.timeoutTask, 3000);
                            // Holding the EMPTY_BYTES monitor across the wait serializes
                            // synchronous sends that lock the same object, and it is required for
                            // the notify call below.
                            synchronized (BaseProtocol.EMPTY_BYTES) {
                                synchronized (connection.lock) {
                                    try {
                                        Message requestMessage = connection.targetHandler
                                                .obtainMessage();
                                        requestMessage.what = message.what;
                                        connection.targetHandler.sendMessage(requestMessage);
                                        // Blocks this handler's thread until another thread
                                        // notifies lock or 2900 ms pass, which is 100 ms before
                                        // the 3000 ms timeout task is due. If targetHandler shared
                                        // this thread's looper, its handling could not start until
                                        // the wait ended.
                                        connection.lock.wait(2900);
                                    } catch (InterruptedException e) {
                                        CommandUtil.logException(e);
                                    }
                                }
                                // After the wait, a non-empty connection.data wakes one thread
                                // waiting on EMPTY_BYTES. With no data, nothing is woken and the
                                // scheduled timeout task is left in place.
                                if (!CommandUtil.isEmpty(connection.data)) {
                                    BaseProtocol.EMPTY_BYTES.notify();
                                }
                            }
                        }
                    } else {
                        if (message.what == CommandType.enum_RECV.getValue()) {
                            connection.messageCount++;
                            // Receives forward the message without touching the timeout timer;
                            // they only count it.
                            Message requestMessage = connection.targetHandler.obtainMessage();
                            requestMessage.what = message.what;
                            connection.targetHandler.sendMessage(requestMessage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an obj that is not a byte array failing the cast, is treated
            // as a timeout.
            connection.protocol.onTimeout();
        }
    }

}
