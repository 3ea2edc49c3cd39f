/*
 * Plays the level select and stage one through the real game thread. Touches are given in logical
 * coordinates, scaled by the canvas ratios, with runUntil waits between steps. It covers page
 * navigation and the stage popup, and tracing and cutting stage one's star through to the result
 * and its saved stars and score. It also covers the pause dialog, sharing the result frame, the
 * board's flood fill, and how the match rate sets stars and the best rate.
 */
package com.velralio.game;

import static com.velralio.game.MainGameTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gh.jranking.RankActivity;
import app.core.Board;
import com.velralio.game.start.HostSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The level select and a stage, run on the game thread over the host's surface. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h850dp-port-mdpi", shadows = HostSurface.class)
public class StageTest {

	// stage 1's star (mask_000) in board coordinates, 10 corners a few pixels outside its edge
	static final int[][] STAR = {{239, 88}, {287, 183}, {392, 198}, {316, 272}, {334, 377}, {240, 328},
			{145, 377}, {163, 272}, {87, 198}, {192, 183}, {239, 88}};
	// touches land 100 above the finger (Camera.offsetY) and the board's top is at 207
	static final int BOARD_TOP = 307;

	/**
	 * Filled by start and cleared by stop, so the After method tears down only a started activity.
	 */
	ActivityController<MainGame> controller;
	MainGame game;
	MainCanvas canvas;

	void start(int scene) {
		controller = Robolectric.buildActivity(MainGame.class).setup();
		controller.windowFocusChanged(true);
		game = controller.get();
		canvas = game.canvas;
		HostSurface.Holder holder = HostSurface.holderOf(canvas);
		holder.create(canvas.viewWidth, canvas.viewHeight);
		// The scene switch is made while holding the holder's monitor, as every direct call into
		// the game thread here is.
		synchronized (holder) {
			MainCanvas.gameThread.startScene(scene);
		}
	}

	@After
	public void stop() {
		if (controller != null) {
			if (MainCanvas.gameThread != null) {
				MainCanvas.gameThread.setRunning(false);
			}
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	void touch(int action, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// Logical coordinates are multiplied by the canvas ratios to reach view pixels; the 80 ms
		// pause lets the game thread take each event.
		canvas.onTouchEvent(MotionEvent.obtain(t, t, action, x * canvas.ratioX, y * canvas.ratioY, 0));
		runUntil(80, () -> false);
	}

	void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The longer pause lets the scene finish reacting before the next step.
		runUntil(500, () -> false);
	}

	LevelSelectScreen levels() {
		return canvas.scene instanceof LevelSelectScreen ? (LevelSelectScreen) canvas.scene : null;
	}

	GameScene stage() {
		return canvas.scene instanceof GameScene ? (GameScene) canvas.scene : null;
	}

	boolean gridShown() {
		LevelSelectScreen l = levels();
		// state 4 alone is not enough; active stays true while a transition is still running.
		return l != null && l.state == 4 && !l.active;
	}

	boolean popupShown() {
		LevelSelectScreen l = levels();
		return l != null && l.state == 10 && !l.active;
	}

	/** Starts stage 1 directly and waits for play. */
	GameScene playStageOne() throws InterruptedException {
		start(2);
		// Enters the stage directly with scene 7 instead of through the popup, setting the index
		// and board values first.
		canvas.stage.index = 0;
		canvas.stage.board.width = 2131230856;
		canvas.stage.board.height = 2131230936;
		synchronized (HostSurface.holderOf(canvas)) {
			MainCanvas.gameThread.startScene(7);
		}
		assertTrue(runUntil(15000, () -> stage() != null && stage().gameState == 4));
		return stage();
	}

	@Test
	public void levelSelectShowsPagesAndTheStagePopup() throws Exception {
		start(6);
		assertTrue(runUntil(15000, this::gridShown));
		// 73 level types; only the first stage's sprite is visible before any stage is cleared.
		assertEquals(73, canvas.stage.board.levelTypes.length);
		assertTrue(canvas.spritePool.sprites[0].visible);
		assertFalse(canvas.spritePool.sprites[1].visible);
		// A tap beside the first cell leaves the grid as it was.
		tap(330, 190);
		assertEquals(4, levels().state);
		tap(455, 400);
		assertEquals(1, canvas.camera.page);
		tap(25, 400);
		assertEquals(0, canvas.camera.page);
		// The page stops at 0 going back and at 8 going forward.
		tap(25, 400);
		assertEquals(0, canvas.camera.page);
		canvas.camera.page = 8;
		tap(455, 400);
		assertEquals(8, canvas.camera.page);
		canvas.camera.page = 0;
		// Lets the last page change settle before the grid is tapped again.
		runUntil(300, () -> false);
		// The first cell opens the stage 1 popup with index 0; 360, 390 closes it, and 360, 460
		// starts the ranking list for TID 1.
		tap(150, 190);
		assertTrue(runUntil(3000, this::popupShown));
		assertEquals(0, canvas.stage.index);
		tap(360, 390);
		assertTrue(runUntil(3000, this::gridShown));
		tap(150, 190);
		assertTrue(runUntil(3000, this::popupShown));
		tap(360, 460);
		assertTrue(runUntil(3000, () -> shadowOf(game).peekNextStartedActivity() != null));
		Intent rank = shadowOf(game).getNextStartedActivity();
		assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals(0, rank.getIntExtra("TYPE", -1));
		assertEquals(1, rank.getIntExtra("TID", -1));
		tap(360, 390);
		assertTrue(runUntil(3000, this::gridShown));
		// The bottom-left button returns to the title.
		tap(100, 750);
		assertTrue(runUntil(5000, () -> canvas.scene instanceof TitleState && ((TitleState) canvas.scene).state == 4));
	}

	@Test
	public void stageOneCarvedAndCutGivesTheResultAndOpensStageTwo() throws Exception {
		start(6);
		assertTrue(runUntil(15000, this::gridShown));
		tap(150, 190);
		assertTrue(runUntil(3000, this::popupShown));
		// The popup's play button opens stage one.
		tap(360, 320);
		assertTrue(runUntil(15000, () -> stage() != null && stage().gameState == 4));
		GameScene stage = stage();
		touch(MotionEvent.ACTION_DOWN, STAR[0][0], STAR[0][1] + BOARD_TOP);
		// The finger is held before tracing, then moved through the ten corners and back to the
		// first.
		runUntil(1300, () -> false);
		for (int[] p : STAR) {
			touch(MotionEvent.ACTION_MOVE, p[0], p[1] + BOARD_TOP);
		}
		touch(MotionEvent.ACTION_UP, STAR[0][0], STAR[0][1] + BOARD_TOP);
		// The top-right button selects menu entry 1; the tap at board point 240, 248, inside the
		// star, applies it.
		tap(470, 25);
		assertEquals(1, stage.menuIndex);
		tap(240, 248 + BOARD_TOP);
		// Waits for the result state to settle; the traced outline must reach an 80 percent match.
		assertTrue(runUntil(30000, () -> stage.gameState == 5 && !stage.active));
		assertTrue(stage.matchRate >= 80);
		tap(240, 300);
		assertTrue(runUntil(3000, () -> stage.gameState == 6 && !stage.active));
		// The score follows matchRate * timeLeftMs / 100000, truncated; a 90 percent match with
		// 50000 ms left would give 45.
		int score = (int) (stage.matchRate * stage.timeLeftMs / 100000.0F);
		assertTrue(score > 0);
		// Leaving the result returns to the grid and starts RankActivity with that score.
		tap(240, 400);
		assertTrue(runUntil(15000, this::gridShown));
		Intent rank = shadowOf(game).getNextStartedActivity();
		assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals(score, rank.getIntExtra("SCORE", -1));
		Camera camera = canvas.camera;
		// Clearing stage one gives it three stars and opens stage two with one, which makes its
		// sprite visible.
		assertEquals(3, camera.stars[0]);
		assertEquals(1, camera.stars[1]);
		assertEquals(stage.matchRate, camera.bestRates[0], 0);
		assertEquals(score, camera.primaryList.get(0).score);
		assertTrue(canvas.spritePool.sprites[1].visible);
		// the marks: 4 or 5 yellow "good" marks centred on x 85, the first at 85 - 15 * marks
		int marks = stage.matchRate > 95 ? 5 : 4;
		assertEquals(0xFFFFD600, canvas.spritePool.sprites[0].fallback.bitmap.getPixel(85 - 15 * marks + 13, 15));
		// A restart reloads the stars and score from storage.
		stop();
		start(6);
		assertEquals(1, canvas.camera.stars[1]);
		assertEquals(score, canvas.camera.primaryList.get(0).score);
		assertTrue(runUntil(15000, this::gridShown));
		assertTrue(canvas.spritePool.sprites[1].visible);
	}

	/** The pause dialog (dialog 0) while it shows; the title's dialogs may show too. */
	static AlertDialog pauseDialog() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// Matched by title, because other dialogs may be showing at the same time.
			if (d.isShowing() && "PAUSE".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void pauseNoGoesOnPlayingAndYesGoesToTheTitle() throws Exception {
		GameScene stage = playStageOne();
		// The top-left button pauses, which is state 7; the negative button resumes play at state
		// 4.
		tap(50, 30);
		assertTrue(runUntil(3000, () -> pauseDialog() != null && stage.gameState == 7));
		pauseDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(runUntil(3000, () -> stage.gameState == 4));
		// The back key opens the same dialog, and its positive button leaves for the title.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(runUntil(3000, () -> pauseDialog() != null && stage.gameState == 7));
		pauseDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(5000, () -> canvas.scene instanceof TitleState && ((TitleState) canvas.scene).state == 4));
	}

	@Test
	public void shareSendsTheFrozenFrameAsAJpeg() throws Exception {
		GameScene stage = playStageOne();
		synchronized (HostSurface.holderOf(canvas)) {
			// Ending the stage straight away gives a match rate of 0, since nothing was cut.
			stage.resultListener.onResult(2);
		}
		assertTrue(runUntil(3000, () -> stage.gameState == 5 && !stage.active));
		assertEquals(0, stage.matchRate, 0);
		tap(40, 770);
		assertTrue(runUntil(5000, () -> shadowOf(game).peekNextStartedActivity() != null));
		// The share button starts a chooser whose EXTRA_INTENT is the SEND intent; its stream must
		// point to a non-empty, decodable JPEG.
		Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(jpeg.length() > 0);
		assertNotNull(android.graphics.BitmapFactory.decodeFile(jpeg.getPath()));
		assertEquals(1, stage.resultData.shareState);
	}

	static BitmapSlot layer(int color) {
		Bitmap b = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return new BitmapSlot(b);
	}

	@Test
	public void fillStopsAtWallsAndCountsShapeAndOutsideCells() throws Exception {
		Board board = new Board();
		board.baseLayer = layer(0);
		board.currentLayer = layer(0xFFFF0000);
		board.sourceLayer = layer(0);
		board.painter = new Graphics(new Canvas(), org.robolectric.RuntimeEnvironment.getApplication());
		// Columns 0, 1 and 6 are 0 and the rest are 1; the blue column at x 4 in the base layer
		// acts as a wall.
		board.grid = new int[4][8];
		final int[] heard = {0};
		board.listener = code -> heard[0] = code;
		for (int y = 0; y < 4; y++) {
			board.baseLayer.bitmap.setPixel(4, y, 0xFF0000FF);
			for (int x = 0; x < 8; x++) {
				board.grid[y][x] = x < 2 || x == 6 ? 0 : 1;
			}
		}
		// the layer is centred on y 455: its row 1 is touched at 455 - 2 + 1
		assertFalse(board.startFill(5, 454));
		// x 5 is refused, while x 1 starts the fill thread.
		assertTrue(board.startFill(1, 454));
		board.thdFill.join(5000);
		assertEquals(2, heard[0]);
		// The fill covers columns 0 to 3, left of the wall: 16 cells, where columns 0 and 1 give 8
		// zeros and columns 2 and 3 give 8 ones. Filled cells become 99, and their pixels move
		// from the current layer to the fill layer. Column 6, beyond the wall, stays.
		assertEquals(8, board.zeroCount);
		assertEquals(8, board.oneCount);
		assertEquals(99, board.grid[3][3]);
		assertEquals(0xFFFF0000, board.fillLayer.bitmap.getPixel(0, 3));
		assertEquals(0, board.currentLayer.bitmap.getPixel(3, 0));
		assertEquals(0xFFFF0000, board.currentLayer.bitmap.getPixel(6, 0));
	}

	@Test
	public void rateStarsAndBestRateFollowTheEightyMark() throws Exception {
		controller = Robolectric.buildActivity(MainGame.class).setup();
		canvas = controller.get().canvas;
		canvas.stage.index = 0;
		canvas.stage.board.width = 2131230856;
		canvas.stage.board.height = 2131230936;
		GameScene stage = new GameScene(canvas);
		assertTrue(runUntil(10000, () -> stage.gameState == 2));
		Board board = stage.board;
		// The loaded stage's counter, checked before the values are overridden.
		assertEquals(33483, board.counter);
		Camera camera = canvas.camera;
		board.counter = 1000;
		board.zeroCount = 900;
		board.oneCount = 127;
		stage.resultListener.onResult(2);
		// The expected rates match (zeroCount - oneCount) * 100 / counter. Here 900 - 127 gives
		// 77.3, below 80, so the stage gets two stars and stage two stays at 0.
		assertEquals(77.3f, stage.matchRate, 0);
		assertEquals(2, camera.stars[0]);
		assertEquals(0, camera.stars[1]);
		camera.stars[1] = 2;
		board.oneCount = 27;
		stage.resultListener.onResult(2);
		// 87.3 passes 80: the stage gets three stars, and stage two, already at 2, is not lowered.
		assertEquals(87.3f, stage.matchRate, 0);
		assertEquals(3, camera.stars[0]);
		assertEquals(2, camera.stars[1]);
		board.oneCount = 50;
		stage.resultListener.onResult(2);
		// A worse replay at 85 leaves the best rate at 87.3.
		assertEquals(87.3f, camera.bestRates[0], 0);
		board.oneCount = 127;
		stage.resultListener.onResult(2);
		assertEquals(3, camera.stars[0]); // a failed replay keeps the stars earned
		board.oneCount = 900;
		stage.resultListener.onResult(2);
		// Equal counts give a rate of 0; stars and best rate are kept, and the scene still reaches
		// result state 5.
		assertEquals(0, stage.matchRate, 0);
		assertEquals(3, camera.stars[0]);
		assertEquals(87.3f, camera.bestRates[0], 0);
		assertEquals(5, stage.gameState);
	}
}
