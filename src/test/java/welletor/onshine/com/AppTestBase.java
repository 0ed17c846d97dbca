package welletor.onshine.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with a UDP socket of the test's on 127.0.0.1:10001 in the
 * lighting controller's place: it answers the seek probe with seekReply (none when null) and
 * queues every other datagram.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final byte[] PROBE = { 0, 1, 0, (byte) 0xF5 };

	DatagramSocket controller;
	volatile String seekReply = "YES";
	final AtomicInteger probes = new AtomicInteger();
	final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

	@Before
	public void startController() throws Exception {
		Shared.getInstance();
		Shared.nullify();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = new DatagramSocket(10001, InetAddress.getByName("127.0.0.1"));
		Thread listener = new Thread(() -> {
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(new byte[512], 512);
					controller.receive(packet);
					byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
					if (!Arrays.equals(data, PROBE)) {
						received.add(data);
						continue;
					}
					probes.incrementAndGet();
					if (seekReply != null) {
						controller.send(new DatagramPacket(seekReply.getBytes(), seekReply.length(), packet.getSocketAddress()));
					}
				}
			} catch (Exception closed) {
			}
		});
		listener.setDaemon(true);
		listener.start();
	}

	@After
	public void stopController() {
		controller.close();
	}

	AreaDBAdapter db() {
		return Shared.getInstance().getAreaDB(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds, failing after 45 s. */
	void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Stores static_ip 127.0.0.1, starts welleTor as LogIn does and waits for the first seek. */
	ActivityController<welleTor> startMain() throws InterruptedException {
		db().updateGeneralSetting("static_ip", "127.0.0.1");
		ActivityController<welleTor> main = Robolectric.buildActivity(welleTor.class).setup();
		await(() -> main.get().mViewFlipper.getCurrentView().getId() != R.id.rlSplash);
		return main;
	}

	/** Hands the service intent that the activity started to CommsService; returns what arrived. */
	byte[] send(Activity activity) throws InterruptedException {
		Intent intent = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(CommsService.class, intent).create().get().onHandleIntent(intent);
		return received.poll(5, TimeUnit.SECONDS);
	}

	/** Drags the wheel up by the given number of rows, in two moves, and lets go. */
	void drag(WheelView wheel, float rows) throws InterruptedException {
		await(() -> wheel.getHeight() > 0);
		float row = wheel.getHeight() / 5f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 3.5f * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, (4 - rows) * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, (4 - rows) * row, 0));
	}

	/** The 12 DIP digits that a DIP header carries in bytes 1 to 3. */
	static String dipOf(byte[] message) {
		int index = (message[0] ^ 0xA5) & 0xFF;
		StringBuilder digits = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			int nibble = ((message[i] ^ index) >> 4) & 0xF;
			assertTrue(((message[i] ^ index) & 0xF) == (nibble ^ 0xF));
			digits.append(String.format("%4s", Integer.toBinaryString(nibble)).replace(' ', '0'));
		}
		return digits.toString();
	}

	static String textAfterHeader(byte[] message) {
		return new String(message, 4, message.length - 4);
	}
}
