/*
 * Drives ALXMLParsar through three sources: an inline string, a compiled layout resource and a URL
 * served by a local HTTP server. Every callback is recorded as a string in order, so each check
 * compares a whole event sequence. Calls keeps a synchronized list because callbacks may come from
 * the task's worker thread as well as from the main looper. run() starts the task, optionally
 * cancels it, then alternates short sleeps with draining the Robolectric main looper until the
 * AsyncTask reports FINISHED.
 */
package atp.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import atp.android.lib.xml.ALXMLParsar;
import atp.android.lib.xml.ALXMLParsarCallback;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XMLParsarTest {

	/**
	 * The attribute holds one escaped ampersand. The item text holds entity references escaped
	 * more than once and a backslash followed by n. The self-closed second item has neither
	 * attributes nor text.
	 */
	static final String XML = "<list n=\"2\"><item id=\"a&amp;b\">x &amp;amp;lt;y&amp;amp;gt; &amp;quot;z&amp;quot;\\n</item><item/></list>";
	/**
	 * In the expected text value, the multiply escaped references arrive as <, > and double
	 * quotes, and the backslash-n arrives as a real newline. The attribute gets only the single
	 * decoding (a&b). The empty item gives a start with a null map and an end, but no value event.
	 */
	static final List<String> EVENTS = List.of("start", "<list {n=2}>", "<item {id=a&b}>",
			"item=x <y> \"z\"\n", "</item>", "<item null>", "</item>", "</list>", "end");

	/** A caller noting each callback in order. */
	static class Calls implements ALXMLParsarCallback {
		final List<String> events = Collections.synchronizedList(new ArrayList<>());
		public void startXMLLoad(ALXMLParsar p) { events.add("start"); }
		public void startXMLTag(ALXMLParsar p, String tag, HashMap<String, String> attr) {
			// Copying into a TreeMap sorts the keys, so the string does not depend on HashMap
			// order. A null map is written as "null".
			events.add("<" + tag + " " + (attr == null ? null : new TreeMap<>(attr)) + ">");
		}
		public void endXMLTag(ALXMLParsar p, String tag) { events.add("</" + tag + ">"); }
		public void getXMLValue(ALXMLParsar p, String tag, String value) { events.add(tag + "=" + value); }
		public void endXMLLoad(ALXMLParsar p) { events.add("end"); }
		public void errorXMLLoad(ALXMLParsar p, Throwable e) { events.add("error"); }
		public void cancelXMLLoad(ALXMLParsar p) { events.add("cancel"); }
	}

	/** Runs the task (its own thread, then the main looper) until it has ended. */
	static List<String> run(ALXMLParsar p, Calls calls, boolean cancel) throws InterruptedException {
		p.execute();
		if (cancel) {
			// The cancel is asked for straight after execute(), while the task has been started.
			p.onCancel(null);
		}
		// At most 1000 passes of 5 ms, about five seconds. If the task never finishes, whatever
		// events arrived are returned and the assertions then fail.
		for (int i = 0; i < 1000 && p.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(5);
			// Results posted to the main looper run only when the test drains it, so each pass
			// idles it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return calls.events;
	}

	static List<String> run(String xml, boolean cancel) throws Exception {
		Calls calls = new Calls();
		ALXMLParsar p = new ALXMLParsar();
		p.initClass(calls, xml);
		return run(p, calls, cancel);
	}

	@Test
	public void parsesAStringAnXmlResourceAndWhatAUrlServes() throws Exception {
		assertEquals(EVENTS, run(XML, false));

		Calls calls = new Calls();
		ALXMLParsar p = new ALXMLParsar();
		p.initClassWithAssets(calls, RuntimeEnvironment.getApplication(), R.layout.absolute_layout);
		List<String> events = run(p, calls, false);
		// The compiled layout gives 8 events in all; only indices 1, 4 and 6 are checked.
		assertEquals(8, events.size());
		// Resource ids come back as "@" plus the integer id, and the layout sizes come back as raw
		// numbers.
		assertEquals("<FrameLayout {id=@" + R.id.baseLayout + ", layout_height=-1, layout_width=-1}>", events.get(1));
		assertEquals("<atp.android.lib.imageview.ALRepeatImageView {id=@" + R.id.backgroundRepeatImage
				+ ", layout_height=-1, layout_width=-1, visibility=1}>", events.get(4));
		assertEquals("</FrameLayout>", events.get(6));

		// Port 0 lets the system choose a free port, which is read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array lets the handler lambda count requests.
		int[] gets = {0};
		server.createContext("/list.xml", ex -> {
			gets[0]++;
			byte[] body = XML.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			calls = new Calls();
			p = new ALXMLParsar();
			p.initClassWithUrl(calls, "http://127.0.0.1:" + server.getAddress().getPort() + "/list.xml");
			// the download is the task's, not the caller's on the main thread
			assertEquals(0, gets[0]);
			// The downloaded bytes give exactly the events of the inline string.
			assertEquals(EVENTS, run(p, calls, false));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void brokenXmlEndsInAnErrorAndACancelInCancelXMLLoad() throws Exception {
		// Both start tags are reported before the mismatched close ends the load in "error", with
		// no "end" and no close events.
		assertEquals(List.of("start", "<a null>", "<b null>", "error"), run("<a><b></a>", false));
		List<String> events = run(XML, true);
		assertEquals("cancel", events.get(events.size() - 1));
		// A cancelled load ends in "cancel" and never also reports "end".
		assertEquals(-1, events.indexOf("end"));
	}
}
