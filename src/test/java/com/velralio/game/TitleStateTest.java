/*
 * Drives MainGame's title scene under Robolectric against a local GameServer whose NOT, XUX, ERR
 * and ADG replies come from a file, and checks the dialogs, state values and menu buttons that
 * follow. Each test optionally calls serve, then start or toMenu; start builds the activity, gives
 * its window focus and creates the surface through HostSurface so the game can draw. The shared
 * fields controller, game and server are filled by those helpers and torn down by stop, which
 * @After runs and some tests also call mid-test to restart the app. Waiting goes through
 * MainGameTest.runUntil, given a limit in milliseconds, whose boolean result the tests assert.
 */
package com.velralio.game;

import static com.velralio.game.MainGameTest.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.velralio.game.start.HostSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.net.Message;
import app.net.SocketClient;
import stub.server.GameServer;

/** The title screen through the start: notice check, its replies, the menu and the banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h850dp-port-mdpi", shadows = HostSurface.class)
public class TitleStateTest {

	/**
	 * Set by start and cleared by stop, which uses it to tell whether an activity still needs
	 * tearing down.
	 */
	ActivityController<MainGame> controller;
	MainGame game;
	/**
	 * Stays null when a test never calls serve, so stop then has no server to close.
	 */
	GameServer server;

	/** Starts the stand-in server on the game's port with these reply lines for NOT. */
	void serve(String replies) throws Exception {
		// The reply lines go to a temporary file so both overloads hand the server a path;
		// deleteOnExit removes it when the JVM ends, not when the test ends.
		File notice = File.createTempFile("notice", ".txt");
		notice.deleteOnExit();
		Files.write(notice.toPath(), replies.getBytes("UTF-8"));
		serve(notice.toPath());
	}

	void serve(Path notice) throws Exception {
		server = new GameServer(8081, notice);
		// The server runs on its own thread so the test thread stays free to drive the game while
		// replies are served.
		new Thread(server).start();
	}

	TitleState start() {
		// setup takes the activity through create, start, resume and visible; window focus is then
		// set explicitly.
		controller = Robolectric.buildActivity(MainGame.class).setup();
		controller.windowFocusChanged(true);
		game = controller.get();
		// The holder fires surfaceCreated and surfaceChanged only when create is called, so
		// without this step the game has no bitmap to draw into; the size matches the canvas
		// view's own. The cast below holds only while the first scene is the title.
		HostSurface.holderOf(game.canvas).create(game.canvas.viewWidth, game.canvas.viewHeight);
		return (TitleState) game.canvas.scene;
	}

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.close();
		}
		if (controller != null) {
			// Only a title scene can still be running the check, so other scenes skip the wait.
			if (game.canvas.scene instanceof TitleState) {
				TitleState title = (TitleState) game.canvas.scene;
				runUntil(5000, () -> title.state != 1); // lets the notice check end
			}
			// The surface goes first, firing surfaceDestroyed while the activity is still alive,
			// then pause, stop and destroy follow in lifecycle order.
			HostSurface.holderOf(game.canvas).destroy();
			controller.pause().stop().destroy();
			// Nulling the controller makes a later stop, such as @After after a test's own stop,
			// skip the activity teardown.
			controller = null;
		}
	}

	static String dialogText() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is closed, so a runUntil condition can
		// compare it with expected text directly; the cast assumes the latest dialog is an
		// AlertDialog.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	void touch(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point, with no move between, make a tap; the
		// events go straight to the canvas view, not through the window.
		game.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		game.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the middle of a title button and waits until what it does is done. */
	void press(int button, BooleanSupplier done) throws Exception {
		SpritePool.Sprite s = game.canvas.spritePool.sprites[button];
		// The centre uses integer division of the sprite bounds, e.g. left 100 and right 201 give
		// x 150.
		touch((s.left + s.right) / 2, (s.top + s.bottom) / 2);
		assertTrue("button " + button, runUntil(3000, done));
	}

	TitleState toMenu() throws Exception {
		TitleState title = start();
		// Waits up to 20 s for state 4 with active cleared; any touch then moves the title to
		// state 5, the menu the press tests start from.
		assertTrue(runUntil(20000, () -> title.state == 4 && !title.active)); // "press touch"
		touch(240, 400);
		assertTrue(runUntil(3000, () -> title.state == 5));
		return title;
	}

	@Test
	public void noticeShowsAndTheTitleReachesItsMenuWithTheBanner() throws Exception {
		Path file = Paths.get("stubs/notice.txt");
		String notice = null;
		for (String line : Files.readAllLines(file)) {
			// The expected notice is the TXT of the last NOT line in the very file the server
			// serves, so the test follows whatever that file holds.
			notice = line.startsWith("CMD=NOT&") ? new Message(line).get("TXT") : notice;
		}
		String text = notice;
		serve(file);
		TitleState title = start();
		// Read at once after start, before a reply can arrive.
		assertEquals(1, title.state); // CONNECTING SERVER while the check runs
		assertTrue(runUntil(10000, () -> text.equals(dialogText())));
		assertTrue(runUntil(20000, () -> title.state == 4 && !title.active)); // "press touch"
		touch(240, 400);
		assertTrue(runUntil(3000, () -> title.state == 5));
		// The banner is taken as the root layout's last child once the menu is open.
		View banner = game.rootLayout.getChildAt(game.rootLayout.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		// It must be shown and laid out with a height, not merely added.
		assertTrue(runUntil(3000, () -> banner.isShown() && banner.getHeight() > 0));
	}

	@Test
	public void withoutAServerTheCheckFailsAndTheTitleGoesOn() throws Exception {
		TitleState title = start();
		// With no serve call nothing listens on the port, so the check fails; the title still
		// reaches state 4 after that dialog.
		assertTrue(runUntil(10000, () -> "Update check failed...".equals(dialogText())));
		assertTrue(runUntil(20000, () -> title.state == 4));
	}

	@Test
	public void xuxKeepsTheUrlAndShowsDialog10WhoseOkEndsTheGame() throws Exception {
		serve("CMD=XUX&URL=http://update.example/&TXT=Please update\n");
		TitleState title = start();
		assertTrue(runUntil(10000, () -> "Please update".equals(dialogText())));
		assertEquals("http://update.example/", game.canvas.updateUrl);
		assertEquals(16, title.state);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK click posts work to the main looper; idling it runs that work before isFinishing
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void errShowsDialog10() throws Exception {
		serve("CMD=ERR&ERR=1&TXT=Server closed\n");
		TitleState title = start();
		assertTrue(runUntil(10000, () -> "Server closed".equals(dialogText())));
		assertEquals(16, title.state);
		// After ERR the title stays active in state 16 with timer at 1000.
		assertTrue(title.active);
		assertEquals(1000, title.timer);
	}

	@Test
	public void longAndBinaryRepliesReachTheResponsesWhole() throws Exception {
		// Exercises SocketClient with no socket: markConnected and a replaced input stream let
		// readResponse parse bytes directly.
		SocketClient client = new SocketClient(null);
		client.markConnected();
		StringBuilder text = new StringBuilder("CMD=NOT&TXT=");
		while (text.length() < 45000) {
			text.append("notice ");
		}
		client.input = new ByteArrayInputStream((text + "\n").getBytes("UTF-8"));
		// readResponse returns false while the line is incomplete; asserting that input remains on
		// each pass turns a reader that stalls into a failure rather than an endless loop.
		while (!client.readResponse()) {
			assertTrue(client.input.available() > 0);
		}
		// The 12 characters of "CMD=NOT&TXT=" are dropped, so the value must be the rest of the
		// line in full, without the newline.
		assertEquals(text.length() - 12, client.responses.get(0).get("TXT").length());
		// BIN is followed by the raw bytes 1 and 2, which must come back as a byte payload in a
		// second response.
		client.input = new ByteArrayInputStream(new byte[] {'C', 'M', 'D', '=', 'I', 'M', 'G', '&', 'B', 'I', 'N', '=', 1, 2, '\n'});
		assertTrue(client.readResponse());
		assertEquals("IMG", client.responses.get(1).command);
		assertArrayEquals(new byte[] {1, 2}, client.responses.get(1).payload);
	}

	@Test
	public void adgWithoutAidShowsItsUrlAndStaysWhileWithAidTheTitleGoesOn() throws Exception {
		serve("CMD=ADG&URL=http://ad.example/page\n");
		TitleState title = start();
		// A URL without AID makes the game create a WebView that loads it and also start an
		// activity carrying the same URL.
		assertTrue(runUntil(10000, () -> game.webView != null));
		assertEquals("http://ad.example/page", shadowOf(game.webView).getLastLoadedUrl());
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals("http://ad.example/page", web.getDataString());
		// After 300 ms the title must still be in state 16, not moving on.
		Thread.sleep(300);
		assertEquals(16, title.state);
		// Ends the first app and server so a second run can serve ADG with AID on the same port.
		stop();
		serve("CMD=ADG&AID=x&TXT=Ad notice\n");
		TitleState next = start();
		assertTrue(runUntil(10000, () -> "Ad notice".equals(dialogText())));
		assertTrue(runUntil(20000, () -> next.state == 4));
	}

	@Test
	public void menuOpensInfoAndOptionsAndReturns() throws Exception {
		TitleState title = toMenu();
		// Sprite 3 opens state 10 and sprite 10 returns to 5; sprite 4 opens state 15.
		press(3, () -> title.state == 10);
		press(10, () -> title.state == 5);
		press(4, () -> title.state == 15);
		touch(100, 300);
		Camera camera = game.canvas.camera;
		// The expected offset is the touch point less (240, 400): 100 - 240 = -140 and 300 - 400 =
		// -100.
		assertTrue(runUntil(3000, () -> camera.offsetX == -140 && camera.offsetY == -100));
		press(12, () -> camera.offsetX == 0 && camera.offsetY == 100);
		press(10, () -> title.state == 5);
		press(4, () -> title.state == 15);
		// In state 15 the back key returns to state 5 at once, with no waiting.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(5, title.state);
		// peek leaves the intent queued so the next line can take and check it.
		press(40, () -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals("http://market.example/", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void soundQualityAndFingerAreSavedAndComeBackAfterARestart() throws Exception {
		TitleState title = toMenu();
		SpritePool.Sprite sound = game.canvas.spritePool.sprites[20], quality = game.canvas.spritePool.sprites[30];
		// The fallback bitmaps are recorded so each press can be seen to swap them.
		BitmapSlot soundOn = sound.fallback, high = quality.fallback;
		press(20, () -> !game.canvas.soundPlayer.enabled && sound.fallback != soundOn);
		press(30, () -> game.canvas.camera.quality == 1 && quality.fallback != high);
		// Quality 1 also turns off bitmap filtering on the shared paint.
		assertFalse(game.canvas.graphics.paint.isFilterBitmap());
		press(4, () -> title.state == 15);
		touch(300, 500);
		assertTrue(runUntil(3000, () -> game.canvas.camera.offsetX == 60));
		// A restart with no server must bring back quality, offset, filtering and sound from what
		// the first run saved.
		stop();
		start();
		assertEquals(1, game.canvas.camera.quality);
		assertEquals(60, game.canvas.camera.offsetX);
		assertFalse(game.canvas.graphics.paint.isFilterBitmap());
		assertFalse(game.canvas.soundPlayer.enabled);
	}

	@Test
	public void startOpensTheLevelSelectAndExitEndsTheGame() throws Exception {
		TitleState title = toMenu();
		press(0, () -> game.canvas.scene instanceof LevelSelectScreen);
		// Leaving for the level select leaves the title's editText null.
		assertNull(title.editText);
		stop();
		// A fresh start is needed since the first run has left the title.
		toMenu();
		press(2, () -> game.isFinishing());
	}
}
