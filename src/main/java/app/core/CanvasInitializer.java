/*
 * Loads the game screen's bitmaps into the canvas image store, composes the panel sprite, and
 * builds the board's cell grid from the source layer before reporting readiness. The board fields
 * are wired to the loaded sprites first, because the grid loop reads the sizes and pixels of
 * baseLayer and sourceLayer. The grid marks each overlay cell 0 where the source image has a
 * coloured pixel and 1 elsewhere, and counter ends as the number of 0 cells. The call to
 * onResult(1) on resultListener comes only after all of this finishes.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velralio.game.GameScene;
import com.velralio.game.Graphics;
import com.velralio.game.MainCanvas;
import com.velralio.game.R;

/**
 * runnable for initializing all Canvas related data for drawing routines.
 * it uses attributes of GameScene class.
 */
public final class CanvasInitializer implements Runnable
{
    public final GameScene target;

    public CanvasInitializer(GameScene gs)
    {
        target = gs;
    }

    /**
     * initializes all Canvas related data.
     */
    @Override
    public final void run()
    {
        Canvas image = new Canvas();
        Paint paint = new Paint(2);
        paint.setAntiAlias(true);
        target.backgroundImage = target.graphics.loadImage(R.drawable.game_bg, target.canvas.images);
        target.successImage = target.graphics.loadImage(R.drawable.clear_girl, target.canvas.images);
        target.failImage = target.graphics.loadImage(R.drawable.clear_girl2, target.canvas.images);
        target.successLabel = target.graphics.loadImage(R.drawable.clear, target.canvas.images);
        target.failLabel = target.graphics.loadImage(R.drawable.end, target.canvas.images);
        target.progressLabel = target.graphics.loadImage(R.drawable.stage, target.canvas.images);
        target.bottomBar = target.graphics.loadImage(R.drawable.presstouch, target.canvas.images);
        target.resultBackground = target.graphics.loadImage(R.drawable.popup, target.canvas.images);
        // These two loads take board.width and board.height as the image argument. Their results
        // become the board's scratch and source layers below.
        target.dialogImage = target.graphics.loadImage(target.board.width, target.canvas.images);
        target.hintImage = target.graphics.loadImage(target.board.height, target.canvas.images);
        Board board = target.board;
        board.scratchLayer = target.dialogImage;
        board.sourceLayer = target.hintImage;
        target.barImage = target.graphics.loadImage(R.drawable.game_mbg, target.canvas.images);
        target.panelImage = Graphics.createSprite(MainCanvas.screenWidth, 497, "buffer_", target.canvas.images);
        target.overlayImage = Graphics.createSprite(target.panelImage.width, target.panelImage.height, "layer_", target.canvas.images);
        image.setBitmap(target.panelImage.bitmap);
        // Draw order matters here: the bar image is painted first and the dialog image over it,
        // both centred on the panel bitmap.
        Graphics.drawCell(image, target.barImage, MainCanvas.centerX, target.panelImage.height / 2, paint);
        Graphics.drawCell(image, target.dialogImage, MainCanvas.centerX, target.panelImage.height / 2, paint);
        target.board.baseLayer = target.overlayImage;
        target.board.currentLayer = target.panelImage;
        Context context = target.canvas.context;
        target.board.listener = target.resultListener;
        target.board.counter = 0;
        target.board.zeroCount = 0;
        target.board.oneCount = 0;
        
        // painter and grid are created only when they are absent, so a later run reuses them. The
        // grid keeps the size it had when it was first allocated.
        if (target.board.painter == null) 
        {
            target.board.painter = new Graphics(new Canvas(), context);
        }
        target.board.cancelled = false;
        
        if (target.board.grid == null)
        {
            target.board.grid = new int[target.board.baseLayer.height][target.board.baseLayer.width];
        }
        target.board.counter = 0;
        
        // These offsets centre the source layer inside the base layer. For a base width of 480 and
        // a source width of 400, sx is 40 and ex is 440, so columns 40 to 439 sample the source.
        int sx = (target.board.baseLayer.width - target.board.sourceLayer.width) / 2;
        int sy = (target.board.baseLayer.height - target.board.sourceLayer.height) / 2;
        int ex = sx + target.board.sourceLayer.width;
        int ey = sy + target.board.sourceLayer.height;
        
        for(int y = 0; y < target.board.baseLayer.height; y++)
        {
            for(int x = 0; x < target.board.baseLayer.width; x++) 
            {
                if ((x >= sx) && (x < ex) && (y >= sy) && (y < ey)) 
                {
                    // In ARGB, -1 is opaque white and 0 is fully transparent. Both give a cell
                    // value of 1, while any other colour gives 0 and increments counter.
                    if (target.board.sourceLayer.bitmap.getPixel(x - sx, y - sy) != -1) 
                    {
                        if (target.board.sourceLayer.bitmap.getPixel(x - sx, y - sy) == 0) 
                        {
                            target.board.grid[y][x] = 1;
                        }
                        else 
                        {
                            target.board.grid[y][x] = 0;
                            target.board.counter++;
                        }
                    }
                    else 
                    {
                        target.board.grid[y][x] = 1;
                    }
                }
                else 
                {
                    target.board.grid[y][x] = 1;
                }
            }
        }
        // These offsets convert between screen and overlay coordinates. With centerX 240 and an
        // overlay width of 480, touchOffsetX is 0.
        target.touchOffsetX = (MainCanvas.centerX - target.overlayImage.width / 2);
        target.touchOffsetY = (455 - target.overlayImage.height / 2);

        target.resultListener.onResult(1);
    }
}
