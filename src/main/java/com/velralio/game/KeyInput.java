/*
 * Holds the touch state that GameThread writes from queued events: five Key slots with a position
 * and a pressed flag, of which the shown code uses slots 0 to 2, plus a flag for a press still
 * held.
 */
package com.velralio.game;

import android.util.Log;

public final class KeyInput implements Cloneable {

	// 0 = mouse down
	// 1 = mouse drag
	// 2 = mouse up
	public Key[] keys = new Key[5];
	/**
	 * Set on down and cleared on up; drag events are ignored while it is false.
	 */
	public boolean pending;

	public KeyInput() {
		for (int i = 0; i < 5; ++i) {
			keys[i] = new Key();
		}
		pending = (false);
	}
	
	@Override
	public final void finalize() throws Throwable {
		   
	    super.finalize();
	    this.keys=null;
	    Log.d("keym","del~~~~");
	   
	}

	public final class Key {
		public int posX = 0;
		public int posY = 0;
		public int flags = 0;

		public boolean pressed =  false  ;
		
	}

}
