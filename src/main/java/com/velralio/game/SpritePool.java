/*
 * Holds a fixed pool of 100 sprites, each an image at an aligned position with a matching touch
 * rectangle. draw() runs per slot each frame: a key-0 press inside a visible sprite while the pool
 * is unlocked locks the pool, swaps in the sprite's pending image and starts a 10-frame fade. When
 * the fade ends, scene.onInput gets the sprite and its image returns to fallback, so scene must be
 * set before draw(). createLabel renders text into a new bitmap the pool owns and release()
 * recycles, while spawn() takes bitmaps the caller keeps.
 */
package com.velralio.game;

import android.graphics.Bitmap;

public final class SpritePool {
    public final Sprite[] sprites = new Sprite[100];
    /**
     * Set by the first accepted tap and, in the shown code, cleared only by releaseAll, so one
     * sprite per scene can be tapped.
     */
    public boolean locked;
    public Scene scene;

    public SpritePool() {
        for (int i = 0; i < 100; i++) {
            sprites[i] = new Sprite();
        }
        this.locked = false;
    }

    /**
     * Only a free slot (state 0) is laid out, so callers release first, as spawn and createLabel
     * do.
     */
    public void show(int slot, int x, int y, int align, BitmapSlot bitmap) {
        Sprite sprite = sprites[slot];
        if (sprite.state != 0) {
            return;
        }
        sprite.layout(slot, x, y, align, bitmap);
    }

    public void release(int slot) {
        if (sprites[slot] != null) {
            // Mode 1 marks bitmaps made by createLabel, which the pool owns and recycles.
            if (sprites[slot].mode == 1) {
                if (sprites[slot].fallback != null) {
                    sprites[slot].fallback.recycleBitmap();
                }
                if (sprites[slot].current != null) {
                    sprites[slot].current.recycleBitmap();
                }
                if (sprites[slot].pending != null) {
                    sprites[slot].pending.recycleBitmap();
                }
                sprites[slot].mode = 0;
            }
            sprites[slot].layout(slot, 0, 0, 0, null);
            // layout sets state to 1, so it is reset here to mark the slot free again.
            sprites[slot].state = 0;
        }
    }

    public void draw(Graphics graphics, int slot) {
        Sprite sprite = this.sprites[slot];
        KeyInput.Key button = scene.canvas.input.keys[0];
        // The hit test includes the rectangle's edges.
        if (button.pressed && !scene.canvas.spritePool.locked && sprite.visible
                && button.posX >= sprite.left && button.posX <= sprite.right
                && button.posY >= sprite.top && button.posY <= sprite.bottom) {
            SpritePool sprites = scene.canvas.spritePool;
            sprites.locked = true;
            sprite.fadeFrames = 10;
            sprite.current = sprite.pending;
        }
        if (sprite.current != null) {
            if (sprite.fadeFrames > 0) {
                // Alpha falls from 255 at fadeFrames 10 to 127 at 5 and 25 at 1.
                graphics.setAlpha((sprite.fadeFrames * 255) / 10);
                graphics.drawAlignedInt(sprite.current, sprite.x, sprite.y, sprite.align);
                graphics.setAlpha(255);
                // The decrement after the frame drawn at 1 reaches 0, which fires onInput once and
                // restores fallback.
                if (--sprite.fadeFrames < 1) {
                    scene.onInput(sprite);
                    sprite.current = sprite.fallback;
                }
            } else {
                graphics.drawAlignedInt(sprite.current, sprite.x, sprite.y, sprite.align);
            }
        } else if (sprite.fadeFrames > 0 && --sprite.fadeFrames < 1) {
            scene.onInput(sprite);
            sprite.current = sprite.fallback;
        }
    }

    public void releaseAll() {
        for (int i = 0; i < 100; i++) {
            release(i);
        }
        this.locked = false;
    }

    public void spawn(int slot, BitmapSlot bitmap, BitmapSlot pending, int x, int y) {
        release(slot);
        show(slot, x, y, 5, bitmap);
        this.sprites[slot].pending = pending;
        this.sprites[slot].slot = slot;
        // Mode 0 leaves these caller-supplied bitmaps unrecycled on release.
        this.sprites[slot].mode = 0;
    }

    public void createLabel(MainCanvas canvas, int slot, String text, int textSize, int textColor, int shadowColor, int x, int y, int align) {
        BitmapSlot slotImage;
        canvas.graphics.setTextSize(textSize);
        int width = (int) canvas.graphics.paint.measureText(text);
        // ascent is negative, so an ascent of -18 and a descent of 5 give a 23 px tall bitmap.
        int height = (int) (canvas.graphics.paint.descent() - canvas.graphics.paint.ascent());
        release(slot);
        sprites[slot].pending = null;
        sprites[slot].current = null;
        sprites[slot].fallback = null;
        slotImage = new BitmapSlot();
        // createBitmap throws for a zero width or height, as with empty text; the slot then stays
        // released and empty.
        try {
            slotImage.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            slotImage.width = width;
            slotImage.height = height;
        } catch (Exception ex) {
            slotImage = null;
            return;
        }
        height = slotImage.bitmap.getHeight();
        // Redirects the shared canvas into the label bitmap; it is pointed back at graphics.bitmap
        // once both passes are drawn.
        canvas.graphics.canvas.setBitmap(slotImage.bitmap);
        canvas.graphics.canvas.drawColor(0);
        canvas.graphics.setColor(shadowColor);
        // The shadow is drawn 2 px right and down first, then the text over it, both raised by
        // half the descent to centre them vertically.
        int offset = (int) canvas.graphics.paint.descent() / 2;
        canvas.graphics.drawText(width / 2 + 2, height / 2 + 2 - offset, 5, text);
        canvas.graphics.setColor(textColor);
        canvas.graphics.drawText(width / 2, height / 2 - offset, 5, text);
        canvas.graphics.canvas.setBitmap(canvas.graphics.bitmap);
        release(slot);
        show(slot, x, y, align, slotImage);
        sprites[slot].pending = slotImage;
        sprites[slot].slot = slot;
        sprites[slot].mode = 1;
    }

    public final class Sprite {
        public int x;
        public int y;
        public int align;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int state;
        public int mode;
        public int fadeFrames;
        public boolean visible;
        public int slot;
        public BitmapSlot current;
        public BitmapSlot pending;
        public BitmapSlot fallback;
        public final int[] margins;

        public Sprite() {
            margins = new int[4];
        }

        /**
         * Sets the touch rectangle from the image size and alignment: a 40x20 image at (100, 50)
         * with align 5 gives left 80, right 120, top 40 and bottom 60, with this.x staying 100,
         * while align 10 gives left 60 and top 30. It also marks the slot used and clears pending,
         * so callers set pending afterward.
         */
        public void layout(int slot, int x, int y, int align, BitmapSlot bitmap) {
            this.slot = slot;
            visible = true;
            fallback = bitmap;
            int width = 0;
            int height = 0;
            if (bitmap != null) {
                width += bitmap.width;
                height += bitmap.height;
            }
            this.x = x;
            this.y = y;
            // The touch area follows the alignment bits (1 = centre, 2 = right / bottom).
            int horizontal = align & 3;
            if (horizontal != 1) {
                if (horizontal == 2) {
                    x -= width;
                }
            } else {
                int half = width / 2;
                x -= half;
                this.x = half + x;
            }
            int vertical = align >> 2 & 3;
            if (vertical != 1) {
                if (vertical == 2) {
                    y -= height;
                }
            } else {
                y -= height / 2;
            }
            int fx = width / 2;
            int dfy = height / 2;
            this.align = align;
            left = x;
            top = y;
            right = x + width;
            bottom = y + height;
            state = 1;
            current = bitmap;
            pending = null;
            fadeFrames = 0;
            margins[3] = 0;
            margins[2] = 0;
            margins[1] = 0;
            margins[0] = 0;
        }

        public void blit(Graphics graphics, BitmapSlot source, int sourceX, int sourceY, int sourceAlign) {
            // Draws source permanently into fallback's bitmap, which is also current after layout,
            // so fallback must not be null.
            graphics.canvas.setBitmap(fallback.bitmap);
            graphics.drawAlignedInt(source, sourceX, sourceY, sourceAlign);
            graphics.canvas.setBitmap(graphics.bitmap);
        }
    }
}
