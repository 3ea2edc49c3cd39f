/*
 * Runs one stage of play, from the board fade-in through carving, reveal, scoring and the quit
 * dialog. Each frame isReady maps the raw gameState through States.caseOf and draws and updates
 * that phase. Within a phase, the shared fields timer (advanced by GameThread.frameMillis) and
 * active split the work into a timed animation followed by an interactive part. Button taps reach
 * isReady only through onInput, which stores the tapped sprite slot in keys[4]; isReady then
 * consumes it. resultListener grades the board into matchRate and stage progress, and exit saves
 * that progress before dropping the board and every cached resource.
 */
package com.velralio.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Log;

import callbacks.ResultListener;
import flow.States;

import app.core.Board;
import app.core.CanvasInitializer;
import app.core.GeometryUtils;
import app.core.ImageSaver;
import app.core.SineEasing;
import app.core.SoundPlayer;

import share.ResultData;

/**
 * The constructor wires the sprite slots that isReady later reads back as key flags: 0 quit, 1 and
 * 2 the two labels, 20 the sound toggle, 51 share.
 */
public final class GameScene extends Scene {

    /**
     * Holds gameState while the quit dialog is up, written by the quit button and isDone, and
     * restored when the dialog reports flag 1001.
     */
    public int savedState;
    /**
     * isReady draws these image slots at fixed positions, and exit sets each of them to null.
     */
    public BitmapSlot backgroundImage;
    public BitmapSlot barImage;
    public BitmapSlot dialogImage;
    public BitmapSlot hintImage;
    public BitmapSlot overlayImage;
    public BitmapSlot panelImage;
    public BitmapSlot successImage;
    public BitmapSlot failImage;
    public BitmapSlot successLabel;
    public BitmapSlot failLabel;
    public BitmapSlot progressLabel;
    public BitmapSlot bottomBar;
    public BitmapSlot resultBackground;
    /**
     * The drag branch of isReady subtracts these offsets, on top of the camera offset, from the
     * point passed to board.drawStroke.
     */
    public int touchOffsetX;
    public int touchOffsetY;
    /**
     * onResult(1) sets gameState to 2 with a fresh timer. onResult(2) ends play: it stops the
     * music, grades the board into matchRate, updates stars and best rate, and moves to the result
     * phase. Any other value does nothing.
     */
    public ResultListener resultListener = new ResultListener() {

        @Override
        public final void onResult(int i) {
            if (i == 1) {
                gameState = 2;
                timer = 0;
            } else if (i == 2) {
                // stop the background music right away
                SoundPlayer player = canvas.soundPlayer;
                // Clearing the pending-resume flag goes first, so it is cleared even when no
                // MediaPlayer exists.
                player.resumePending = false;
                MediaPlayer mediaPlayer = player.player;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    // The player is released and set to null, so the null check above skips a
                    // second stop on a later result.
                    player.player.release();
                    player.player = null;
                }
                // The score basis is zeroCount minus oneCount. A difference of zero or less gives
                // a 0 rate and leaves stars and best rates untouched.
                int i2 = board.zeroCount - board.oneCount;
                if (i2 < 1) {
                    matchRate = 0.0F;
                } else {
                    // The rate is truncated to one decimal place. For example, i2 437 and counter
                    // 500 give 437000 / 500 = 874.0, then int 874, then 87.4. A counter of 0 makes
                    // the float division infinite, and the int cast then clamps it to
                    // Integer.MAX_VALUE.
                    float rate = (int) (i2 * 1000.0F / board.counter) / 10.0F;
                    matchRate = rate;
                    // At 80 or more the stage gets 3, and the next stage is set to 1 only if it is
                    // still 0, so higher values there are kept.
                    if (rate >= 80.0F) {
                        int[] stars = canvas.camera.stars;
                        int index = canvas.stage.index;
                        stars[index] = 3;
                        int next = index + 1;
                        if (stars[next] == 0) {
                            stars[next] = 1;
                        }
                    } else if (canvas.camera.stars[canvas.stage.index] < 2) {
                        // A fail marks the stage as played, and stars already earned are kept.
                        canvas.camera.stars[canvas.stage.index] = 2;
                    }
                    // The best rate only ever rises. It is compared against the fresh rate, not
                    // against matchRate from earlier rounds.
                    float[] bestRates = canvas.camera.bestRates;
                    int index = canvas.stage.index;
                    if (bestRates[index] < rate) {
                        bestRates[index] = rate;
                    }
                }
                // Resetting active and timer makes the result phase start with its one-second
                // slide-in.
                gameState = 5;
                active = true;
                timer = 0;
            }
        }
    };
    /**
     * 0 is stroke mode and 1 is fill mode, both with info text. 2 is set once a fill starts. Case
     * 3 draws label sprite menuIndex + 1.
     */
    public int menuIndex = 0;
    /**
     * Set to 999000 by the fade-in, counted down by frameMillis during play, and shown in whole
     * seconds. It also scales the score.
     */
    public long timeLeftMs = 0L;
    /**
     * A percentage with one decimal place. 80 is the pass mark used for sounds, stars and the
     * result art.
     */
    public float matchRate = 0.0F;
    public Board board;
    /**
     * A raw state value. The switch in isReady branches on States.caseOf(gameState), not on this
     * number directly.
     */
    public int gameState;
    public ResultData resultData;
    public SpriteFile.FrameInfo targetAnimation;
    public TimerBar timerBar;

    /**
     * Order matters here. attach must run first so that canvas, graphics and overlay exist. The
     * board is taken from the current stage, and CanvasInitializer then runs on its own thread
     * while the rest of this constructor continues.
     */
    public GameScene(MainCanvas mainCanvas) {
        attach(mainCanvas);
        board = canvas.stage.board;
        gameState = 8;
        active = true;
        graphics.resetClip();
        overlay.resetClip();
        resultData = new ResultData();
        (new Thread(new CanvasInitializer(this))).start();
        (targetAnimation = graphics.new FrameInfo()).sheetRef = graphics.loadSpriteSheet(R.raw.target_new, canvas.spriteLoader);
        targetAnimation.image = graphics.loadImage(R.drawable.target_new, canvas.images);
        // start the first animation, looping forever
        SpriteFile.FrameInfo animator = targetAnimation;
        // In TimerBar.draw, originY picks the animation entry in points and originX is the
        // remaining loop count. duration is the current sequence index, starting at the entry's
        // first sequence, and delay counts draws spent on that sequence.
        animator.originY = 0;
        animator.originX = -1;
        animator.duration = animator.sheetRef.points[0].x;
        animator.delay = 0;
        // Slot 0 is the quit button. Its slot number later comes back as the key flag 0 handled in
        // case 3.
        canvas.spritePool.show(0, 5, 5, 0, graphics.loadImage(R.drawable.quit, canvas.images));
        // Slots 1 and 2 hold the two mode labels at the same position, so only the one picked by
        // menuIndex is drawn.
        canvas.spritePool.createLabel(canvas, 1, canvas.context.getString(R.string.result), 40, -1513469, -10790062, MainCanvas.screenWidth - 5, 10, 2);
        canvas.spritePool.createLabel(canvas, 2, canvas.context.getString(R.string.cancel), 40, -1513469, -10790062, MainCanvas.screenWidth - 5, 10, 2);
        // The sound slot starts with the image that matches the current enabled flag, so the
        // toggle in case 3 can simply swap it.
        if (canvas.soundPlayer.enabled)
            canvas.spritePool.show(20, MainCanvas.screenWidth, MainCanvas.screenHeight - 5, 10, graphics.loadImage(R.drawable.sound_on, canvas.images));
        else
            canvas.spritePool.show(20, MainCanvas.screenWidth, MainCanvas.screenHeight - 5, 10, graphics.loadImage(R.drawable.sound_off, canvas.images));
        canvas.spritePool.show(51, 5, MainCanvas.screenHeight - 5, 8, graphics.loadImage(R.drawable.icon_share, canvas.images));

        timerBar = new TimerBar();
        menuIndex = 0;
        timer = 0;
        // Zeroing the static frame time keeps the first frame from advancing the timers by a stale
        // delta.
        GameThread.frameMillis = 0;
        canvas.soundPlayer.loadMusic(R.raw.bmg1);
        canvas.soundPlayer.playMusic();
    }

    @Override
    public final void exit() {
        // Camera progress, including the stars and best rates set by resultListener, is written
        // through a storage open, save and close before anything is torn down.
        resultData = null;
        // The camera is saved before the next scene loads.
        MainCanvas.storage.open();
        MainCanvas.storage.saveData(canvas.camera);
        MainCanvas.storage.close();
        Board current = this.board;
        if (current != null) {
            current.counter = 0;
            current.zeroCount = 0;
            current.oneCount = 0;
            current.grid = null;
            current.sourceLayer = null;
            // The board is emptied field by field: counts zeroed, layers dropped and marked
            // cancelled. The scratch bitmap is recycled before its reference is cleared, and the
            // null checks guard boards where history, scratch or queue were never made.
            current.cancelled = true;
            current.thdFill = null;
            current.painter = null;
            current.fillLayer = null;
            current.baseLayer = null;
            if (current.history != null) {
                current.history.clear();
            }
            if (current.scratchLayer != null) {
                current.scratchLayer.recycleBitmap();
            }
            current.scratchLayer = null;
            if (current.queue != null) {
                current.queue.clear();
            }
            current.currentLayer = null;
        }
        this.board = null;
        barImage = null;
        panelImage = null;
        successImage = null;
        failImage = null;
        failLabel = null;
        successLabel = null;
        progressLabel = null;
        bottomBar = null;
        resultBackground = null;
        backgroundImage = null;
        overlayImage = null;
        dialogImage = null;
        hintImage = null;
        targetAnimation = null;
        resultListener = null;
        // The shared loader, image cache, sprite pool and sound tracks are cleared last, after
        // every field that pointed into them is null.
        canvas.spriteLoader.clear();
        canvas.images.reset();
        canvas.spritePool.releaseAll();
        canvas.soundPlayer.stopAllTracks();
        timerBar = null;
        graphics.resetClip();
        overlay.resetClip();
        Log.d("logo", "end");
    }

    @Override
    public final void resume() {
        // Restarts the sound player when the scene comes back, mirroring the save-and-silence done
        // in update.
        canvas.soundPlayer.restart();
    }

    @Override
    public final boolean isReady() {
        // Cases match what States.caseOf returns for gameState, not the raw gameState values stored
        // elsewhere in this class.
        switch (States.caseOf(gameState)) {
            default:
                break;

            case 1:
                // fade into the board before play starts
                if (active) {
                    graphics.setColor(-16777216);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    graphics.setAlpha(timer * 255 / 1000);
                    graphics.drawAlignedInt(backgroundImage, 0, 0, 0);
                    graphics.drawAlignedInt(panelImage, MainCanvas.centerX, 455, 5);
                    graphics.drawAlignedInt(overlayImage, MainCanvas.centerX, 455, 5);
                    if ((timer += GameThread.frameMillis) >= 1000) {
                        active = true;
                        timer = 0;
                        timeLeftMs = 999000L;
                        matchRate = 0.0F;
                        gameState = 4;
                        graphics.setAlpha(255);
                    }
                } else {
                    // The other variant shows the fill layer and buttons under a dark cover whose
                    // alpha comes from SineEasing.cosineInt over 1000 ms. It ends after more than
                    // 1000 ms without touching the clock.
                    graphics.setColor(-1);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    graphics.drawAlignedInt(backgroundImage, 0, 0, 0);
                    graphics.drawAlignedInt(board.fillLayer, MainCanvas.centerX, 455, 5);
                    graphics.setAlpha(120);
                    graphics.drawAlignedInt(overlayImage, MainCanvas.centerX, 455, 5);
                    graphics.setAlpha(255);
                    canvas.spritePool.draw(graphics, 0);
                    canvas.spritePool.draw(graphics, 1);
                    graphics.setArgb(SineEasing.cosineInt(timer, 1000), 0, 0, 0);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    if ((timer += GameThread.frameMillis) > 1000) {
                        active = true;
                        timer = 0;
                        gameState = 4;
                    }
                }
                // Alpha is reset after both variants, so the next phase never inherits a partial
                // alpha.
                graphics.setAlpha(255);
                break;

            case 3: {
                // playing
                graphics.drawAlignedInt(backgroundImage, 0, 0, 0);
                graphics.drawAlignedInt(panelImage, MainCanvas.centerX, 455, 5);
                graphics.setAlpha(120);
                graphics.drawAlignedInt(overlayImage, MainCanvas.centerX, 455, 5);
                graphics.setAlpha(255);
                canvas.spritePool.draw(graphics, 0);
                canvas.spritePool.draw(graphics, menuIndex + 1);
                canvas.spritePool.draw(graphics, 20);
                graphics.setColor(-1);
                graphics.setTextSize(15.0F);
                graphics.drawText(MainCanvas.centerX, 5, 1, canvas.context.getString(R.string.time));
                // The info text exists only for menuIndex 0 and 1, so no text is shown after a
                // fill has started.
                if (menuIndex == 0)
                    graphics.drawText(MainCanvas.centerX, 100, 1, canvas.context.getString(R.string.game_info));
                else if (menuIndex == 1)
                    graphics.drawText(MainCanvas.centerX, 100, 1, canvas.context.getString(R.string.end_info));
                graphics.setTextSize(25.0F);
                // Seconds are shown before the subtraction. For example, 998500 ms shows 998. Once
                // the value is zero or less, 0 is shown and the state jumps to 11.
                if (timeLeftMs > 0L) {
                    graphics.drawText(MainCanvas.centerX, 20, 1, "" + timeLeftMs / 1000L);
                    timeLeftMs -= (long) GameThread.frameMillis;
                } else {
                    graphics.drawText(MainCanvas.centerX, 20, 1, "0");
                    gameState = 11;
                }
                KeyInput input = canvas.input;
                KeyInput.Key[] keys = input.keys;
                KeyInput.Key key = keys[4];
                // The flag is the sprite slot that onInput stored. Flags not listed still get the
                // click sound and the key reset below.
                if (key.pressed) {
                    switch (key.flags) {
                        default:
                            break;

                        case 0:
                            // The frame is snapshotted into overlay so the dialog phase can redraw
                            // it. The dialog is shown through runOnUiThread because Android
                            // dialogs must be opened on the UI thread.
                            overlay.drawBitmap(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight);
                            canvas.activity.runOnUiThread(new Runnable() {

                                @Override
                                public final void run() {
                                    canvas.activity.showDialog(0);
                                }

                            }
                            );
                            savedState = gameState;
                            gameState = 7;
                            break;

                        case 1:
                            menuIndex = 1;
                            break;

                        case 2:
                            menuIndex = 0;
                            break;

                        case 20:
                            SoundPlayer player = canvas.soundPlayer;
                            // The toggle pauses or plays the music, swaps the sprite image, and
                            // copies the new flag into camera.sound so that it is saved with
                            // progress.
                            if (player.enabled) {
                                player.pauseMusic();
                                canvas.soundPlayer.enabled = false;
                                canvas.spritePool.sprites[20].fallback = graphics.loadImage(R.drawable.sound_off, canvas.images);
                                SpritePool.Sprite sprite = canvas.spritePool.sprites[20];
                                sprite.current = sprite.fallback;
                            } else {
                                player.enabled = true;
                                player.playMusic();
                                canvas.spritePool.sprites[20].fallback = graphics.loadImage(R.drawable.sound_on, canvas.images);
                                SpritePool.Sprite sprite = canvas.spritePool.sprites[20];
                                sprite.current = sprite.fallback;
                            }
                            canvas.camera.sound = player.enabled;
                            break;
                    }
                    canvas.soundPlayer.playSound(R.raw.select);
                    // Clearing both keys 4 and 2 keeps the same tap from also counting as a board
                    // release on the next frame.
                    canvas.spritePool.locked = false;
                    canvas.input.keys[4].pressed = false;
                    canvas.input.keys[2].pressed = false;
                    return false;
                }
                KeyInput.Key touch = keys[0];
                Camera progress = canvas.camera;
                // A new touch rewrites the key position in place to board coordinates, then starts
                // the crosshair growing for 1000 ms.
                if (touch.pressed) {
                    int x = touch.posX -= progress.offsetX;
                    int y = touch.posY -= progress.offsetY;
                    timerBar.x = x;
                    timerBar.y = y;
                    timerBar.countdown = 1000;
                    timerBar.visible = true;
                } else if (keys[2].pressed) {
                    KeyInput.Key release = keys[2];
                    // A fill is tried only in mode 1 and only at the release point. When startFill
                    // accepts it, a dimmed loading screen is drawn, saveRequested is set, and the
                    // state moves to 8.
                    if (menuIndex == 1 && board.startFill(release.posX - progress.offsetX, release.posY - progress.offsetY)) {
                        graphics.setColor(-2013265920);
                        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        graphics.setColor(-1);
                        graphics.setTextSize(30.0F);
                        graphics.drawText(MainCanvas.centerX, MainCanvas.centerY + 300, 5, canvas.context.getString(R.string.loading));
                        saveRequested = true;
                        menuIndex = 2;
                        gameState = 8;
                    }
                    // A release while the crosshair is still growing cancels it, hides the bar and
                    // clears input.pending.
                    if (timerBar.countdown > 0) {
                        timerBar.countdown = 0;
                        canvas.input.pending = false;
                        timerBar.visible = false;
                    }
                    // The board's last point is reset to -1 on every release.
                    board.lastX = -1;
                    board.lastY = -1;
                    canvas.spritePool.locked = false;
                    canvas.input.keys[4].pressed = false;
                    canvas.input.keys[2].pressed = false;
                } else if (input.pending) {
                    KeyInput.Key drag = keys[1];
                    int touchX = drag.posX;
                    // i and j carry both the touch offset and the camera offset. The crosshair
                    // uses the camera offset alone.
                    int i = touchX - touchOffsetX - progress.offsetX;
                    int touchY = drag.posY;
                    int j = touchY - touchOffsetY - progress.offsetY;
                    if (timerBar.countdown > 0) {
                        timerBar.x = touchX - progress.offsetX;
                        timerBar.y = touchY - progress.offsetY;
                    } else if (GeometryUtils.distance(touchX - progress.offsetX, touchY - progress.offsetY, MainCanvas.centerX) < 240) {
                        if (menuIndex == 0)
                            board.drawStroke(i, j);
                        KeyInput.Key current = canvas.input.keys[1];
                        timerBar.set(current.posX - canvas.camera.offsetX, current.posY - canvas.camera.offsetY);
                    }
                }
                if (timerBar.visible)
                    timerBar.draw(graphics);
                break;
            }

            case 4:
                // reveal of the carved shape, then the share screen
                if (active) {
                    graphics.setColor(-16777216);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    graphics.setAlpha(255 - SineEasing.sineInt(timer, 1000, 155));
                    graphics.drawAlignedInt(backgroundImage, 0, 0, 0);
                    graphics.drawAligned(panelImage, MainCanvas.centerX, SineEasing.sineFloat(timer, 100) + 455.0F, 5);
                    graphics.setColor(-1);
                    graphics.setTextSize(50.0F);
                    graphics.drawAlignedInt(board.scratchLayer, MainCanvas.centerX, 455, 5);
                    String text = canvas.context.getString(R.string.match) + " : " + matchRate + " %";
                    graphics.drawText((int) SineEasing.sineFloat(timer, MainCanvas.screenWidth) - MainCanvas.centerX, 200, 1, text);
                    if ((timer += GameThread.frameMillis) > 1000) {
                        saveRequested = true;
                        active = false;
                        timer = 0;
                    }
                } else {
                    graphics.drawBitmap(overlay, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    canvas.spritePool.draw(graphics, 51);
                    // The bottom bar blinks. timer cycles through 500 ms and the bar shows for the
                    // first 250 ms.
                    if (timer < 250)
                        graphics.drawAlignedInt(bottomBar, MainCanvas.centerX, MainCanvas.screenHeight - 10, 9);
                    if ((timer += GameThread.frameMillis) > 500)
                        timer = 0;
                    KeyInput.Key[] keys = canvas.input.keys;
                    KeyInput.Key key = keys[4];
                    if (key.pressed) {
                        switch (key.flags) {

                            // Flag 50 leaves the reveal, playing the clear sound at a rate of 80
                            // or more and the game-over sound otherwise.
                            case 50:
                                active = true;
                                timer = 0;
                                if (matchRate >= 80.0F)
                                    canvas.soundPlayer.playSound(R.raw.gameclear);
                                else
                                    canvas.soundPlayer.playSound(R.raw.gameover);
                                gameState = 6;
                                break;

                            case 51:
                                // ImageSaver gets the overlay bitmap, which holds the snapshot of
                                // the reveal, together with resultData, and runs on its own
                                // thread.
                                Bitmap bitmap = overlay.bitmap;
                                MainGame activity = canvas.activity;
                                (new ImageSaver(activity, bitmap, activity, resultData)).start();
                                break;
                        }
                        canvas.soundPlayer.playSound(R.raw.select);
                        canvas.spritePool.locked = false;
                        canvas.input.keys[4].pressed = false;
                        canvas.input.keys[2].pressed = false;
                        return false;
                    }
                    // Any release while the sprite pool is unlocked advances the phase the same
                    // way flag 50 does.
                    if (!canvas.spritePool.locked && keys[2].pressed) {
                        active = true;
                        timer = 0;
                        if (matchRate >= 80.0F) {
                            canvas.soundPlayer.playSound(R.raw.gameclear);
                        } else {
                            canvas.soundPlayer.playSound(R.raw.gameover);
                        }
                        gameState = 6;
                    }
                }
                break;

            case 5:
                // result screen
                graphics.drawBitmap(overlay, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // The success or fail art slides in for 1000 ms. The finished frame is then
                // snapshotted into overlay for the static part.
                if (active) {
                    if (matchRate >= 80.0F) {
                        graphics.drawAligned(successImage, SineEasing.sineFloat(timer, successImage.width - 63), 63.0F, 2);
                        graphics.drawAligned(progressLabel, 50.0F, SineEasing.sineFloat(timer, 164), 8);
                        graphics.drawAligned(successLabel, 26.0F, MainCanvas.screenHeight - SineEasing.sineFloat(timer, 252), 0);
                    } else {
                        graphics.drawAligned(failImage, SineEasing.sineFloat(timer, failImage.width), MainCanvas.screenHeight, 10);
                        graphics.drawAligned(progressLabel, 50.0F, SineEasing.sineFloat(timer, 164), 8);
                        graphics.drawAligned(failLabel, 26.0F, MainCanvas.screenHeight - SineEasing.sineFloat(timer, 252), 0);
                    }
                    if ((timer += GameThread.frameMillis) > 1000) {
                        overlay.drawBitmap(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        active = false;
                        timer = 0;
                    }
                } else {
                    // The score is the rate scaled by the time left. For example, 87.4 * 500000 /
                    // 100000 = 437.
                    int score = (int) (matchRate * timeLeftMs / 100000.0F);
                    graphics.drawAlignedInt(resultBackground, 10, 153, 0);
                    graphics.setTextSize(30.0F);
                    graphics.setColor(-16777216);
                    graphics.drawText(MainCanvas.centerX, 310, 1, canvas.context.getString(R.string.score) + " : " + score);
                    graphics.drawText(MainCanvas.centerX, 350, 1, canvas.context.getString(R.string.time) + " : " + timeLeftMs / 1000L);
                    graphics.drawText(MainCanvas.centerX, 390, 1, canvas.context.getString(R.string.match) + " : " + matchRate);
                    if (matchRate >= 80.0F) {
                        graphics.setColor(-16776961);
                        graphics.drawText(MainCanvas.centerX, 430, 1, canvas.context.getString(R.string.success));
                        String info = canvas.context.getString(R.string.next_info);
                        int left = MainCanvas.centerX - 150;
                        if (info != null) {
                            // word-wrapped text, one character at a time, 300 px wide
                            Paint paint = graphics.paint;
                            paint.setColor(-16777216);
                            paint.setTextSize(30);
                            int right = left + 300;
                            int lineY = 240;
                            int lineX = left;
                            for (int i = 0; i < info.length(); i++) {
                                if (info.charAt(i) == '\n') {
                                    lineY += 30;
                                    lineX = left;
                                } else {
                                    int next = i + 1;
                                    int charWidth = (int) paint.measureText(info, i, next);
                                    if (lineX + charWidth > right) {
                                        lineY += 30;
                                        lineX = left;
                                    }
                                    graphics.drawText(lineX, lineY, 0, info.substring(i, next));
                                    lineX += charWidth;
                                }
                            }
                        }
                    } else {
                        graphics.setColor(-65536);
                        graphics.drawText(MainCanvas.centerX, 430, 1, canvas.context.getString(R.string.fail));
                    }
                    if (timer < 250)
                        graphics.drawAlignedInt(bottomBar, MainCanvas.centerX, MainCanvas.screenHeight - 10, 9);
                    if ((timer += GameThread.frameMillis) > 500)
                        timer = 0;
                    // Any touch submits the score to the ranking with the stage number both
                    // 1-based and 0-based, records and saves the result in camera, then starts
                    // scene 6.
                    if (canvas.input.keys[0].pressed) {
                        MainGame activity = canvas.activity;
                        int stage = canvas.stage.index;
                        Camera progress = canvas.camera;
                        activity.openRankingWithScore(canvas.gameId, canvas.version, stage + 1, progress.userId, progress.nickname, score, stage, matchRate + "% Time" + (int) (timeLeftMs / 1000L));
                        canvas.camera.recordResult(canvas.stage.index, score, matchRate, (int) (timeLeftMs / 1000L));
                        canvas.camera.save();
                        MainCanvas.gameThread.startScene(6);
                    }
                }
                break;

            case 6:
                // quit dialog is showing
                graphics.drawBitmap(overlay, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // Flag 1000 asks the game thread for phase 3 and scene 2. Flag 1001 returns to the
                // saved state. Either way, the dialog is removed and the key is released.
                KeyInput.Key key = canvas.input.keys[4];
                if (key.pressed) {
                    switch (key.flags) {
                        default:
                            break;

                        case 1000:
                            GameThread thread = MainCanvas.gameThread;
                            thread.requestedPhase = 3;
                            thread.startScene(2);
                            break;

                        case 1001:
                            gameState = savedState;
                            break;
                    }
                    canvas.soundPlayer.playSound(R.raw.select);
                    canvas.activity.removeDialog(0);
                    canvas.input.keys[4].pressed = false;
                    canvas.spritePool.locked = false;
                }

                break;

            case 7:
                // loading
                graphics.drawBitmap(overlay, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // While the board has no scratch layer, a pulsing bar animation runs. Here timer
                // counts frames, not milliseconds, cycling 0 to 19.
                BitmapSlot scratch = board.scratchLayer;
                if (scratch != null) {
                    graphics.drawAlignedInt(scratch, MainCanvas.centerX, 455, 5);
                } else {
                    timer = (timer + 1) % 20;
                    // pulse runs 10 down to 0 and back. For example, timer 3 gives 7. It offsets
                    // and resizes two mirrored rows of ten bars.
                    int pulse = Math.abs(timer - 10);
                    graphics.setColor(-2013265920);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    for (int i1 = 0; i1 < 10; i1++) {
                        graphics.setArgb(255, 12 * (10 - i1), 255 - 12 * (10 - i1), 10 * (10 - i1));
                        graphics.fillRect((MainCanvas.centerX - 211) + i1 * 20, (MainCanvas.centerY - 115) - (i1 - pulse) * 10,
                                   18, (i1 - pulse) * 20 + 30);
                        graphics.setArgb(255, i1 * 12, 255 - i1 * 12, i1 * 10);
                        graphics.fillRect((MainCanvas.centerX - 11) + i1 * 20, (MainCanvas.centerY - 115) - (10 - i1 - pulse) * 10,
                                   18, (10 - i1 - pulse) * 20 + 30);
                    }
                    graphics.setColor(-1);
                    graphics.setTextSize(30.0F);
                    graphics.drawText(MainCanvas.centerX, MainCanvas.centerY + 300, 5,
                               canvas.context.getString(R.string.loading));
                    graphics.setArgb(255, 255 - 12 * pulse, 12 * pulse, 10 * pulse);
                }
                break;
        }
        return true;
    }

    @Override
    public final void update() {
        // Saves the sound player's states before switching it off.
        canvas.soundPlayer.saveStates();
        canvas.soundPlayer.off();
    }

    @Override
    public final void onInput(SpritePool.Sprite touchevent) {
        // Stores the tapped sprite slot as the flag on keys[4] for isReady. A new tap is ignored
        // while a previous one is still unconsumed.
        int i = touchevent.slot;
        KeyInput.Key[] keys = canvas.input.keys;
        KeyInput.Key key = keys[4];
        if (key.pressed) {
            return;
        }
        int graphicsMode = Graphics.NONE;
        // Clearing the touch key keeps a button tap from also starting a crosshair.
        keys[0].pressed = false;
        key.pressed = true;
        key.flags = i;
    }

    @Override
    public final boolean isDone() {
        // Does the same as the quit button: it snapshots the frame, shows dialog 0 on the UI
        // thread and parks the current state in savedState.
        overlay.drawBitmap(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight);
        canvas.activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                canvas.activity.showDialog(0);
            }

        }
        );
        savedState = gameState;
        gameState = 7;
        return true;
    }

    /**
     * A touch marker. For 1000 ms after a touch it draws growing crosshair lines, then the looping
     * target animation with fading guide lines.
     */
    public final class TimerBar {

        public boolean visible;
        public int x = 0;
        public int y = 0;
        /**
         * The half sizes centre the 10 px thick lines on x and y.
         */
        public final int halfWidth;
        public final int halfHeight;
        /**
         * set starts this at 300 ms. Once it counts down below 1, the bar hides.
         */
        public int fadeTimer;
        public int countdown;

        public TimerBar() {
            halfWidth = 5;
            halfHeight = 5;
            fadeTimer = 0;
            countdown = 1000;
        }

        public final void draw(Graphics graphics) {
            int halfW = halfWidth;
            int halfH = halfHeight;
            if (countdown > 0) {
                // crosshair lines grow out from the touch point
                graphics.setArgb(100, 0, 155, 200);
                // The lines grow by sine easing from 0 to the full screen size as countdown runs
                // from 1000 to 0.
                int width = SineEasing.sineInt(1000 - countdown, MainCanvas.screenWidth, 1000);
                int height = SineEasing.sineInt(1000 - countdown, MainCanvas.screenHeight, 1000);
                int left = x - width / 2;
                int top = y - height / 2;
                graphics.fillRect(left, y - halfH, width, 10);
                graphics.fillRect(x - halfW, top, 10, height);
                countdown -= GameThread.frameMillis;
                graphics.setAlpha(255);
                return;
            }
            SpriteFile.FrameInfo animator = targetAnimation;
            SpriteFile.SpriteSheet sheet = animator.sheetRef;
            // The entry holds the first sequence index in x and the last in y. The sequence gives
            // the cell count in width, the anchor in x and y, and its hold time in draws in
            // height.
            SpriteFile.Point animation = sheet.points[animator.originY];
            SpriteFile.Sequence frame = sheet.sequences[animator.duration];
            for (int i = 0; i < frame.width; i++) {
                SpriteFile.Cell part = frame.cells[i];
                int partX = x - frame.x + part.x;
                int partY = y - frame.y + part.y;
                // Each cell picks a source box by its width field. A positive height makes it draw
                // with alpha taken from flags.
                SpriteFile.Box module = animator.sheetRef.boxes[part.width];
                Canvas target = graphics.canvas;
                Paint paint = graphics.paint;
                if (part.height > 0) {
                    graphics.setAlpha(part.flags);
                    target.drawBitmap(animator.image.bitmap,
                            new Rect(module.x, module.y, module.x + module.width, module.y + module.height),
                            new Rect(partX, partY, module.width + partX, module.height + partY), paint);
                    graphics.setAlpha(255);
                } else {
                    target.drawBitmap(animator.image.bitmap,
                            new Rect(module.x, module.y, module.x + module.width, module.y + module.height),
                            new Rect(partX, partY, module.width + partX, module.height + partY), paint);
                }
            }
            // advance the animation; negative loop count repeats forever
            int loops = animator.originX;
            short duration = frame.height;
            // When delay reaches the hold time, the sequence advances. Past the last index it
            // wraps to the first, and a positive loop count drops by one on each wrap. A count of
            // zero leaves the frame fixed.
            if (loops > 0) {
                if (++animator.delay >= duration) {
                    int next = ++animator.duration;
                    animator.delay = 0;
                    if (next > animation.y) {
                        animator.duration = animation.x;
                        loops--;
                        animator.originX = loops;
                    }
                }
            } else if (loops < 0 && ++animator.delay >= duration) {
                int next = ++animator.duration;
                animator.delay = 0;
                if (next > animation.y) {
                    animator.duration = animation.x;
                }
            }
            // Guide alpha eases from 100 down as fadeTimer runs out.
            graphics.setArgb(100 - SineEasing.sineInt(fadeTimer, 128, 300), 0, 255, 0);
            graphics.fillRect(0, y - halfH, MainCanvas.screenWidth, 10);
            graphics.fillRect(x - halfW, 0, 10, MainCanvas.screenHeight);
            int fade = fadeTimer;
            // Hiding happens only when fadeTimer was positive, so a bar whose fadeTimer is already
            // 0 stays visible.
            if (fade > 0 && (fadeTimer = fade - GameThread.frameMillis) < 1) {
                fadeTimer = 0;
                visible = false;
            }
            graphics.setAlpha(255);
        }

        /**
         * Moves the marker and restarts the 300 ms fade, keeping it visible while a drag
         * continues.
         */
        public final void set(int i, int j) {
            x = i;
            y = j;
            fadeTimer = 300;
            visible = true;
        }
    }
}
