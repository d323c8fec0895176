/*
 * Handles the target side of a command. Every message first calls session.notifyConnected. For
 * asynchronous sends and receives, it runs the protocol over connection.data and sends any
 * non-null reply whose second byte is not the unknown result code to connection.replyHandler, with
 * the same what. For a synchronous send, it instead notifies connection.lock, waking a thread that
 * waits on it, such as the synchronous branch of ConnectionHandler.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.CommandUtil;
import com.bravator.sdk.protocol.cmd.ResultCode;

final class ReplyHandler extends Handler {
    private Session session;

    ReplyHandler(Session session) {
        this.session = session;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            session.notifyConnected();
            if ((message.what == CommandType.enum_SEND_ASYNC.getValue())
                    || (message.what == CommandType.enum_RECV.getValue())) {
                byte[] replyData = session.connection.protocol.process(session.connection.data);
                if (replyData != null) {
                    // Index 1 holds the result code; a reply shorter than two bytes throws here,
                    // and the exception is only logged.
                    if (replyData[1] != ResultCode.enum_UNKNOW.getValue()) {
                        Message connectionMessage = session.connection.replyHandler.obtainMessage();
                        connectionMessage.obj = replyData;
                        connectionMessage.what = message.what;
                        session.connection.replyHandler.sendMessage(connectionMessage);
                    }
                }
            } else if (message.what == CommandType.enum_SEND_SYNC.getValue()) {
                // notify requires holding the monitor of lock and wakes one waiting thread, if
                // there is one.
                synchronized (session.connection.lock) {
                    session.connection.lock.notify();
                }
            }
        } catch (Exception e) {
            CommandUtil.logException(e);
        }
    }

}
