/*
 * Runs MainGame as a device would, from a script: play reads the file named by the input property,
 * brings the activity up, creates its surface through HostSurface and hands the lines to run. Each
 * line is a command word with arguments; after every step wait advances the main looper in step
 * with real time while report prints new dialogs, toasts, started intents and RankActivity
 * results. When MainGame starts RankActivity, report builds it and pauses MainGame, and front then
 * returns the rank activity, so touch, key, find and shot act on it until it finishes and its
 * result is delivered back. Screenshots go as PNG files to the shots directory.
 */
package com.velralio.game.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gh.jranking.RankActivity;
import com.velralio.game.MainGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The start: runs MainGame under Robolectric as a device would, playing the host's part (the
 * surface, the main looper, switching between the app's activities), driven by an input file.
 * Run it with the README's command; it is not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h850dp-port-mdpi", shadows = {HostSurface.class, HostSpinner.class, HostToast.class})
public class GameStart {

	ActivityController<MainGame> mainController;
	MainGame main;
	// Non-null only while RankActivity is in front; front and shot choose their target by it.
	ActivityController<RankActivity> rankController;
	// The intent that started RankActivity, kept to pass to receiveResult along with the result.
	Intent rankIntent;
	// The dialog last printed, so each dialog is reported once however many waits see it.
	Dialog lastDialog;
	// The toast count already printed; only toasts beyond it are reported.
	int toasts;
	File shots;

	@Test
	public void play() throws Exception {
		// -Dinput is required; -Dshots defaults to target/shots and is created if missing.
		String input = System.getProperty("input");
		if (input == null) {
			throw new IllegalArgumentException("give the input file with -Dinput=FILE");
		}
		shots = new File(System.getProperty("shots", "target/shots"));
		shots.mkdirs();
		// Built step by step rather than with setup, with focus and the surface added after
		// visible.
		mainController = Robolectric.buildActivity(MainGame.class).create().start().resume().visible();
		main = mainController.get();
		mainController.windowFocusChanged(true);
		HostSurface.Holder holder = HostSurface.holderOf(main.canvas);
		holder.create(main.canvas.viewWidth, main.canvas.viewHeight);
		run(Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8));
		// MainGame is paused and stopped before its surface is destroyed, and destroyed last.
		mainController.pause().stop();
		holder.destroy();
		mainController.destroy();
	}

	void run(List<String> lines) throws Exception {
		for (String line : lines) {
			// Checked before every line, so a step that ends the game stops the script at the next
			// line.
			if (main.isFinishing()) {
				System.out.println("finished: MainGame");
				return;
			}
			// Words split on runs of whitespace; a blank line yields one empty word and is skipped
			// like a # line.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			switch (w[0]) {
				case "wait": wait(Integer.parseInt(w[1])); break;
				// A tap is down, 60 ms, then up at one point.
				case "tap": touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2])); wait(60);
					touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2])); break;
				case "drag":
					// Drag takes coordinate pairs: "drag 10 20 30 40" gives down at (10, 20), a
					// move to (30, 40) and up at (30, 40); with a single pair there are no moves.
					touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
					for (int i = 3; i + 1 < w.length; i += 2) {
						wait(60);
						touch(MotionEvent.ACTION_MOVE, num(w[i]), num(w[i + 1]));
					}
					wait(60);
					touch(MotionEvent.ACTION_UP, num(w[w.length - 2]), num(w[w.length - 1])); break;
				case "back": key(KeyEvent.KEYCODE_BACK); break;
				case "dialog": pressDialog(w[1]); break;
				case "click": find(w[1]).performClick(); break;
				// Splitting into at most three parts keeps the text after the view id whole,
				// spaces included, so "type name two words" sets "two words"; with no text an
				// empty string is set.
				case "type": ((TextView) find(w[1])).setText(line.trim().split("\\s+", 3).length > 2 ? line.trim().split("\\s+", 3)[2] : ""); break;
				case "shot": shot(w[1]); break;
				default: throw new IllegalArgumentException("unknown step: " + line);
			}
			// Each step is followed by 30 ms so its effects are reported before the next one.
			wait(30);
		}
	}

	static float num(String s) {
		return Float.parseFloat(s);
	}

	Activity front() {
		return rankController != null ? rankController.get() : main;
	}

	/** Lets the game run for ms of real time, doing the main thread's work meanwhile. */
	void wait(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		// Sleeps 10 ms at a time and idles the looper's clock by exactly the real time passed,
		// keeping posted delays in step with the game's own timing; the do-while makes even
		// wait(0) run once and report.
		do {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			report();
		} while (System.currentTimeMillis() < end);
	}

	void report() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// Printed once, when it is the newest dialog, not yet seen and showing.
		if (d != null && d != lastDialog && d.isShowing()) {
			lastDialog = d;
			String title = "", message = "";
			if (d instanceof AlertDialog) {
				CharSequence t = shadowOf((AlertDialog) d).getTitle(), m = shadowOf((AlertDialog) d).getMessage();
				title = t == null ? "" : t.toString();
				message = m == null ? "" : m.toString();
			}
			System.out.println("dialog: " + title + " | " + message);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent started;
		// getNextStartedActivity removes each intent it returns, so this loop prints every intent
		// started since the last report.
		while ((started = shadowOf(front()).getNextStartedActivity()) != null) {
			System.out.println("intent: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
			// Only when no RankActivity is open is one built; intents started meanwhile are
			// printed only.
			if (started.getComponent() != null && started.getComponent().getClassName().equals(RankActivity.class.getName())
					&& rankController == null) {
				mainController.pause();
				rankIntent = started;
				rankController = Robolectric.buildActivity(RankActivity.class, started).setup();
			}
		}
		// A finished RankActivity is read, torn down and its result delivered to MainGame with the
		// starting intent before MainGame resumes.
		if (rankController != null && rankController.get().isFinishing()) {
			RankActivity rank = rankController.get();
			int code = shadowOf(rank).getResultCode();
			Intent data = shadowOf(rank).getResultIntent();
			System.out.println("result: " + code + (data != null && data.getExtras() != null ? " " + data.getExtras() : ""));
			rankController.pause().stop().destroy();
			rankController = null;
			shadowOf(main).receiveResult(rankIntent, code, data);
			mainController.resume();
		}
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		// Dispatching through the decor view lets the window's view tree route the event; recycle
		// releases it afterwards.
		front().getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	void key(int code) {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	void pressDialog(String which) {
		// Any word other than positive or negative picks the neutral button.
		int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
				: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	View find(String idName) {
		Activity a = front();
		// The id is looked up by name in the front activity's package; a name that finds no view
		// throws.
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		return v;
	}

	/** The window: the game surface and the views above it while MainGame is in front, else the activity's views. */
	void shot(String name) throws Exception {
		View decor = front().getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1x1 before the window is laid out.
		Bitmap out = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		if (rankController == null) {
			int[] at = new int[2];
			main.canvas.getLocationInWindow(at);
			// The surface's pixels are not in the view tree, so the holder's snapshot is drawn
			// first at the canvas's window position, then every visible root child except
			// canvasLayout on top at its own position.
			c.drawBitmap(HostSurface.holderOf(main.canvas).snapshot(), at[0], at[1], null);
			ViewGroup root = main.rootLayout;
			for (int i = 0; root != null && i < root.getChildCount(); i++) {
				View v = root.getChildAt(i);
				if (v != main.canvasLayout && v.getVisibility() == View.VISIBLE) {
					v.getLocationInWindow(at);
					c.save();
					c.translate(at[0], at[1]);
					v.draw(c);
					c.restore();
				}
			}
		} else {
			// RankActivity has no game surface, so drawing its decor view is enough.
			decor.draw(c);
		}
		File f = new File(shots, name + ".png");
		try (FileOutputStream s = new FileOutputStream(f)) {
			// PNG is lossless; the quality argument of 100 does not change its output.
			out.compress(Bitmap.CompressFormat.PNG, 100, s);
		}
		System.out.println("shot: " + f.getPath());
	}
}
