/*
 * Keeps a fixed table of image slots: addImage appends a BitmapSlot for each bitmap at index
 * count, and reset recycles every stored bitmap and empties the table.
 */
package com.velralio.game;

import android.graphics.Bitmap;
import android.util.Log;

public final class ImageManager
{

    public final class ImageSlot
    {
        public ImageSlot(Bitmap bitmap)
        {
            image = new BitmapSlot(bitmap);
        }

        public BitmapSlot image;
    }

	public final ImageSlot[] images;
	public int count;
	public ImageManager()
	{
		// The capacity is fixed at 160 slots and the array is never replaced.
		this.images = new ImageSlot[160];
		this.count = 0;
	}

	public final void addImage(Bitmap bitmap, String name)
	{
		if(images.length <= count)
		{
			int state = MainGame.lifecycleState;
			Log.e("VELRALIO", "image overflow!! " + name);
		}
        images[count] = new ImageSlot(bitmap);
		++count;
	}

	public final void reset()
	{
		// Only the first count slots are visited, since addImage fills the slots in order from 0.
		for(int i = 0;i<count;i++)
		{
			if(images[i] != null)
			{
				images[i].image.recycleBitmap();
				images[i].image = null;
			}
			images[i] = null;
		}
		System.out.println("imgmgr reset"+count);
		count = 0;
	}

}
