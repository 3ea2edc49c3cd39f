/*
 * Shows the title image faded over black with a SKIP label sprite in slot 0, and starts music. The
 * constructor can jump straight to a phase requested through gameThread.requestedPhase, consuming
 * the request. isReady() draws the same frame for cases 1, 2 and 4. update() saves and silences
 * sound, resume() restarts it, and exit() saves the camera before freeing shared resources.
 */
package com.velralio.game;

import android.util.Log;

import flow.States;

public final class LogoScene extends Scene {
    public int phase;
    public BitmapSlot title;

    public LogoScene(MainCanvas canvas) {
        attach(canvas);
        phase = 2;
        active = true;
        graphics.resetClip();
        overlay.resetClip();
        title = graphics.loadImage(R.drawable.title, canvas.images);
        // White text (-1) with an opaque black shadow, centred on both axes (align 5), 50 px from
        // the right and 20 px from the bottom; a tap on it reaches onInput through
        // SpritePool.draw.
        this.canvas.spritePool.createLabel(this.canvas, 0, "SKIP", 20, -1, -16777216, MainCanvas.screenWidth - 50, MainCanvas.screenHeight - 20, 5);
        int scene = MainCanvas.gameThread.requestedPhase;
        if (scene != 0) {
            active = true;
            timer = 0;
            phase = 1;
            // Picks the first value from States.upTo(6) whose case equals the request; if none
            // matches, phase stays 1.
            for (int i = 0; i < States.upTo(6).length; i++) {
                if (States.caseOf(States.upTo(6)[i]) == scene) {
                    phase = States.upTo(6)[i];
                    break;
                }
            }
            // Cleared so the request is applied by this construction only.
            MainCanvas.gameThread.requestedPhase = 0;
        }
        this.canvas.soundPlayer.playMusic();
    }

    @Override
    public void exit() {
        // Saves the camera, then frees every sprite, which also clears the
        // pool lock.
        MainCanvas.storage.open();
        MainCanvas.storage.saveData(canvas.camera);
        MainCanvas.storage.close();
        canvas.spriteLoader.clear();
        canvas.images.reset();
        canvas.spritePool.releaseAll();
        canvas.soundPlayer.stopAllTracks();
        graphics.resetClip();
        overlay.resetClip();
        Log.d("logo","end");
    }

    @Override
    public void resume() {
        canvas.soundPlayer.restart();
    }

    @Override
    public boolean isReady() {
        int scene = States.caseOf(phase);
        if (scene != 1) {
            if (scene != 2) {
                if (scene != 4) {
                    // Any case other than 1, 2 or 4 reports ready without drawing.
                    return true;
                }
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.setAlpha(100);
                graphics.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
                return true;
            }
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            graphics.setAlpha(100);
            graphics.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
            return true;
        }
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setAlpha(100);
        graphics.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
        return true;
    }

    @Override
    public void update() {
        canvas.soundPlayer.saveStates();
        canvas.soundPlayer.off();
    }

    @Override
    public void onInput(SpritePool.Sprite sprite) {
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
