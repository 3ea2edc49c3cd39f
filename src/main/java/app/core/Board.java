/*
 * Draws player strokes onto a base bitmap and flood-fills a region of a cell grid from a touched
 * point, moving pixels off the current layer onto a fill layer. Strokes from drawStroke land on
 * baseLayer, and any non-transparent pixel there then acts as a wall for the fill. startFill maps
 * the touch into grid coordinates, prepares fillLayer, seeds the shared queue and starts a worker
 * thread that drains it. FillNode's constructor can fill a cell as soon as it is built. The grid,
 * counters, queue and both layers are mostly changed from that thread, which reports completion
 * through listener.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velralio.game.BitmapSlot;
import com.velralio.game.Graphics;

import java.util.ArrayList;
import java.util.LinkedList;

public final class Board {
    public int width;
    public int height;
    public BitmapSlot scratchLayer;
    public BitmapSlot sourceLayer;
    public BitmapSlot fillLayer;
    public BitmapSlot baseLayer;
    public BitmapSlot currentLayer;
    /**
     * Indexed as grid[y][x], the same way valueAt reads it; 99 marks a filled cell, and a cell can
     * be filled only while its value is below 99.
     */
    public int[][] grid;
    public callbacks.ResultListener listener;
    public Graphics painter;
    /**
     * Together with lastY this holds the previous stroke point; lastY starts at -1, so the first
     * drawStroke call takes the single-point branch.
     */
    public int lastX;
    /**
     * Replaced on each startFill call; an earlier thread is neither joined nor stopped here.
     */
    public Thread thdFill;
    public final int[] levelTypes = {3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 3, 3, 3, 3, 2, 2, 2, 1, 1, 1, 3, 3, 3, 2, 2, 2, 2, 2, 1, 1, 3,
            3, 3, 2, 2, 2, 1, 1, 1, 1, 3, 3, 2, 2, 1, 1, 3, 3, 2, 2, 1, 1, 3, 3, 2, 2, 1, 1, 3, 3, 2, 2, 1, 1, 3, 3, 2,
            2, 1, 1, 2, 2, 3};
    /**
     * Volatile so the worker sees a cancel set from another thread; it is checked once per
     * dequeued node, and a cancelled run exits without calling listener.
     */
    public volatile boolean cancelled = false;
    public int counter = 0;
    /**
     * zeroCount and oneCount count filled cells whose grid value was 0 or 1 before it was
     * overwritten with 99; other values below 99 are filled but not counted.
     */
    public int zeroCount = 0;
    public int oneCount = 0;
    public int lastY = -1;
    /**
     * Vertical shift between screen and grid, set by startFill so the current layer is centred on
     * y = 455; a 400-pixel-tall layer gives 455 - 200 = 255.
     */
    public int offsetY = 0;
    /**
     * FIFO of FillNode objects, so the fill spreads breadth-first; the FillNode constructor adds
     * to it and the worker thread removes from it.
     */
    public final LinkedList<Object> queue = new LinkedList<>();
    public final ArrayList<Object> history = new ArrayList<>();

    /**
     * A repeat of the previous point draws nothing. Otherwise the first point gets a small wedge
     * and later points get a line from the previous point, and the point is then remembered.
     */
    public final void drawStroke(int x, int y) {
        int startX = this.lastX;
        if (startX != x || this.lastY != y) {
            int startY;
            // A negative coordinate means there is no previous point; startY is assigned only when
            // lastX is non-negative, which is the only way to reach the else branch.
            if (startX < 0 || (startY = this.lastY) < 0) {
                // First point: mark it with a small arc
                this.painter.canvas.setBitmap(this.baseLayer.bitmap);
                this.painter.setColor(-16711936);
                Graphics graphics = this.painter;
                float left = x - 5;
                float top = y - 5;
                float size = 10;
                // A 10 by 10 oval centred on the point; for x = 50 and y = 80 it spans 45 to 55
                // across and 75 to 85 down.
                RectF oval = new RectF(left, top, size + left, size + top);
                Canvas canvas = graphics.canvas;
                float angle = graphics.arcAngle;
                // Start angle and sweep both come from the painter's arcAngle, so the wedge's size
                // depends on that shared value.
                canvas.drawArc(oval, angle, angle, true, graphics.paint);
            } else {
                this.painter.canvas.setBitmap(this.baseLayer.bitmap);
                this.painter.setColor(-16776961);
                this.painter.paint.setStrokeWidth(5.5f);
                this.painter.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Graphics graphics = this.painter;
                graphics.canvas.drawLine(this.lastX, startY, x, y, graphics.paint);
                // The painter is shared, so style and width are put back; without this, later
                // drawing would keep the 5.5-pixel stroke.
                this.painter.paint.setStyle(Paint.Style.FILL);
                this.painter.paint.setStrokeWidth(1.0f);
            }
            this.lastX = x;
            this.lastY = y;
        }
    }

    /**
     * Bounds come from baseLayer's size, not from the grid's dimensions; anything outside returns
     * 100, which is at least 99 and so is never filled.
     */
    public final int valueAt(int x, int y) {
        if (x < 0 || x >= this.baseLayer.width || y < 0 || y >= this.baseLayer.height) {
            return 100;
        }
        return this.grid[y][x];
    }

    public final boolean startFill(int x, int y) {
        BitmapSlot current = this.currentLayer;
        int currentHeight = current.height;
        int top = this.offsetY = 455 - currentHeight / 2;
        BitmapSlot source = this.sourceLayer;
        int marginX = (source.width - current.width) / 2;
        int marginY = (source.height - currentHeight) / 2;
        // Only a cell whose value is exactly 0 starts a fill; for any other value, including 99
        // and the out-of-range 100, the method returns false and only offsetY has changed.
        if (valueAt(x, y - top) == 0) {
            BitmapSlot fillLayer = this.fillLayer;
            // Created lazily at the current layer's size; if bitmap creation throws, fillLayer
            // stays null.
            if (fillLayer == null) {
                int layerWidth = this.currentLayer.width;
                int layerHeight = this.currentLayer.height;
                BitmapSlot layer = new BitmapSlot();
                try {
                    layer.bitmap = Bitmap.createBitmap(layerWidth, layerHeight, Bitmap.Config.ARGB_8888);
                    layer.width = layerWidth;
                    layer.height = layerHeight;
                } catch (Exception unused) {
                    layer = null;
                }
                this.fillLayer = layer;
            } else if (fillLayer.bitmap != null) {
                // A reused layer is cleared to transparent pixel by pixel so that pixels from an
                // earlier fill do not remain.
                for (int px = 0; px < fillLayer.width; px++) {
                    for (int py = 0; py < fillLayer.height; py++) {
                        fillLayer.bitmap.setPixel(px, py, 0);
                    }
                }
            }
            // The seed is built with fill set, so its constructor fills the touched cell and
            // queues its four neighbours before the thread starts; if baseLayer has a stroke pixel
            // there, the seed queues nothing.
            this.queue.add(new FillNode(this.painter, x, y - this.offsetY, true));
            try {
                this.thdFill = null;
                this.thdFill = new Thread(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        Board board;
                        // Drains the queue until it is empty; each dequeued node's value is read
                        // again because the cell may have been filled since the node was queued.
                        while (true) {
                            board = Board.this;
                            if (board.queue.isEmpty()) {
                                break;
                            }
                            if (board.cancelled) {
                                return;
                            }
                            FillNode node = (FillNode) board.queue.remove();
                            int nodeX = node.x;
                            int nodeY = node.y;
                            int valueAt = board.valueAt(nodeX, nodeY);
                            node.value = valueAt;
                            // The && short-circuits, so out-of-range cells with value 100 never
                            // reach getPixel.
                            if (valueAt < 99 && board.baseLayer.bitmap.getPixel(nodeX, nodeY) == 0) {
                                board.fillLayer.bitmap.setPixel(nodeX, nodeY, board.currentLayer.bitmap.getPixel(nodeX, nodeY));
                                board.currentLayer.bitmap.setPixel(nodeX, nodeY, 0);
                                int value = node.value;
                                if (value == 1) {
                                    board.oneCount++;
                                } else if (value == 0) {
                                    board.zeroCount++;
                                }
                                // Setting 99 stops the cell being filled twice when several
                                // neighbours queue it.
                                board.grid[nodeY][nodeX] = 99;
                                // Neighbours are built with fill set, so each constructor fills
                                // its own cell at once and queues four nodes without fill, which
                                // this loop handles later.
                                board.queue.add(new FillNode(node.painter, node.x - 1, node.y, true));
                                LinkedList<Object> linkedList = board.queue;
                                linkedList.add(new FillNode(node.painter, node.x + 1, node.y, true));
                                linkedList.add(new FillNode(node.painter, node.x, node.y - 1, true));
                                linkedList.add(new FillNode(node.painter, node.x, node.y + 1, true));
                            }
                        }
                        System.gc();
                        // Tell the listener the fill has finished
                        board.listener.onResult(2);
                    }
                });
            } catch (Exception unused) {
            }
            this.thdFill.start();
            return true;
        }
        return false;
    }

    // One flood-fill cell; with fill set it moves the cell's pixel to the fill layer and queues its neighbours.
    public final class FillNode {
        public final Graphics painter;
        public final int x;
        public final int y;
        /**
         * Read from the grid at construction; the worker thread overwrites it with a fresh read.
         */
        public int value;

        /**
         * With fill false it only records position and value. With fill true it does one step of
         * the worker loop, but queues neighbours without fill, so construction nests at most one
         * level deep.
         */
        public FillNode(Graphics graphics, int x, int y, boolean fill) {
            this.painter = graphics;
            this.x = x;
            this.y = y;
            int valueAt = Board.this.valueAt(x, y);
            this.value = valueAt;
            if (valueAt < 99 && Board.this.baseLayer.bitmap.getPixel(x, y) == 0 && fill) {
                Board.this.fillLayer.bitmap.setPixel(x, y, Board.this.currentLayer.bitmap.getPixel(x, y));
                Board.this.currentLayer.bitmap.setPixel(x, y, 0);
                int value = this.value;
                if (value == 1) {
                    Board.this.oneCount++;
                } else if (value == 0) {
                    Board.this.zeroCount++;
                }
                Board.this.grid[y][x] = 99;
                Board.this.queue.add(new FillNode(graphics, x - 1, y, false));
                Board.this.queue.add(new FillNode(graphics, x + 1, y, false));
                Board.this.queue.add(new FillNode(graphics, x, y - 1, false));
                Board.this.queue.add(new FillNode(graphics, x, y + 1, false));
            }
        }
    }
}
