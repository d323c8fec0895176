/*
 * Stand-in for the bravator ad server (the real one can't be had), on loopback. It serves the ads
 * of the folder it is given, in turn: each an XML config (*.xml) and the files that it names, sent
 * in chunks. One connection carries one frame each way.
 */
package com.bravator.server;

import com.bravator.sdk.protocol.cmd.CommandAction;
import com.bravator.sdk.protocol.cmd.CommandUtil;
import com.bravator.sdk.protocol.cmd.ResultCode;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQTransferData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class AdServer extends Thread {
	static final int CHUNK = 64;
	private final ServerSocket socket;
	private final File folder;
	/** Each session's file being sent, and how much of it has gone. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Integer> offsets = new HashMap<String, Integer>();
	private int sessionCount;
	private int adCount;

	private AdServer(int port, File folder) throws IOException {
		super("ad-server");
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
		setDaemon(true);
	}

	public static AdServer start(int port, File folder) throws IOException {
		AdServer server = new AdServer(port, folder);
		server.start();
		return server;
	}

	public void close() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				byte[] reply = answer(new WQTransferData(client.getInputStream().readAllBytes()));
				OutputStream out = client.getOutputStream();
				if (reply != null) {
					out.write(reply);
				}
				client.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private File[] configs() {
		File[] configs = folder.listFiles((dir, name) -> name.endsWith(".xml"));
		Arrays.sort(configs);
		return configs;
	}

	private static byte[] frame(String session, ResultCode type, byte[] content) {
		WQTransferData frame = new WQTransferData();
		frame.setSession(session);
		frame.setAction(new CommandAction(type, content));
		return frame.toBytes();
	}

	private boolean knownAd(String adId) throws IOException {
		for (File config : configs()) {
			if (CommandUtil.getValue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8), "AdID").equals(adId)) {
				return true;
			}
		}
		return false;
	}

	byte[] answer(WQTransferData request) throws IOException {
		String session = request.getSession();
		String command = request.getType() == ResultCode.enum_COMMAND.getValue()
				? ((WQCommandContent) request.getContent()).getCommand() : "";
		if (command.startsWith("AD")) {
			session = "s" + ++sessionCount;
			offsets.put(session, 0);
			File[] configs = configs();
			return frame(session, ResultCode.enum_ACK, Files.readAllBytes(configs[adCount++ % configs.length].toPath()));
		}
		if (command.startsWith("ACTION ")) {
			return frame(session, ResultCode.enum_COMMAND, WQCommandContent.encode(true, knownAd(command.substring(7)) ? "OK" : "FAIL"));
		}
		if (!offsets.containsKey(session)) {
			return frame("", ResultCode.enum_ERROR, new byte[] { 33 });
		}
		if (command.startsWith("DONE")) {
			offsets.remove(session);
			files.remove(session);
			return null;
		}
		if (command.startsWith("GET ")) {
			File file = new File(folder, command.substring(4));
			if (!file.isFile()) {
				return frame(session, ResultCode.enum_ERROR, new byte[] { 1 });
			}
			files.put(session, Files.readAllBytes(file.toPath()));
			offsets.put(session, 0);
		}
		byte[] file = files.get(session);
		int offset = offsets.get(session);
		if (file == null || offset >= file.length) {
			return frame(session, ResultCode.enum_EOF, new byte[0]);
		}
		int end = Math.min(offset + CHUNK, file.length);
		offsets.put(session, end);
		return frame(session, ResultCode.enum_SEND, Arrays.copyOfRange(file, offset, end));
	}
}
