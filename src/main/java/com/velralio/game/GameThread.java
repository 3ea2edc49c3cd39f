/*
 * Runs the game's render loop on its own thread and switches between scenes. Each pass locks the
 * holder's canvas; when the loop is not paused, the window has focus and ready is positive,
 * drawFrame feeds the current scene's queued touch events into KeyInput slots and blits the buffer
 * bitmap to the screen. To change scene, startScene is called on a live scene: it stores the
 * target in pendingScene and calls endScene, which exits the old scene and then either stops the
 * loop (pending 0 or 1) or builds the target. The loop runs only while running is true, and
 * nothing here sets it true, so setRunning(true) must come before start.
 */
package com.velralio.game;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import core.Event;
import state.SceneType;

public final class GameThread extends Thread {
	// scene ids; 0 and 1 stop the loop when a scene ends
	static final int SCENE_NONE = 0;
	static final int SCENE_EXIT = 1;
	static final int SCENE_TITLE = 2;
	static final int SCENE_MAIN_MENU = 3;
	static final int SCENE_LOGO = 4;
	static final int SCENE_LEVEL_SELECT = 6;
	static final int SCENE_GAME_EASY_01 = 7;
	static final int SCENE_GAME_NORMAL_01 = 8;
	static final int SCENE_EXIT_SCREEN = 11;

	public final SurfaceHolder holder;
	public final MainCanvas mainCanvas;

	// states
	public int sceneType, pendingScene = 0, ready = 0;
	// the title phase a scene asks for before starting the title (3: "press touch")
	public int requestedPhase;
	public int lastScene = SCENE_NONE;

	/**
	 * Wall time of the last drawn or skipped frame plus one, so it is never zero: a frame taking
	 * 16 ms stores 17.
	 */
	public static int frameMillis = 1;
	/**
	 * Sum of frameMillis since the last scene was built; startScene resets it to 0.
	 */
	public static long totalMillis;

	/**
	 * buffer must be assigned before the thread starts, because run and drawFrame read
	 * buffer.bitmap with no null check.
	 */
	public Graphics	buffer	, screen;

	public boolean running;
	public long frameStart;
	public boolean paused = false;

	public GameThread(final SurfaceHolder holder, final MainCanvas mainCanvas)
	{
		this.mainCanvas	= mainCanvas;
		this.holder = holder;

		sceneType = SCENE_TITLE;
		pendingScene = SCENE_EXIT;
		paused = false;

		// If the canvas already holds a scene, the thread starts paused so that pauseScene resumes
		// that scene instead of building a title.
		if (mainCanvas.scene != null) {
			sceneType = SCENE_EXIT;
			pendingScene = SCENE_EXIT;
			paused = true;
		}

		setName(GameThread.class.getName());
	}


	/**
	 * Tears down the current scene, calling exit and swallowing any exception it throws, then acts
	 * on pendingScene.
	 */
	public final void endScene() {

			if (mainCanvas.scene != null) {
				try {
					mainCanvas.scene.exit();
					System.gc();
				} catch (Exception e) {

					Log.d(mainCanvas.scene + "End Scene error", "e =" + e);

				}

			}

			mainCanvas.scene = null;
			// With no target left, the scene stays null and the loop stops after the current pass.
			if (pendingScene == SCENE_NONE || pendingScene == SCENE_EXIT) {

				setRunning(false);
			}

			else {

				// The scene is null at this point, so startScene builds the target instead of
				// looping back here. For example, startScene(3) on a live title sets pending to 3,
				// and endScene then builds ReadyState and resets pending to 0.
				startScene(pendingScene);
				pendingScene = SCENE_NONE;
				 System.gc();

			}

	}

	/**
	 * Returns at once unless paused; otherwise it resumes the scene, sets ready so frames draw
	 * again, and clears paused.
	 */
	public final void pauseScene() {
		if (!paused)
			return;

		if (mainCanvas.scene != null)
			mainCanvas.scene.resume();

		ready=1;
		
		paused = false;
	}

	public final void startScene(int k) {

		// A live scene is never replaced directly: ready drops to 0 so no frame draws mid-switch,
		// and endScene builds k.
		if (mainCanvas.scene != null) {
			ready=0;
			
			System.out.println(mainCanvas.scene  + " Running init-=--------------" + SceneType.nameOf(k));
			
			pendingScene = k;
			endScene();

			return;
		}

		// SCENE_NONE with no current scene does nothing and leaves ready unchanged.
		if (k == (SCENE_NONE)) {
			System.out.println(mainCanvas.scene + " evt null-=--------------" + SceneType.nameOf(k));
			return;
			}

		System.out.println(mainCanvas.scene + " Running init-=--------------" + SceneType.nameOf(k)+" max="+Runtime.getRuntime().maxMemory()/1024/1024 );

		sceneType = k;

		switch (k) {

		case SCENE_TITLE:
			mainCanvas.scene = new TitleState(mainCanvas);
			
			break;
		case SCENE_MAIN_MENU:
			mainCanvas.scene = new ReadyState(mainCanvas);
			
			break;
		case SCENE_LOGO:			
			mainCanvas.scene = new LogoScene(mainCanvas);
			
			break;
		case SCENE_LEVEL_SELECT:			
			mainCanvas.scene = new LevelSelectScreen(mainCanvas);
			
			break;
		// Ids 7 and 8 both build the same GameScene from mainCanvas alone.
		case SCENE_GAME_EASY_01:		
			mainCanvas.scene = new GameScene(mainCanvas);
			
			break;
		case SCENE_GAME_NORMAL_01:			
			mainCanvas.scene = new GameScene(mainCanvas);
			
			break;
		case SCENE_EXIT_SCREEN:			
			mainCanvas.scene = new ExitScene(mainCanvas); 
			
			break;
		default:
			break;
		}

		// Reached for every id but 0, including ids with no case.
		totalMillis = 0;
		ready=1;
	}


	/**
	 * Needs a non-null scene. Events are taken from the head of the queue in arrival order, so a
	 * down always lands before the drags that follow it.
	 */
	public final void drawFrame(Canvas canvas) {

		final MainCanvas mc =mainCanvas;

		while (mc.scene.events.size() > 0) {
			final Event k = mc.scene.events.get(0);
			// A null entry discards everything still queued for this frame.
			if (k == null) {
				mc.scene.events.clear();
				break;
			}
			final int x = k.x, y = k.y;
			// key slots: 0 = down, 1 = drag, 2 = up
			final KeyInput keym = mc.scene.canvas.input;

			switch (k.type) {

			case 0: // down
				keym.keys[0].posX = x;
				keym.keys[0].posY = y;
				keym.keys[0].pressed = true;
				keym.keys[1].posX = x;
				keym.keys[1].posY = y;
				keym.pending = true;
				keym.keys[1].pressed = true;
				break;

			case 1: // up
				keym.keys[2].posX = x;
				keym.keys[2].posY = y;
				keym.keys[2].pressed = true;
				keym.keys[1].pressed = false;
				keym.pending = false;
				break;

			case 2: // drag
				// Drags count only between a down and an up, while pending is true.
				if (keym.pending) {
					keym.keys[1].posX = x;
					keym.keys[1].posY = y;
					keym.keys[1].pressed = true;
				}
				break;

			}
			mc.scene.events.remove(k);
			
		}
		 // attach sets scene.canvas to this MainCanvas, so mc.input is the KeyInput written above
		 // when the scene was attached here.
		 if(mc.scene.isReady()) {
			 KeyInput.Key[] keys =mc.input.keys; 
			 
			 KeyInput.Key key= keys[0];
			 
	         // Down and up are one-frame flags cleared on each ready frame; slot 1 stays pressed
	         // until an up arrives.
	         if(key.pressed)
	         keys[0].pressed=false; 
	         (keys[2]).pressed = false;
	         
	         // A save request copies the screen-sized top-left part of buffer into screen once,
	         // then clears itself.
	         if (mc.scene.saveRequested){
	        	 Log.d(toString(),"save lcd" );
	        	 mc.scene.saveRequested=false;
	        	screen.drawBitmap(buffer,MainCanvas.screenWidth,MainCanvas.screenHeight);
	         
	         }

			 // Scales the top-left screenWidth by screenHeight part of buffer onto destRect of the
			 // surface canvas.
			 canvas.drawBitmap(buffer.bitmap, new Rect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight) , MainCanvas.destRect , buffer.paint);

		 }

}
	

	public final void setRunning(boolean b) {
		Log.d("End Scene", running + "set is run" + b);

		running = b;
	}
	
	@Override
	public final void finalize(){
		System.out.println("------------end finally mem");
	}


	@Override
	public final void run() {

		Canvas c = holder.lockCanvas();
		if (c != null) {
			c.setBitmap(buffer.bitmap);
			
			holder.unlockCanvasAndPost(c);

		}

		while (running) 
		{
			Canvas canvas = null;

			try {

				canvas = holder.lockCanvas(null);
				// Holding the holder's lock for the whole frame keeps other code that locks on
				// holder from running during a frame.
				synchronized (holder) {

					frameStart = System.currentTimeMillis();

					// While paused, the frame timers are not updated.
					if (paused)
						Thread.yield();

					else {

						// Frames without focus or readiness skip drawing but still add their time
						// to totalMillis.
						if (MainGame.hasWindowFocus) {
							if (ready > 0)
								drawFrame(canvas);
						}

						frameMillis = (int) (System.currentTimeMillis() - frameStart + 1);
						totalMillis += (long) (frameMillis);

					} /* engine paused */

				} /* synchronized */

			} /* try */ catch (Exception e) {
				// Any exception ends the loop after this pass; the finally block still posts the
				// locked canvas.
				running = false;
				final int state =  MainGame.lifecycleState;
				Log.e("VELRALIO", "loop e = " + e.toString());

			} finally
			{
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);

			}

		}

	}

	
}
