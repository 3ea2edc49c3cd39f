/*
 * Wraps an Android Canvas and one anti-aliased Paint, and scenes draw through it. Color, alpha,
 * style and text size set on the paint carry over to every later draw. The sized constructor binds
 * the canvas to a new RGB_565 bitmap; only the Context constructor sets context, which loadImage
 * and loadSpriteSheet need for resources. Anchored draws read the anchor's low two bits as left,
 * center or right and the next two bits as top, center or bottom. Images are registered through
 * ImageManager, and sprite sheets are read from a little-endian binary resource into the
 * SpriteFile types.
 */
package com.velralio.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Graphics extends SpriteFile {

	public final Canvas canvas;

	public final Paint paint;
	public Bitmap bitmap;

	public Context context;
	
	public final int width;
	public final int height;
	
	public static final int NONE = 0;
	// start and sweep angle of the dot Board draws at a stroke's first point: a whole circle
	public float arcAngle = 360;

	private static final PorterDuffXfermode 
	DARKEN = new PorterDuffXfermode(PorterDuff.Mode.DARKEN), 
	LIGHTEN = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
	MULTIPLY = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
	SCREEN = new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
	DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN),
	DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT),
	XOR = new PorterDuffXfermode(PorterDuff.Mode.XOR)
	;

	public Graphics(android.graphics.Canvas canvas, android.content.Context context) {
		this.context = context;
		this.canvas = canvas;
		paint = new android.graphics.Paint();
		paint.setAntiAlias(true);
		width = 0;
		height = 0;
	}

	/**
	 * Draws go into an RGB_565 bitmap of sizeX by sizeY bound to canvas; the bitmap has no alpha
	 * channel.
	 */
	public Graphics(android.graphics.Canvas canvas, int sizeX, int sizeY) {

		this.canvas = canvas;
		paint = new android.graphics.Paint();
		paint.setAntiAlias(true);
		width = sizeX;
		height = sizeY;

		Log.d(toString(), 0 + " " + sizeX + " " + sizeY + " "+bitmap);
	
		if (bitmap != null)
			bitmap = null;

		System.gc();
		
		// RGB_565 uses two bytes per pixel, so a 480 by 320 buffer takes 307200 bytes.
		bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.RGB_565);
		canvas.setBitmap(bitmap);
		

	}

	/**
	 * Returns null if creating or adding the bitmap throws. Otherwise it reads back the entry at
	 * count - 1, which holds the new image when addImage appends.
	 */
	public static BitmapSlot createSprite(int width, int height, String name,
			ImageManager imageManager) {

		try {
			imageManager.addImage(Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888), name);
		} catch (Exception e) {
			Log.e("error", "e=" + e);
			return null;
		}

		int newCells = imageManager.count - 1;
		return imageManager.images[newCells].image;

	}

	/**
	 * Centers the slot's sub-rectangle on (x, y) at its own size: a slot 30 wide drawn at x = 100
	 * covers 85 to 115.
	 */
	public static void drawCell(Canvas c, BitmapSlot image_selected, int x, int y,
			Paint tmp) {

		c.drawBitmap(image_selected.bitmap,
				new Rect(image_selected.x, image_selected.y, image_selected.x
						+ image_selected.width, image_selected.y
						+ image_selected.height), new Rect(x
						- (image_selected.width >> 1), y
						- (image_selected.height >> 1), x - (image_selected.width >> 1)
						+ image_selected.width, y - (image_selected.height >> 1)
						+ image_selected.height), tmp);

	}

	public final BitmapSlot loadImage(int id, ImageManager imageManager) {
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPurgeable = true;
			// With no manager, the decoded bitmap is wrapped in a slot that is not registered
			// anywhere.
			if (imageManager == null)
				return new BitmapSlot(BitmapFactory.decodeResource(context
						.getResources(), id, options));

			imageManager.addImage(BitmapFactory.decodeResource(context
					.getResources(), id, options), "ID_" + id);

		} catch (Exception e) {
			
			return null;
		}

		int newCells = imageManager.count - 1;
		// Returns null when the last manager entry is empty; any exception while decoding also
		// yields null.
		if (imageManager.images[newCells] == null)
			return null;
		return imageManager.images[newCells].image;

	}

	/**
	 * For example, anchor 5 (1 | 1 << 2) centers both ways, so a 40 by 20 image at (100, 50) draws
	 * from (80, 40). A field value of 3 falls to default and applies no offset.
	 */
	public final void	drawAligned(BitmapSlot u, float x, float y, int anchor) {
		switch (anchor & 3) {
		case 0:
		default:
			break;
		case 1:
			x -= (u.width >> 1);
			break;
		case 2:
			x -= u.width;
			break;
		}
		switch ((anchor >> 2) & 3) {
		case 0:
		default:
			break;
		case 1:
			y -= (u.height >> 1);
			break;
		case 2:
			y -= u.height;
			break;
		}

		canvas.drawBitmap(u.bitmap, new Rect(u.x, u.y, u.x + u.width, u.y + u.height),
				new RectF(x, y, x + u.width, y + u.height), paint);

	}

	/**
	 * Same anchoring as drawAligned, but with an integer destination rectangle.
	 */
	public final void drawAlignedInt(BitmapSlot u, int x, int y, int anchor) {
		switch (anchor & 3) {
		case 0:
		default:
			break;
		case 1:
			x -= (u.width >> 1);
			break;
		case 2:
			x -= u.width;
			break;
		}
		switch ((anchor >> 2) & 3) {
		case 0:
		default:
			break;
		case 1:
			y -= (u.height >> 1);
			break;
		case 2:
			y -= u.height;
			break;
		}
		 
		canvas.drawBitmap(u.bitmap, new Rect(u.x, u.y, u.x
				+ u.width, u.y + u.height), new Rect(x, y, x
				+ u.width, y + u.height), paint);

	}
	

	/**
	 * y is first treated as a top edge: vertical 0 moves the baseline down one full line height
	 * (descent - ascent), 1 moves it down half, and 2 uses y as the baseline. Text 60 wide with
	 * horizontal 1 at x = 100 starts at 70.
	 */
	public final void drawText(int x, int y, int anchor, String text) {
		if (text == null) {
			return;
		}
		Paint p = paint;
		
		int w = (int) p.measureText(text);
		float d = ( (p.descent() - p.ascent()));
		final int h = (int) d;
		switch (anchor & 3) {
		case 0:
		
			break;
		case 1:
			x -= (w >> 1);
			break;
		case 2:
			x -= w;
			break;
		}
		switch ((anchor >> 2) & 3) {
		case 0:
			y += h;
			break;
		case 1:
			y +=  (h >> 1);
			break;
		case 2:
			break;
		}

		  canvas.drawText(text, x, y, p);

	}

	public final void fillRect(int x, int y, final int width, int height) {

		// Style FILL stays set on the shared paint after this call.
		paint.setStyle(Paint.Style.FILL);
		
		canvas.drawRect(x, y, x + width, y + height, paint);
		
	}

	/**
	 * Copies the top-left rx by ry area of src to the same place here, without scaling.
	 */
	public final void drawBitmap(Graphics src, int rx, int ry) {

		canvas.drawBitmap(src.bitmap, 
			new Rect(0, 0, 0+ rx, 0+ ry), 
		   new Rect(0, 0, 0+ rx, 0+ ry), 
		   paint);
		 	
	}

	public final void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}


	/**
	 * The sheet is registered in slot 0 before parsing, so if a read throws, the partly filled
	 * sheet is still registered and returned after the exception is logged. The layout is 4
	 * skipped bytes, a box count and boxes of 4 shorts, a sequence count and sequences, then a
	 * point count and points of 2 shorts followed by 16 name bytes.
	 */
	public final SpriteSheet loadSpriteSheet(int id, SpriteLoader imageManager) {

		byte[] file = new byte[16];
		SpriteSheet sprite = new SpriteSheet();

		try {
			imageManager.setSheet(sprite);

			// The resource is opened once, for its length and then to read it.
			InputStream in = context.getResources().openRawResource(id);
			// The buffer is sized from available(), and a single read fills it.
			int clut_len = in.available();
			int cell_len = 0;

			byte[] file_buff = new byte[clut_len];

			in.read(file_buff);
			in.close();
			ByteBuffer file_b = ByteBuffer.allocate(clut_len);
			file_b.put(file_buff);
			file_b.position(0);
			file_b.order(ByteOrder.LITTLE_ENDIAN);

			// 4-byte header, skipped
			cell_len = file_b.get();
			cell_len = file_b.get();
			cell_len = file_b.get();
			cell_len = file_b.get();

			sprite.boxCount = (file_b.getShort());
			sprite.boxes = new Box[sprite.boxCount];

			for (int i = 0; i < sprite.boxCount; i++) {
				sprite.boxes[i] = new Box(file_b.getShort(), file_b.getShort(), file_b.getShort(), file_b.getShort());
			}

			// Each sequence takes 94 bytes: 2 position shorts, 3 skipped, width and height, then 8
			// cells of 5 shorts each.
			sprite.sequenceCount = (file_b.getShort());
			sprite.sequences = (new Sequence[sprite.sequenceCount]);
			for (int i = 0; i < sprite.sequenceCount; i++) {

				short x = file_b.getShort();
				short y = file_b.getShort();
				// three unused fields
				file_b.getShort();
				file_b.getShort();
				file_b.getShort();
				sprite.sequences[i] = new Sequence(x, y, file_b.getShort(), file_b.getShort());
				
				for (int a = 0; a < SpriteSheet.MAX_CELLS; a++)
					sprite.sequences[i].cells[a] = (new Cell(file_b.getShort(),
							file_b.getShort(), file_b.getShort(), file_b.getShort(), file_b
									.getShort()));

			}
			sprite.pointCount = file_b.getShort();
			sprite.points = (new Point[sprite.pointCount]);

			for (int i = 0; i < sprite.pointCount; i++) 
			{
				 sprite.points[i] = new Point(file_b.getShort(), file_b.getShort());
				file_b.get(file, 0, 16);
				// 16-byte point name, decoded but not kept
				new String(file,"MS949");

			}

		} catch (Exception e) {
			Logger.getLogger(com.velralio.game.Graphics.class.getName()).log(Level.SEVERE,
					null, e);
		}

		return sprite;

	}


	public final void setColor(int color) {
		paint.setColor(color);
	}

	 public final void setArgb(int a, int r, int g, int b) {
		paint.setARGB(a, r, g, b);
	}

	 public final void setTextSize(float i) {

		paint.setTextSize(i);
		paint.setTextScaleX(1f);

	}


	public final void resetClip() {
		Canvas g=canvas;
		// The loop pops every saved state down to the base level 1, which drops any clip saved on
		// this canvas.
		g.restoreToCount(g.getSaveCount());
		
		while(g.getSaveCount()>1)g.restore();
		System.out.println("cnt="+g.getSaveCount());
	}

}
