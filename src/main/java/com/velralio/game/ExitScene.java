/*
 * Shows a closing screen. In one phase it paints a blue full-screen background, word-wraps
 * canvas.dialogMessage in white, draws a fixed prompt at the bottom, and finishes the activity
 * while key 0 is down. isReady() does all the drawing, chosen by States.caseOf(phase), while
 * update() and resume() do nothing. exit() clears the canvas's shared loaders, images, sprites and
 * sound, and onInput() turns a tapped sprite into a key-4 press.
 */
package com.velralio.game;

import android.graphics.Color;
import android.graphics.Paint;

import flow.States;

public final class ExitScene extends Scene {
    public int phase;

    public ExitScene(MainCanvas canvas) {
        attach(canvas);
        phase = 2;
        graphics.resetClip();
        overlay.resetClip();
        timer = 0;
        active = true;
    }

    @Override
    public void exit() {
        // Every shared resource is dropped here; releaseAll also recycles label bitmaps and clears
        // the pool lock.
        canvas.spriteLoader.clear();
        canvas.images.reset();
        canvas.spritePool.releaseAll();
        canvas.soundPlayer.stopAllTracks();
        graphics.resetClip();
        overlay.resetClip();
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isReady() {
        switch (States.caseOf(phase)) {
            // Moves to phase 4 and reports not ready for this call; case 2 and any other value
            // report ready without drawing.
            case 1:
                phase = 4;
                return false;
            case 2:
            default:
                return true;
            case 3:
                graphics.setColor(Color.BLUE);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                this.graphics.setColor(Color.WHITE);
                this.graphics.setTextSize(30.0f);
                String message = canvas.dialogMessage;
                int maxWidth = MainCanvas.screenWidth - 20;
                if (message != null) {
                    // Draw the message character by character, wrapping at the right edge and on '\n'.
                    Paint paint = graphics.paint;
                    paint.setColor(-1);
                    paint.setTextSize(30);
                    // Characters may run to 10 px from the right edge: on a 480 px screen the
                    // limit is 470, so a 20 px glyph at textX 460 wraps to x 10, one 30 px line
                    // lower.
                    int limit = maxWidth + 10;
                    int textX = 10;
                    int textY = 10;
                    for (int i = 0; i < message.length(); i++) {
                        if (message.charAt(i) == '\n') {
                            textY += 30;
                            textX = 10;
                        } else {
                            int next = i + 1;
                            int charWidth = (int) paint.measureText(message, i, next);
                            if (textX + charWidth > limit) {
                                textY += 30;
                                textX = 10;
                            }
                            graphics.drawText(textX, textY, 0, message.substring(i, next));
                            textX += charWidth;
                        }
                    }
                }
                graphics.drawText(MainCanvas.centerX, MainCanvas.screenHeight - 5, 9,
                        "\ud654\uba74\uc744 \ud130\uce58\ud558\uba74 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
                // The key is checked only in this phase, so a press during the other phases does
                // not finish the activity here.
                if (canvas.input.keys[0].pressed) {
                    this.canvas.activity.finish();
                }
                return true;
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void onInput(SpritePool.Sprite sprite) {
        // Key 4 keeps the first tapped slot until something clears its pressed flag, and key 0 is
        // cleared so the same touch is not also read as a plain press.
        int slot = sprite.slot;
        KeyInput.Key button = canvas.input.keys[4];
        if (button.pressed) {
            return;
        }
        canvas.input.keys[0].pressed = false;
        button.pressed = true;
        button.flags = slot;
    }
}
