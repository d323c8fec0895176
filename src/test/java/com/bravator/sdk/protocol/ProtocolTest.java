/*
 * Drives ProtocolCore through ProtocolManager, both fresh singletons in each test, either against
 * a loopback AdServer serving the sample ads folder or with hand-built frames. An observer on the
 * manager records whatever it reports, and requestAd waits up to 5 s for the first report and
 * casts it to AdData. The tests cover a whole download, skipping files already cached, session
 * error 33, retries after timeouts, and the settings sent with the first request.
 */
package com.bravator.sdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravator.sdk.cache.FileCache;
import com.bravator.sdk.protocol.a.AdData;
import com.bravator.sdk.protocol.cmd.CommandAction;
import com.bravator.sdk.protocol.cmd.ResultCode;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQTransferData;
import com.bravator.server.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kiss.too.vivid.mt.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Object> received = new CopyOnWriteArrayList<Object>();
	private ProtocolManager manager;
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		manager = ProtocolManager.getInstance(app);
		manager.addObserver((sender, data) -> received.add(data));
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			// Closing frees the manifest's port so the next test's server can bind it again.
			server.close();
		}
	}

	private ProtocolCore core() {
		return ProtocolCore.getInstance(manager);
	}

	private AdData requestAd() throws Exception {
		core().requestAd();
		assertTrue(TestSupport.await(() -> !received.isEmpty()));
		return (AdData) received.get(0);
	}

	/**
	 * Serializes session, result type and content with WQTransferData.toBytes, the same way
	 * AdServer builds its replies.
	 */
	private static byte[] frame(String session, ResultCode type, byte[] content) {
		WQTransferData frame = new WQTransferData();
		frame.setSession(session);
		frame.setAction(new CommandAction(type, content));
		return frame.toBytes();
	}

	@Test
	public void anAdArrivesWholeFromTheServer() throws Exception {
		server = TestSupport.serveAds(new File("stubs/data/ads"));
		AdData ad = requestAd();
		assertTrue(ad.isLoaded() && ad.isFinished());
		byte[] image = Files.readAllBytes(Paths.get("stubs/data/ads/ad1.png"));
		assertArrayEquals(image, FileCache.loadFile(app, "res/", "ad1.png"));
		// loadImages may return a buffer longer than the file, so only its first image.length
		// bytes are compared.
		assertArrayEquals(image, Arrays.copyOf(ad.loadImages(app).get(0), image.length));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/ads/page1.zip")), ad.loadResourceData(app).get(0));
		assertTrue(manager.isConnected());
	}

	@Test
	public void aFileInTheCacheIsNotAskedFor() throws Exception {
		server = TestSupport.serveAds(new File("stubs/data/ads"));
		FileCache.saveFile(app, "res/", "ad1.png", new byte[] { 7, 7 });
		// The cached bytes 7, 7 come back instead of the served image, which shows the file was
		// not downloaded again.
		assertArrayEquals(new byte[] { 7, 7 }, requestAd().loadImages(app).get(0));
	}

	@Test
	public void error33StartsTheSessionAgainAndOtherFramesAreIgnored() {
		ProtocolCore core = core();
		core.start();
		core.transferData.setSession("s1");
		// A frame for session s2 while the core holds s1 gives null, and so does an empty byte
		// array.
		assertNull(core.process(frame("s2", ResultCode.enum_ACK, new byte[0])));
		assertNull(core.process(new byte[0]));

		// Error 33 with an empty session is what AdServer sends for a session it does not know.
		// The core clears its session and answers with an AD command, which opens a new session on
		// the server.
		WQTransferData reply = new WQTransferData(core.process(frame("", ResultCode.enum_ERROR, new byte[] { 33 })));
		assertEquals("", core.transferData.getSession());
		assertTrue(((WQCommandContent) reply.getContent()).getCommand().startsWith("AD"));

		// Any other error code, such as the 1 AdServer sends for a file it lacks, gives no reply
		// and stops the core.
		assertNull(core.process(frame("", ResultCode.enum_ERROR, new byte[] { 1 })));
		assertFalse(core.isRunning());
	}

	@Test
	public void aServerThatDoesNotAnswerIsAskedAgain() throws Exception {
		core().requestAd();
		// No server is listening for these 4 s, so the request must be tried again at least once.
		Thread.sleep(4000);
		assertTrue(core().retryCount >= 1);
		server = TestSupport.serveAds(new File("stubs/data/ads"));
		// A server started after the retries began still delivers the ad, so retrying goes on
		// until one succeeds.
		assertTrue(TestSupport.await(() -> !received.isEmpty()));

		server.close();
		core().requestAd();
		// After a new request, three timeouts leave the core running and the fourth stops it.
		for (int i = 0; i < 3; i++) {
			core().onTimeout();
		}
		assertTrue(core().isRunning());
		core().onTimeout();
		assertFalse(core().isRunning());
	}

	@Test
	public void settingsReadBackAndGoWithTheRequest() throws Exception {
		manager.setValue("width", 320);
		manager.setItem("slot", 2);
		manager.setFlag("sound", true);
		manager.setMode(3);
		// Values of any type read back as strings, for example 320 as "320" and true as "true";
		// setMode stores under the key mode.
		assertEquals("320", manager.getValue("width"));
		assertEquals("true", manager.getValue("sound"));
		assertEquals("3", manager.getValue("mode"));
		assertTrue(manager.hasKey("slot"));
		manager.removeKey("slot");
		assertFalse(manager.hasKey("slot"));
		assertNull(manager.getValue("slot"));
		manager.clearFlag();
		assertFalse(manager.isConnected());

		CommandAction request = core().createInitialAction();
		String text = new WQCommandContent(request.getContent()).getCommand();
		// The settings travel in the text of the first command as key=value pairs. The text is
		// passed as the assertion message so that a failure shows it.
		assertTrue(text, text.contains("width=320") && text.contains("mode=3"));
	}
}
