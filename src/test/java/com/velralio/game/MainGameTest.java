/*
 * Runs MainGame on a 480 dp wide portrait screen with surface and toast shadows. It covers the
 * title sequence and back key, handing the running canvas across a recreate, scene readiness,
 * sound resume and slot contention, touch scaling, and persistence of camera and ranking results.
 * Tests start the activity with window focus and create the shadow surface themselves so the game
 * thread can draw. The After method stops the thread before tearing the activity down.
 */
package com.velralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velralio.game.start.HostSurface;
import com.velralio.game.start.HostToast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.SoundPlayer;
import core.Event;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h850dp-port-mdpi", shadows = {HostSurface.class, HostToast.class})
public class MainGameTest {

	// Set by start so that stop tears down whichever activity was built last.
	ActivityController<MainGame> controller;

	MainGame start() {
		controller = Robolectric.buildActivity(MainGame.class).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	@After
	public void stop() {
		if (controller != null) {
			// The game thread is static and outlives the activity, so it is told to stop before
			// the lifecycle is unwound.
			if (MainCanvas.gameThread != null) {
				MainCanvas.gameThread.setRunning(false);
			}
			controller.pause().stop().destroy();
		}
	}

	/** Runs the main looper in step with real time until the condition holds or ms pass. */
	static boolean runUntil(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
		// Sleeping and idling the looper by the same 20 ms keeps the shadow clock in step with the
		// real-time game thread; the condition is checked once more after the deadline.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return done.getAsBoolean();
	}

	static int drawnPixels(Bitmap b) {
		int n = 0;
		// Samples one pixel in each 8 by 8 block and counts those whose RGB, ignoring alpha, is
		// not black.
		for (int y = 0; y < b.getHeight(); y += 8) {
			for (int x = 0; x < b.getWidth(); x += 8) {
				if ((b.getPixel(x, y) & 0xffffff) != 0) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void startRunsTheTitleThroughTheLogoFadeAndBackTwiceEndsTheGame() throws Exception {
		MainGame game = start();
		HostSurface.Holder holder = HostSurface.holderOf(game.canvas);
		// Until the surface exists, the game thread has nothing to draw on.
		holder.create(game.canvas.viewWidth, game.canvas.viewHeight);
		assertEquals(480, game.canvas.viewWidth);
		assertTrue(MainCanvas.gameThread.isAlive());
		assertTrue(runUntil(20000, () -> game.canvas.scene instanceof TitleState && ((TitleState) game.canvas.scene).state == 4));
		assertTrue(runUntil(3000, () -> drawnPixels(holder.snapshot()) > 1000));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only arms the exit; the second finishes the activity.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aConfigurationChangeHandsTheRunningCanvasToTheNewInstance() throws Exception {
		MainGame game = start();
		MainCanvas canvas = game.canvas;
		HostSurface.Holder holder = HostSurface.holderOf(canvas);
		holder.create(canvas.viewWidth, canvas.viewHeight);
		assertTrue(runUntil(20000, () -> canvas.scene instanceof TitleState && ((TitleState) canvas.scene).state == 4));
		// The surface goes away before recreate, as it would in a real configuration change.
		holder.destroy();
		controller.recreate();
		MainGame next = controller.get();
		// The new instance reuses the same canvas: it points the canvas at itself and reparents it
		// into its own canvasLayout, keeping the scene and bitmap.
		assertSame(canvas, next.canvas);
		assertSame(next, canvas.activity);
		assertSame(next.canvasLayout, canvas.getParent());
		assertTrue(canvas.scene instanceof TitleState && canvas.graphics.bitmap != null);
		holder.create(canvas.viewWidth, canvas.viewHeight);
		assertTrue(runUntil(3000, () -> drawnPixels(holder.snapshot()) > 1000));
	}

	@Test
	public void logoAndReadyFramesDrawTheirImagesAndTheRankViewLeavesItsParent() {
		MainGame game = start();
		MainCanvas canvas = game.canvas;
		// The thread is built but not started, so the scenes can be constructed outside the
		// running loop.
		MainCanvas.gameThread = new GameThread(HostSurface.holderOf(canvas), canvas);
		for (int i = 0; i < 4; i++) {
			canvas.graphics.canvas.save();
		}
		canvas.graphics.resetClip();
		// resetClip unwinds the four extra saves back to the base save count of 1.
		assertEquals(1, canvas.graphics.canvas.getSaveCount());
		assertTrue(new LogoScene(canvas).isReady());
		ReadyState ready = new ReadyState(canvas);
		// ReadyState reports not ready on its first check and ready on the next.
		assertFalse(ready.isReady());
		assertTrue(ready.isReady());
		GRankView view = new GRankView(game, null);
		game.rootLayout.addView(view);
		view.removeSelf();
		assertEquals(null, view.getParent());
	}

	@Test
	public void soundResumesAtItsSavedPlaceAndReplayingABusySlotDoesNotHang() throws Exception {
		SoundPlayer player = start().canvas.soundPlayer;
		List<Integer> written = new CopyOnWriteArrayList<Integer>();
		// Records the byte length of every AudioTrack write.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			player.nextTrack = 1;
			player.playSound(R.raw.select);
			assertTrue(runUntil(3000, () -> written.size() > 0));
			written.clear();
			player.states[1].active = true;
			player.states[1].resId = R.raw.select;
			// Resuming from headPosition 500 should write fewer bytes at first than starting from
			// the beginning; the exact length below pins this.
			player.states[1].headPosition = 500;
			player.restart();
			assertTrue(runUntil(3000, () -> written.size() > 0));
			assertEquals(3572 - 38 - 1000, (int) written.get(0));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		SoundPlayer.SoundTrack slot = player.soundTracks[2];
		// Holding the slot's monitor keeps the first playback thread from taking slot 2, so the
		// second playSound on that busy slot must return instead of waiting; the join fails the
		// test if it hangs.
		Thread caller = new Thread(() -> {
			synchronized (slot) { // the first playback thread can't take the slot yet
				player.nextTrack = 2;
				player.playSound(R.raw.select);
				player.nextTrack = 2;
				player.playSound(R.raw.select);
			}
		});
		caller.setDaemon(true);
		caller.start();
		caller.join(5000);
		assertFalse(caller.isAlive());
	}

	@Test
	public void touchesReachTheSceneInLogicalCoordinates() {
		MainGame game = start();
		MainCanvas canvas = game.canvas;
		// The view is twice the logical 480 by 800, so each touch is halved: 480, 800 becomes 240,
		// 400 and 96, 160 becomes 48, 80.
		canvas.setViewSize(960, 1600);
		canvas.scene = new ExitScene(canvas);
		long t = SystemClock.uptimeMillis();
		canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 480, 800, 0));
		canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 96, 160, 0));
		// y 1598 halves to 799, inside the bottom edge; event types are 0 for down, 1 for up and 2
		// for move.
		canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1598, 0));
		Event down = canvas.scene.events.get(0), move = canvas.scene.events.get(1), up = canvas.scene.events.get(2);
		assertEquals("0 240 400", down.type + " " + down.x + " " + down.y);
		assertEquals("2 48 80", move.type + " " + move.x + " " + move.y);
		assertEquals("1 0 799", up.type + " " + up.x + " " + up.y);
	}

	@Test
	public void savedCameraComesBackAfterARestart() {
		MainGame game = start();
		Camera camera = game.canvas.camera;
		assertEquals(1, camera.stars[0]);
		camera.quality = 1;
		camera.stars[5] = 3;
		camera.bestRates[5] = 91.5f;
		// The 700 result with time 12 is kept over the later 300, and totalScore reflects only it;
		// stage 6 has no time.
		camera.recordResult(5, 700, 91.5f, 12);
		camera.recordResult(5, 300, 95f, 3);
		camera.save();
		stop();
		Camera loaded = start().canvas.camera;
		assertEquals(1, loaded.quality);
		assertEquals(3, loaded.stars[5]);
		assertEquals(91.5f, loaded.bestRates[5], 0);
		assertEquals(700, loaded.primaryList.get(5).score);
		assertEquals(Integer.valueOf(12), loaded.primaryList.get(5).time);
		assertEquals(700, loaded.totalScore);
		assertEquals(null, loaded.primaryList.get(6).time);
	}

	@Test
	public void rankingResultIsSavedAndOpensTheListForThatStage() {
		MainGame game = start();
		// A uid of -1 and an empty nick start the form; the returned NICK and UID are saved to the
		// camera before the list for TID 3 opens.
		game.openRankingWithScore("velralio", "1.0.0", 3, -1, "", 900, 2, "88.0% Time20");
		Intent form = shadowOf(game).getNextStartedActivity();
		Intent result = new Intent().putExtra("NICK", "kim").putExtra("UID", 12).putExtra("TID", 3);
		shadowOf(game).receiveResult(form, Activity.RESULT_OK, result);
		assertEquals("kim", game.canvas.camera.nickname);
		assertEquals(12, game.canvas.camera.userId);
		Intent list = shadowOf(game).getNextStartedActivity();
		assertEquals(0, list.getIntExtra("TYPE", -1));
		assertEquals("3,3 Stage", list.getStringExtra("TIDS"));
		assertEquals(12, list.getIntExtra("UID", -1));
		// The saved uid survives a restart.
		stop();
		assertEquals(12, start().canvas.camera.userId);
	}
}
