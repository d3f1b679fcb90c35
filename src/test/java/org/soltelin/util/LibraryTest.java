/*
 * Runs the helper classes of the util package under Robolectric so the Android calls work on the
 * JVM. Each test builds its own inputs, such as a local HTTP server, simulated GPS fixes or an
 * inline XML document, and checks the results. No state is shared between tests except the single
 * Robolectric application instance.
 */
package org.soltelin.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soltelin.handyconverter.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Reports a fixed size of 99, so the test can show that a Cacheable's own answer is used in
	 * place of measuring its contents.
	 */
	static class SizedList extends ArrayList<Object> implements Cacheable {
		public int getCachedSize() { return 99; }
	}

	@Test
	public void cacheSizesEstimateObjects() {
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		map.put("ab", 1);
		map.put("c", Arrays.asList(true, 'x', 5L, new Date(), null, new Object()));
		// 36 + "ab" 8 + Integer 4 + "c" 6 + list (36 + 1 + 2 + 8 + 12 + 4 + 4)
		assertEquals(121, CacheSizes.sizeOfObject(map));
		// The long string would add to a measured size, so getting exactly 99 back proves the
		// contents are not walked.
		SizedList own = new SizedList();
		own.add("long string");
		assertEquals(99, CacheSizes.sizeOfObject(own));
		// Null strings and maps count as zero bytes rather than throwing.
		assertEquals(0, CacheSizes.sizeOfString(null));
		assertEquals(0, CacheSizes.sizeOfMap(null));
	}

	@Test
	public void lockManagerLocksPerKey() throws Exception {
		final DefaultLockManager<String> locks = new DefaultLockManager<String>();
		final CountDownLatch otherKey = new CountDownLatch(1);
		final AtomicBoolean got = new AtomicBoolean();
		// The main thread holds "a" for the first half of the test, so the worker can take "b"
		// freely but cannot get "a".
		locks.lock("a");
		Thread t = new Thread() {
			public void run() {
				locks.lock("b");
				locks.unlock("b");
				// This is expected to be false, because "a" is held by another thread and tryLock
				// does not wait.
				got.set(locks.tryLock("a"));
				otherKey.countDown();
				// This call blocks until the main thread releases "a" further down.
				locks.lock("a");
				got.set(true);
				locks.unlock("a");
			}
		};
		t.start();
		otherKey.await();
		// The test waits until the worker is parked inside lock("a") or has died. Otherwise the
		// checks below could run before the worker ever tries to take the lock.
		while (t.getState() != Thread.State.WAITING && t.isAlive())
			Thread.sleep(1);
		assertFalse(got.get());
		// Only "a" counts here: "b" was released and the failed tryLock must not leave an entry.
		assertEquals(1, locks.holding());
		locks.unlock("a");
		t.join();
		assertTrue(got.get());
		assertEquals(0, locks.holding());
		try {
			// Releasing a key that nobody holds is expected to throw IllegalMonitorStateException.
			locks.unlock("a");
			fail();
		} catch (IllegalMonitorStateException e) {
		}
		// interrupted attempts leave no entry behind
		Thread.currentThread().interrupt();
		try {
			locks.lockInterruptibly("c");
			fail();
		} catch (InterruptedException e) {
		}
		// The interrupt flag is set again so that the timed tryLock also starts with a pending
		// interrupt.
		Thread.currentThread().interrupt();
		try {
			locks.tryLock("c", 1, TimeUnit.SECONDS);
			fail();
		} catch (InterruptedException e) {
		}
		assertEquals(0, locks.holding());
	}

	@Test
	public void inputStreamWrapperReadsWindowAfterMark() throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream("abcdefgh".getBytes());
		in.skip(1);
		in.mark(100);
		// The stream is marked at byte 1. With a skip of 2 and a length of 3, reset should
		// position the wrapper at byte 3 ('d') and expose "def" and nothing after it.
		InputStreamWrapper w = new InputStreamWrapper(in, 2, 3);
		w.reset();
		assertEquals("def", new BufferedReader(new InputStreamReader(w, StandardCharsets.UTF_8)).readLine());
		assertEquals(-1, w.read(new byte[4]));
		w.reset();
		assertEquals('d', w.read());
		// Only 'e' and 'f' are left in the window, so a skip of 10 moves just 2 bytes.
		assertEquals(2, w.skip(10));
		assertEquals(-1, w.read());
	}

	@Test
	public void formSubmitPostsFieldsAndReportsStatus() throws Exception {
		final int[] status = {200};
		final String[] body = new String[1];
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/form", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status[0], -1);
			exchange.close();
		});
		server.start();
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
		GoogleFormSubmitHelper helper = new GoogleFormSubmitHelper() {
			public String getSubmitUrl() { return url; }
		};
		try {
			// The null field is sent as an empty value, and the space is form-encoded as '+'.
			assertTrue(helper.submit("a b", null));
			assertEquals("entry.0.single=a+b&entry.1.single=&pageNumber=0&backupCache=&submit=Submit", body[0]);
			status[0] = 500;
			assertFalse(helper.submit("x"));
		} finally {
			server.stop(0);
		}
		// The server is stopped now, so the failed connection must come back as false rather than
		// an exception.
		assertFalse(helper.submit("x"));
	}

	@Test
	public void drawableFactoryCachesBitmaps() {
		BitmapDrawable d1 = (BitmapDrawable) DrawableFactory.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.icon_handyconverter);
		BitmapDrawable d2 = (BitmapDrawable) DrawableFactory.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.icon_handyconverter);
		// Each call returns a new drawable, but both share one cached Bitmap.
		assertNotSame(d1, d2);
		assertSame(d1.getBitmap(), d2.getBitmap());
		assertNull(DrawableFactory.getDrawable(RuntimeEnvironment.getApplication(), 0));
	}

	/**
	 * Builds a GPS fix with the given accuracy in metres, time-stamped age milliseconds before
	 * now.
	 */
	private static Location fix(float accuracy, long age) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis() - age);
		return l;
	}

	@Test
	public void locateHelperReportsBestFixOrLastKnownOrFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final List<Object> got = new ArrayList<Object>();
		LocateHelper helper = new LocateHelper(app) {
			public void locate(Location l) { got.add(l); }
			public void failed(boolean timedout) { got.add(timedout); }
		};
		Location coarse = fix(100, 0), fine = fix(5, 0), fresh = fix(20, 60000);

		// Three fixes arrive inside the 50 ms window. The test expects only the most accurate one,
		// fine at 5 m, and only after the window ends.
		assertTrue(helper.start(50, 0));
		shadowOf(lm).simulateLocation(coarse);
		shadowOf(lm).simulateLocation(fine);
		shadowOf(lm).simulateLocation(fix(50, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());
		// The test advances both the wall clock and the paused main looper past 50 ms, so the
		// window is over whichever clock the helper reads.
		Thread.sleep(60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertEquals(Arrays.asList(fine), got);
		helper.stop();

		got.clear();
		// A 60-second-old last known fix is expected to be reported directly. A 10-minute-old one
		// instead leads to failed(true).
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fresh);
		helper.start(0, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		helper.stop();
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(20, 600000));
		helper.start(0, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(fresh, true), got);
	}

	@Test
	public void prefRemoteUpdateAppliesNewerBlocks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("p", Context.MODE_PRIVATE);
		prefs.edit().putString("old", "1").commit();
		String xml = "<prefs><pref name='p' version='2'>"
				+ "<prefset name='i' type='int'>7</prefset><prefset name='l' type='long'>8</prefset>"
				+ "<prefset name='s' type='string'>x</prefset><prefset name='f' type='float'>1.5</prefset>"
				+ "<prefset name='b' type='boolean'>true</prefset><prefset name='bad' type='int'>z</prefset>"
				+ "<prefdel name='old'/><prefclear/></pref>"
				+ "<pref name='p' version='1'><prefset name='s' type='string'>older</prefset></pref></prefs>";
		// Only the version 2 block is applied. The older version 1 block is ignored, the
		// non-numeric int 'bad' is dropped, and the unconfirmed prefclear leaves the values in
		// place.
		assertTrue(PrefRemoteUpdate.pullUpdateXml(xml, app));
		assertEquals(7, prefs.getInt("i", 0));
		assertEquals(8L, prefs.getLong("l", 0));
		assertEquals("x", prefs.getString("s", null));
		assertEquals(1.5f, prefs.getFloat("f", 0), 0);
		assertTrue(prefs.getBoolean("b", false));
		assertFalse(prefs.contains("bad"));
		assertFalse(prefs.contains("old"));

		prefs.edit().putString("s", "mine").commit();
		// The same document read from a stream does not apply version 2 again, so the local value
		// "mine" survives.
		assertTrue(PrefRemoteUpdate.pullUpdateXml(new ByteArrayInputStream(xml.getBytes()), app));
		assertEquals("mine", prefs.getString("s", null));

		assertTrue(PrefRemoteUpdate.pullUpdateXml(new StringReader("<pref name='p' version='3'>"
				+ "<prefset name='s' type='string'>z</prefset><prefclear confirm='Yes'/></pref>"), app));
		// The confirmed clear removes the earlier typed values. Afterwards s holds "z" and exactly
		// one other entry remains.
		assertEquals(2, prefs.getAll().size());
		assertEquals("z", prefs.getString("s", null));
		// Truncated XML makes the call return false.
		assertFalse(PrefRemoteUpdate.pullUpdateXml("<pref name='p'><prefset", app));
	}
}
