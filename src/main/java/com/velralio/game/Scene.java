/*
 * Base class for the scenes GameThread builds and drives. drawFrame drains events, honours
 * saveRequested once and blits only when isReady is true. endScene calls exit and pauseScene calls
 * resume. attach binds the scene to a MainCanvas and its two Graphics and registers it as the
 * sprite pool's scene.
 */
package com.velralio.game;

import core.Event;

import java.util.ArrayList;

public abstract class Scene {
	
	public final ArrayList<Event> events = new ArrayList<Event>();
	public MainCanvas canvas;
	public Graphics graphics, overlay;
	public boolean active;
	public boolean saveRequested;
	public int timer;

	public final void attach(final MainCanvas mc)
	{
			saveRequested = false;

            canvas = mc;
            graphics = mc.graphics;
            overlay = mc.backGraphics;
            
            active = true;
            timer = 0;

            mc.spritePool.scene = this;
	}
	
	 public abstract void update();

	public abstract void onInput(final SpritePool.Sprite evt);

	public abstract void exit();

	public abstract void resume();

	public boolean isDone()
	{
		return false;
	}
	
	public abstract boolean isReady();

	}
