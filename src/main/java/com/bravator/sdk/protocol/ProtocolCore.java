/*
 * Keeps one shared instance whose handlers run the ad exchange. requestAd sends an AD command
 * carrying every stored setting, the server's ACK brings the config, and next walks the config's
 * files, sending GET for each one the cache lacks. SEND frames fill the current file chunk by
 * chunk, each answered with an ACK, and EOF saves the file and moves on. When no file is missing,
 * the finished AdData goes to the manager and DONE closes the session; sendAction instead sends
 * ACTION and reports the reply as an ActionResult. lastAction holds the newest frame built so that
 * a timeout can resend it.
 */
package com.bravator.sdk.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravator.sdk.cache.FileCache;
import com.bravator.sdk.protocol.a.ActionResult;
import com.bravator.sdk.protocol.a.AdData;
import com.bravator.sdk.protocol.a.AdType;
import com.bravator.sdk.protocol.cmd.CommandAction;
import com.bravator.sdk.protocol.cmd.CommandUtil;
import com.bravator.sdk.protocol.cmd.ResultCode;
import com.bravator.sdk.protocol.cmd.WQAckContent;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQEofContent;
import com.bravator.sdk.protocol.cmd.WQErrorContent;
import com.bravator.sdk.protocol.cmd.WQSendContent;

import java.util.Arrays;
import java.util.Map;

/**
 * The one protocol: asks the ad server for an ad, takes its config, then each of its files that
 * the cache lacks, chunk by chunk, and hands the whole AdData to the manager. The settings are
 * kept on the device and go with each ad request.
 */
public final class ProtocolCore extends BaseProtocol {
	/**
	 * A timeout resends the last frame up to three times before the exchange stops.
	 */
	private static final int MAX_RETRIES = 3;
	private static ProtocolCore instance;
	ProtocolManager manager;
	private AdData adData = new AdData();
	private CommandAction lastAction;

	public static ProtocolCore getInstance(ProtocolManager manager) {
		// Built lazily on first call; every call replaces the manager with the one passed in.
		if (instance == null) {
			instance = new ProtocolCore();
		}
		instance.manager = manager;
		return instance;
	}

	public void setManager(ProtocolManager manager) {
		this.manager = manager;
	}

	/** Starts the exchange for a new ad, in a new session. */
	public void requestAd() {
		// A new AdData drops any files from an earlier exchange before the new session starts.
		adData = new AdData();
		resetTransfer();
		reset();
		sendAsync(createInitialAction());
	}

	/** Sends an ad's action; the server's answer reaches the manager as an ActionResult. */
	public void sendAction(String adId) {
		// Unlike requestAd, this keeps the current AdData; the action only needs the ad id.
		start();
		sendAsync(command("ACTION " + adId));
	}

	public Boolean isConnected() {
		return connected;
	}

	private SharedPreferences settings() {
		// Every setting lives in this private preference file, and createInitialAction sends all
		// of them.
		return manager.getContext().getSharedPreferences("bravator_settings", Context.MODE_PRIVATE);
	}

	public void setMode(int mode) {
		setValue("mode", mode);
	}

	public void setValue(String key, int value) {
		// Numbers are stored as strings, so getValue and the AD request read every setting the
		// same way; e.g. setMode(2) stores "2" under "mode". commit writes before returning.
		settings().edit().putString(key, String.valueOf(value)).commit();
	}

	/**
	 * Same as setValue.
	 */
	public void setItem(String key, int value) {
		setValue(key, value);
	}

	public void setFlag(String flag, boolean value) {
		// Stored as the text "true" or "false".
		settings().edit().putString(flag, String.valueOf(value)).commit();
	}

	/** Returns null for a key that is not set. */
	public String getValue(String key) {
		return settings().getString(key, null);
	}

	public boolean hasKey(String key) {
		return settings().contains(key);
	}

	public void removeKey(String key) {
		settings().edit().remove(key).commit();
	}

	private CommandAction send(ResultCode type, byte[] content) {
		// Every outgoing frame is built here, so onTimeout always resends the newest one.
		lastAction = new CommandAction(type, content);
		return lastAction;
	}

	private CommandAction command(String command) {
		// Flag false marks a new command rather than a reply.
		return send(ResultCode.enum_COMMAND, WQCommandContent.encode(false, command));
	}

	/** Asks for the next file that the cache lacks; with none left, the ad is complete. */
	private CommandAction next() {
		Context context = manager.getContext();
		// Only an image ad walks its files; any other type goes straight to completion.
		if (adData.getAdType() == AdType.enum_AD_IMAGE) {
			// Loops until the current file name is empty. Files already cached are appended to
			// adData in order, and the first missing one ends the walk with a GET. E.g. a.png
			// cached and b.png not: a.png is loaded, then b.png is asked for, and its EOF later
			// advances the index and comes back here.
			for (String name; (name = adData.getCurrentFileName()).length() > 0; adData.advanceIndex()) {
				if (!FileCache.touchFile("res/", name, context)) {
					return command("GET " + name);
				}
				adData.appendData(FileCache.loadFile(context, "res/", name));
			}
			// Setting the type to enum_AD_RESOURCE first means that when the package's EOF calls
			// next again, the image walk is skipped and the ad completes.
			if (adData.getPagePackageId().length() > 0) {
				adData.setAdType(AdType.enum_AD_RESOURCE);
				if (!FileCache.touchFile("res/", adData.getPagePackageId(), context)) {
					return command("GET " + adData.getPagePackageId());
				}
			}
		}
		// Reached only when nothing is missing; the ad is marked done and handed to the manager
		// before the session stops.
		adData.setLoaded(true);
		adData.markFinished(true);
		manager.notifyAdResponse(adData);
		stop();
		// DONE goes out without waiting for a reply, and null means no further frame follows.
		sendNoRecv(createFinalAction());
		return null;
	}

	@Override
	public CommandAction handleAck(WQAckContent content) {
		// The ACK's text is the ad's config XML; setting the type to image makes next start with
		// the file walk.
		adData.parseConfig(content.getText());
		adData.setAdType(AdType.enum_AD_IMAGE);
		return next();
	}

	@Override
	public CommandAction handleSend(WQSendContent content) {
		byte[] chunk = content.getData();
		// The first chunk of a file adds a buffer the size of that chunk to adData before
		// writeChunk copies the chunk in.
		if (!adData.hasPartialData()) {
			adData.appendData(new byte[chunk.length]);
		}
		adData.writeChunk(chunk);
		// Each chunk is answered with an ACK that has no content.
		return send(ResultCode.enum_ACK, EMPTY_BYTES);
	}

	@Override
	public CommandAction handleEof(WQEofContent content) {
		// Only the bytes up to the write offset are kept; e.g. an offset of 1200 saves 1200 bytes,
		// whatever the buffer's size.
		byte[] file = Arrays.copyOf(adData.getCurrentData(), adData.getWriteOffset());
		FileCache.saveFile(manager.getContext(), "res/", adData.getCurrentFileName(), file);
		// Advancing before next keeps the file just saved from being asked for again.
		adData.advanceIndex();
		return next();
	}

	/** Error 33 (the session is gone) starts the exchange again; any other error ends it. */
	@Override
	public CommandAction handleError(WQErrorContent content) {
		CommandUtil.log("error " + content.getErrorCode());
		// A restart happens only while the protocol is running; otherwise, and for every other
		// code, it stops and sends nothing.
		if (content.getErrorCode() == 33 && isRunning()) {
			adData = new AdData();
			return createInitialAction();
		}
		stop();
		return null;
	}

	@Override
	public CommandAction handleCommand(WQCommandContent content) {
		// A command that is not a reply gets no answer.
		return null;
	}

	@Override
	public CommandAction handleCommandReply(WQCommandContent content) {
		stop();
		// Only the exact text "OK" counts as success; anything else, empty text included, is a
		// failure.
		manager.notifyActionResult(new ActionResult("OK".equals(content.getCommand())));
		return null;
	}

	@Override
	public CommandAction createInitialAction() {
		StringBuilder request = new StringBuilder("AD");
		// E.g. settings mode=2 and sound=true give "AD\nmode=2\nsound=true", in whatever order
		// getAll returns them.
		for (Map.Entry<String, ?> setting : settings().getAll().entrySet()) {
			request.append('\n').append(setting.getKey()).append('=').append(setting.getValue());
		}
		return command(request.toString());
	}

	@Override
	public CommandAction createFinalAction() {
		// The ad id comes from the config's AdID element; with no config it reads as "", giving
		// "DONE ".
		return command("DONE " + CommandUtil.getValue(adData.getConfigData(), "AdID"));
	}

	/** Sends the last frame again, a few times at most, then ends the exchange. */
	@Override
	public void onTimeout() {
		// retryCount is not reset here; after three resends, or once stopped, the timer is
		// cancelled.
		if (isRunning() && retryCount < MAX_RETRIES) {
			retryCount++;
			sendAsync(lastAction);
		} else {
			stop();
			cancelTimer();
		}
	}
}
