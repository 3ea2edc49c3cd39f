/*
 * Shows a ready screen that draws a centred logo. The constructor loads the logo, picks a starting
 * state (2 by default, or one matching a phase requested through the game thread), and places
 * three text labels. isReady draws the logo for most of the states it recognises. onInput records
 * the slot of a touched sprite in input key 4. exit frees what the scene loaded into the shared
 * canvas.
 */
package com.velralio.game;

import flow.ReadyPhase;
import flow.States;

public final class ReadyState extends Scene {

    public int state;
    public BitmapSlot logo;

    public ReadyState(MainCanvas gc) {
        attach(gc);

        // 2 is the starting state when no phase was requested. It is also the fallback when a
        // requested phase matches no ReadyPhase value.
        state = 2;

        graphics.resetClip();

        overlay.resetClip();

        logo = graphics.loadImage(R.drawable.logo, canvas.images);

        // The state is the first ReadyPhase value whose States.caseOf result equals requestedPhase,
        // or 2 if none matches. requestedPhase is then reset so it applies only once.
        int phase = MainCanvas.gameThread.requestedPhase;
        if (phase != 0) {
            timer = 0;
            state = 2;

            for (int i = 0; i < ReadyPhase.values().length; i++) {
                if (States.caseOf(ReadyPhase.values()[i]) == phase) {
                    state = ReadyPhase.values()[i];
                    break;
                }
            }

            MainCanvas.gameThread.requestedPhase = 0;
        }


        // READY and WAIT.. share one point, 40 pixels above the screen centre, so whichever of
        // them is drawn takes the same spot. EXIT sits 40 pixels below the centre.
        canvas.spritePool.createLabel(canvas, 1, "READY", 40, -1, -16777216, MainCanvas.centerX, MainCanvas.centerY - 40, 5);
        canvas.spritePool.createLabel(canvas, 2, "WAIT..", 40, -1, -16777216, MainCanvas.centerX, MainCanvas.centerY - 40, 5);
        canvas.spritePool.createLabel(canvas, 0, "EXIT", 40, -1, -16777216, MainCanvas.centerX, MainCanvas.centerY + 40, 5);
    }

    @Override
    public final void exit() {
        // Releases the shared loader, the image cache, the pooled sprites (including the labels
        // made in the constructor) and the sound tracks. This leaves the canvas empty for the next
        // scene.
        canvas.spriteLoader.clear();
        canvas.images.reset();
        canvas.spritePool.releaseAll();
        canvas.soundPlayer.stopAllTracks();
    }

    @Override
    public final void resume() {
    }

    @Override
    public final boolean isReady() {
        Graphics g = graphics;
        // The switch runs on States.caseOf(state), not on state itself. Case 1 moves to state 4
        // and returns false for that frame. Cases 4, 6, 7 and 8 clear active and draw the logo.
        // Case 3 draws the logo but leaves active unchanged. Any other case returns true without
        // drawing.
        switch (States.caseOf(state)) {
            case 1:
                state = 4;
                return false;
            case 4:
                if (active) {
                    active = false;
                }

                g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);
                return true;
            case 6:
                if (active) {
                    active = false;
                }

                g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);
                return true;
            case 7:
                if (active) {
                    active = false;
                }

                g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);
                return true;
            case 8:
                if (active) {
                    active = false;
                }

                g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);
                return true;
            case 3:
                g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);
                return true;
        }

        return true;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void onInput(SpritePool.Sprite e) {
        // Only the first touch is kept. While key 4 is still pressed, later touches return here
        // and are ignored until key 4 is released again.
        int button = e.slot;
        KeyInput.Key k = canvas.input.keys[4];
        if (k.pressed) {
            return;
        }

        int frame = Graphics.NONE;
        // Clearing key 0 stops the same touch from also counting as a plain screen press.
        canvas.input.keys[0].pressed = false;

        // flags carries the touched sprite's slot. For example, touching the EXIT label, created
        // with slot 0, leaves key 4 pressed with flags 0.
        k.pressed = true;
        k.flags = button;
    }
}
