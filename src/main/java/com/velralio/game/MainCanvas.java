/*
 * Sets up the game's shared objects, loads the saved Camera from storage and applies its sound
 * setting, then listens to its surface. Each surfaceCreated starts a fresh GameThread in the
 * static gameThread, and surfaceDestroyed stops that thread and waits up to a second for it.
 * Touches are scaled from view pixels into the 480x800 logical screen, using ratios computed by
 * setViewSize, and queued as Events on the current scene. Static fields hold the thread, the
 * storage and the screen geometry for other classes, Camera among them.
 */
package com.velralio.game;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.gh.jengine.JMainCanvas;

import app.core.DbAdapter;
import app.core.DialogRefresher;
import app.core.GameState;
import app.core.SineEasing;
import app.core.SoundPlayer;
import app.net.SocketClient;
import core.Event;

/**
 * The game's surface. Creates the game's objects and the saved Camera, runs the GameThread while
 * the surface exists, and turns touches into events of the current scene in the 480x800 logical
 * screen.
 */
public final class MainCanvas extends JMainCanvas {

	public static int screenWidth = 480, screenHeight = 800;
	public static int centerX = 240, centerY = 400;
	public static Rect destRect = new Rect(0, 0, 480, 800);
	public static GameThread gameThread;
	public static DbAdapter storage;

	public Scene scene;
	public Graphics graphics, backGraphics;
	public KeyInput input;
	public ImageManager images;
	public SpriteFile.SpriteLoader spriteLoader;
	public SpritePool spritePool;
	public SoundPlayer soundPlayer;
	public SocketClient socket;
	public SineEasing easing;
	public GameState stage;
	public Camera camera;
	public MainGame activity;
	public Context context;
	public String gameId = "velralio", version = "1.0.0", networkId = "", countryCode = "";
	public String dialogTitle = "", dialogMessage = "", updateUrl;
	public boolean initialized;
	public final Object lock = new Object();
	public int viewWidth, viewHeight;
	public float ratioX = 1, ratioY = 1;
	public Object drawBuffer;

	public MainCanvas(Context appContext, MainGame game) {
		super(appContext);
		activity = game;
		context = appContext;
		soundPlayer = new SoundPlayer(appContext, gameThread);
		socket = new SocketClient(game);
		input = new KeyInput();
		spritePool = new SpritePool();
		easing = new SineEasing();
		stage = new GameState();
		camera = new Camera();
		// storage is static and replaced by every MainCanvas, so Camera.save always writes through
		// the most recently created one.
		storage = new DbAdapter(appContext);
		storage.open();
		// Loaded before the sound flag is copied, so the player starts with the saved setting
		// rather than the default true.
		storage.loadData(camera);
		storage.close();
		soundPlayer.enabled = camera.sound;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		GameThread previous = gameThread;
		// A new thread object every time, since a Java Thread can be started only once; previous
		// keeps the old one so its state can be carried over.
		gameThread = new GameThread(holder, this);
		gameThread.buffer = graphics;
		gameThread.screen = backGraphics;
		gameThread.setRunning(true);
		gameThread.start();
		if (scene == null) {
			// With no scene yet, the first creation starts scene 2, which SceneType names TITLE.
			gameThread.startScene(2);
		} else if (previous != null && !previous.paused) {
			// A scene kept from a lost surface goes on as the previous thread left it once the
			// activity is resumed; while paused, onResume resumes it.
			gameThread.paused = false;
			gameThread.ready = previous.ready;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		GameThread thread = gameThread;
		// Stops the loop, then waits at most 1000 ms for the thread to end before returning; a
		// thread still running after that is not waited for any longer.
		thread.setRunning(false);
		try {
			thread.join(1000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it, so the caller's thread still
			// sees it.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int type;
		// Only down, up and move become events, as types 0, 1 and 2; other actions, such as a
		// cancel or a second pointer, are consumed without producing an event.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: type = 0; break;
			case MotionEvent.ACTION_UP: type = 1; break;
			case MotionEvent.ACTION_MOVE: type = 2; break;
			default: return true;
		}
		// scene is read once into a local, so a scene change on another thread between the null
		// check and the add cannot lead to a null call.
		Scene current = scene;
		if (current != null) {
			synchronized (getHolder()) {
				// Dividing by the view-to-logical ratio maps pixels to logical units: on a
				// 720x1200 view ratioX is 1.5, so a touch at x 360 becomes logical x 240, the
				// centre. Because the add happens under the holder's lock, code that drains events
				// must hold the same lock.
				current.events.add(new Event(type, (int) (event.getX() / ratioX), (int) (event.getY() / ratioY)));
			}
		}
		return true;
	}

	/** Shows dialog id (1, 2, 9 or 10) with text; callable from any thread. */
	public void showMessage(int id, String text) {
		// Only the id goes into the runnable; the text is left in dialogMessage, and the UI thread
		// reads it later.
		dialogMessage = text;
		activity.runOnUiThread(new DialogRefresher(this, id));
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		// Each ratio is view size over logical size; a 1080x1920 view gives 2.25 and 2.4. destRect
		// is then replaced by a rectangle covering the whole view.
		ratioX = (float) width / screenWidth;
		ratioY = (float) height / screenHeight;
		destRect = new Rect(0, 0, width, height);
	}
}
