/*
 * Runs the title screen as a state machine that isReady advances once per frame: a logo fade on
 * white, a title with a sliding name and blinking prompt, a main menu, option, record and info
 * panels, and a connecting overlay. Touches on pooled sprites come in through onInput, which
 * stores the touched sprite's slot in input key 4. Each panel reads that slot, acts on it, then
 * clears keys 4 and 2 so the next touch can register. The constructor loads images, places the
 * menu sprites and starts address resolution; on a normal entry it also posts an ad load and
 * starts an update check. resultCallback handles server replies, and exit saves the camera
 * settings and releases shared resources.
 */
package com.velralio.game;

import android.graphics.Paint;
import android.util.Log;
import android.widget.EditText;

import callbacks.ResultListener;
import flow.States;

import app.core.AdLoader;
import app.core.EditTextSetup;
import app.core.NoopEditorActionListener;
import app.core.UpdateChecker;
import flow.Phase;
import app.net.AddressResolver;
import app.net.Message;
import app.net.SocketClient;

public final class TitleState extends Scene {

    /**
     * isReady switches on States.caseOf(state), not on state itself. The numbers assigned to state
     * and the case labels are therefore related only through that mapping.
     */
    public int state;
    public EditText editText;

    public BitmapSlot logo;
    public BitmapSlot title;
    public BitmapSlot infoBg;
    public BitmapSlot titleName;
    public BitmapSlot ciTitle;
    public BitmapSlot pressTouch;
    public BitmapSlot popup;
    public BitmapSlot selectBox, koreanLabel;
    public BitmapSlot option, optionBg, finger;


    /**
     * Milliseconds spent on the connecting overlay, used for the WAITING... blink. This class only
     * adds to it and never resets it.
     */
    public int waitTimer = 0;

    /**
     * With a nonzero result, walks canvas.socket.responses in order, removing each recognised
     * message and acting on it. A zero result does nothing.
     */
    public final ResultListener resultCallback = new ResultListener() {
        @Override
        public final void onResult(int result) {
            if (result != 0) {
                for (int i = 0; i < canvas.socket.responses.size(); i++) {
                    Message m = canvas.socket.responses.get(i);
                    if (m == null) {
                        continue;
                    }

                    if (m.command.equals("RRG")) {
                        // An RRG reply is acted on only while state is 8. In any other state it is
                        // removed and dropped.
                        if (TitleState.this.state != 8) {
                            System.out.println("RRG ppp");
                            // remove(i--) keeps the index on the element that slides into the
                            // freed position, so the loop's i++ does not skip it.
                            canvas.socket.responses.remove(i--);
                            continue;
                        }

                        canvas.socket.responses.remove(i--);

                        // MAX is taken out of the params and parsed as an int, giving 0 when it is
                        // absent. A non-numeric value makes parseInt throw NumberFormatException.
                        int maxCount, maxIdx = m.indexOf("MAX");
                        maxCount = maxIdx < 0 ? 0 : Integer.parseInt(m.params.remove(maxIdx).value);

                        Camera camera = canvas.camera;
                        // secondaryList must be non-null here, because clear() is called on it
                        // before it is set to null and createList(true) runs.
                        camera.secondaryList.clear();
                        camera.secondaryList = null;
                        canvas.camera.createList(true);


                        for (int c = 0; c < maxCount; c++) {
                        }

                        // After RRG the scene goes inactive and the connection is closed. continue
                        // then skips the batch-end check below while any remaining messages are
                        // still read.
                        TitleState.this.active = false;
                        canvas.socket.disconnect();
                        continue;
                    } else if (m.command.equals("NOT")) // notice
                    {
                        canvas.socket.responses.remove(i--);
                        canvas.showMessage(2, m.get("TXT"));
                    } else if (m.command.equals("XUX")) // url with message
                    {
                        // m.get can return null, as the checks below show, so updateUrl may end up
                        // null when the message has no URL.
                        canvas.updateUrl = m.get("URL");
                        canvas.showMessage(10, m.get("TXT"));
                        canvas.socket.responses.remove(i--);
                    } else if (m.command.equals("ADG")) // advertise
                    {
                        canvas.socket.responses.remove(i--);
                        // AdLoader is posted to the UI thread through runOnUiThread. The URL and
                        // AID passed to it may be null.
                        canvas.activity.runOnUiThread(new AdLoader(canvas, m.get("URL"), m.get("AID")));

                        if (m.get("TXT") != null) // text-notice ?
                        {
                            canvas.showMessage(2, m.get("TXT"));
                        }

                        if (m.get("AID") != null) {
                            state = 2;
                        }

                        if (m.get("URL") != null) {
                            canvas.activity.OpenHeroWeb(m.get("URL"));
                        }
                    } else if (m.command.equals("ERR")) // error message
                    {
                        canvas.socket.responses.remove(i--);
                        canvas.showMessage(10, m.get("TXT"));

                        // ERR leaves active true and timer at 1000, and continue skips the
                        // batch-end check below.
                        TitleState.this.active = true;
                        TitleState.this.timer = 1000;
                        continue;
                    }

                    // The connection is closed after the last message of the batch. An ERR has
                    // already made the read loop close it.
                    if (i + 1 < canvas.socket.responses.size()) {
                        continue;
                    }
                    TitleState.this.active = false;
                    canvas.socket.disconnect();
                }
            }
        }
    };

    public TitleState(final MainCanvas gc) {
        attach(gc);

        state = 1;
        // Every timed phase in isReady starts from active true and timer 0. It then counts timer
        // up by frameMillis each frame.
        active = true;
        timer = 0;

        graphics.resetClip();

        overlay.resetClip();

        logo = graphics.loadImage(R.drawable.logo, canvas.images);
        title = graphics.loadImage(R.drawable.title, canvas.images);
        infoBg = graphics.loadImage(R.drawable.infobg, canvas.images);
        titleName = graphics.loadImage(R.drawable.titlename, canvas.images);
        ciTitle = graphics.loadImage(R.drawable.ci_title, canvas.images);
        pressTouch = graphics.loadImage(R.drawable.presstouch, canvas.images);
        popup = graphics.loadImage(R.drawable.popup, canvas.images);
        selectBox = graphics.loadImage(R.drawable.select_box, canvas.images);
        koreanLabel = graphics.loadImage(R.drawable.grb, canvas.images);
        option = graphics.loadImage(R.drawable.option, canvas.images);
        optionBg = graphics.loadImage(R.drawable.option_bg, canvas.images);
        finger = graphics.loadImage(R.drawable.finger, canvas.images);

        // Menu sprites use slots 0, 2 and 4, placed at centerY+5, centerY+145 and centerY+285
        // (65-60, 65+140-60, 65+280-60), with slot 3 anchored at the bottom. The main menu in
        // isReady acts on these slot numbers read from key 4's flags.
        canvas.spritePool.show(0, MainCanvas.centerX, MainCanvas.centerY + 65 - 60, 5, graphics.loadImage(R.drawable.titlemenu_0, canvas.images));
        canvas.spritePool.show(2, MainCanvas.centerX, MainCanvas.centerY + 65 + 140 - 60, 5, graphics.loadImage(R.drawable.titlemenu_2, canvas.images));
        canvas.spritePool.show(3, MainCanvas.centerX, MainCanvas.screenHeight - 5, 9, ciTitle);
        canvas.spritePool.show(4, MainCanvas.centerX, MainCanvas.centerY + 65 + 280 - 60, 5, option);


        // Labels 10 (back), 11 (network) and 12 (reset) are drawn only by the sub-panels in
        // isReady, never by the main menu.
        canvas.spritePool.createLabel(canvas, 10, canvas.context.getString(R.string.back), 40, -1, -16777216, 100, MainCanvas.screenHeight - 50, 5);
        canvas.spritePool.createLabel(canvas, 11, canvas.context.getString(R.string.network), 40, -1, -16777216, MainCanvas.screenWidth - 100, MainCanvas.screenHeight - 50, 5);
        canvas.spritePool.createLabel(canvas, 12, canvas.context.getString(R.string.reset), 40, -1, -16777216, MainCanvas.screenWidth - 10, 10, 2);


        // The sound icon in slot 20 and the quality icon in slot 30 start from the current
        // settings. The menu swaps their images when they are toggled.
        if (canvas.soundPlayer.enabled) {
            canvas.spritePool.show(20, MainCanvas.screenWidth, MainCanvas.screenHeight - 5, 10, graphics.loadImage(R.drawable.sound_on, canvas.images));
        } else {
            canvas.spritePool.show(20, MainCanvas.screenWidth, MainCanvas.screenHeight - 5, 10, graphics.loadImage(R.drawable.sound_off, canvas.images));
        }

        if (canvas.camera.quality == 0) {
            canvas.spritePool.show(30, MainCanvas.screenWidth, 1, 2, graphics.loadImage(R.drawable.high, canvas.images));
        } else {
            canvas.spritePool.show(30, MainCanvas.screenWidth, 1, 2, graphics.loadImage(R.drawable.low, canvas.images));
        }

        canvas.spritePool.show(40, 1, MainCanvas.screenHeight - 1, 8, graphics.loadImage(R.drawable.logo, canvas.images));

        SocketClient client = canvas.socket;
        client.host = "gs.server.example";
        client.port = 8081;
        // Both addresses are cleared before the resolver thread starts, so a value left from an
        // earlier scene is not reused and the resolver's own result is not overwritten.
        client.remoteAddress = null;
        client.resolvedAddress = client.remoteAddress;
        new Thread(new AddressResolver(client)).start();

        // A nonzero requestedPhase means the scene is entered at a given phase instead of from the
        // logo. The state is the first Phase value whose States.caseOf result equals it, or 4 if none
        // matches. requestedPhase is then set back to 0, so it applies only once.
        int phase = MainCanvas.gameThread.requestedPhase;
        if (phase != 0) {
            active = true;
            timer = 0;
            state = 4;

            for (int i = 0; i < Phase.values().length; i++) {
                if (States.caseOf(Phase.values()[i]) == phase) {
                    state = Phase.values()[i];
                    break;
                }
            }

            MainCanvas.gameThread.requestedPhase = 0;
        } else {
            // Posting the ad load to the UI thread and starting the update check on its own thread
            // returns control to the constructor without waiting for either.
            canvas.activity.runOnUiThread(new AdLoader(canvas, null, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"));
            active = true;
            timer = 0;
            new Thread(new UpdateChecker(this)).start();
        }

        NoopEditorActionListener editorListener = new NoopEditorActionListener();
        // exit calls methods on editText, which this class never assigns, so it must be set before
        // exit runs. EditTextSetup receives this scene and runs on the UI thread.
        canvas.activity.runOnUiThread(new EditTextSetup(this, editorListener));

        canvas.soundPlayer.loadMusic(R.raw.title);
        canvas.soundPlayer.playMusic();
    }

    @Override
    public final void exit() {
        // Every save in this class brackets saveData(canvas.camera) with storage open and close.
        // Here it keeps any unsaved panel changes, such as a reset offset.
        MainCanvas.storage.open();
        MainCanvas.storage.saveData(canvas.camera);
        MainCanvas.storage.close();

        logo =
                title =
                        titleName =
                                pressTouch =
                                        ciTitle =
                                                infoBg =
                                                        popup =
                                                                selectBox =
                                                                        koreanLabel =
                                                                                option =
                                                                                        optionBg =
                                                                                                finger = null;


        // editText must be non-null at this point. It is released before the shared loader, image
        // cache, sprite pool and sound tracks are reset.
        editText.clearFocus();
        editText.clearComposingText();
        editText = null;
        canvas.spriteLoader.clear();
        canvas.images.reset();
        canvas.spritePool.releaseAll();
        canvas.soundPlayer.stopAllTracks();

        graphics.resetClip();
        overlay.resetClip();

        int code = MainGame.lifecycleState;

        Log.d("VELRALIO", "end");
    }

    @Override
    public final void resume() {
        canvas.soundPlayer.restart();
    }

    @Override
    public final boolean isReady() {
        Graphics g = graphics;
        // Returns false only on the frame a panel consumes a key-4 touch. Every other path returns
        // true, including the main menu's slot 50.
        switch (States.caseOf(state)) {
            case 1: {
                if (active) {
                    g.setColor(-1);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    // Fade-in: alpha goes from 0 to 255 over 500 ms. For example, a timer of 250
                    // gives 250*255/500 = 127.
                    g.setAlpha(timer * 255 / 500);
                    g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);

                    timer += GameThread.frameMillis;
                    if (timer >= 500) {
                        active = false;
                        timer = 0;


                        System.out.println("arc=" + canvas.easing.range);

                    }
                } else {
                    g.setColor(-1);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    g.drawAlignedInt(logo, MainCanvas.centerX, MainCanvas.centerY, 5);

                    // Fade-out: a black layer is drawn over the logo with alpha from
                    // easing.cosineInt(timer, 500). Once the timer passes 500 the state moves to
                    // 4, with active and timer reset for the next phase.
                    g.setArgb(canvas.easing.cosineInt(timer, 500), 0, 0, 0);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    timer += GameThread.frameMillis;
                    if (timer > 500) {
                        active = true;
                        timer = 0;

                        state = 4;
                    }
                }

                g.setAlpha(255);
                break;
            }
            case 3: {
                if (active) {
                    g.setColor(-16777216);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    // The title fades in over 1000 ms; a timer of 500 gives alpha 127. When it
                    // finishes, easing is set up once, before the else branch reads
                    // sineValue(timer) each frame for the name's y position.
                    g.setAlpha(timer * 255 / 1000);
                    g.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
                    g.drawAlignedInt(ciTitle, MainCanvas.centerX, MainCanvas.screenHeight - 5, 9);
                    g.setAlpha(255);

                    timer += GameThread.frameMillis;
                    if (timer >= 1000) {
                        canvas.easing.setup(MainCanvas.centerX, MainCanvas.centerX);
                        active = false;
                        timer = 0;
                    }
                } else {
                    g.setColor(-16777216);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    g.drawAlignedInt(title, MainCanvas.centerX, 0, 1);

                    // The name follows easing.sineValue for the first 1000 ms. After that it stays
                    // at y 60, the same spot the main menu uses.
                    if (timer < 1000) {
                        g.drawAligned(titleName, MainCanvas.centerX, canvas.easing.sineValue(timer), 1);

                        timer += GameThread.frameMillis;
                    } else {
                        g.drawAlignedInt(titleName, MainCanvas.centerX, 60, 1);
                    }

                    g.drawAlignedInt(ciTitle, MainCanvas.centerX, MainCanvas.screenHeight - 1, 9);

                    // The prompt blinks: it is drawn while totalMillis mod 1000 is at most 500. At
                    // 1300 ms (remainder 300) it shows; at 1700 ms (remainder 700) it is hidden.
                    if ((GameThread.totalMillis % 1000L) <= 500L) {
                        g.drawAlignedInt(pressTouch, MainCanvas.centerX, 565, 1);
                    }

                    // A plain screen press on key 0 leaves the title with a select sound, moving
                    // to state 5 with active and timer reset.
                    if (canvas.input.keys[0].pressed) {
                        canvas.soundPlayer.playSound(R.raw.select);

                        active = true;
                        timer = 0;
                        state = 5;
                    }
                }

                // Locale.getISO3Country throws MissingResourceException for a locale whose country
                // has no three-letter code.
                if (canvas.context.getResources().getConfiguration().locale.getISO3Country().equals("KOR")) {
                    g.drawAlignedInt(koreanLabel, 1, MainCanvas.screenHeight - 1, 8);
                }

                break;
            }
            case 4: {
                g.setColor(-16777216);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                g.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
                g.drawAlignedInt(titleName, MainCanvas.centerX, 60, 1);

                canvas.spritePool.draw(g, 0);
                canvas.spritePool.draw(g, 2);
                canvas.spritePool.draw(g, 3);
                canvas.spritePool.draw(g, 4);
                canvas.spritePool.draw(g, 20);
                canvas.spritePool.draw(g, 30);
                canvas.spritePool.draw(g, 40);

                // Key 4 holds the slot of the touched sprite, written by onInput. A slot not
                // listed here still plays the select sound and releases the touch below.
                if (canvas.input.keys[4].pressed) {
                    switch (canvas.input.keys[4].flags) {
                        case 0:
                            // startScene and finish do not end this frame. The sound and input
                            // release below still run.
                            MainCanvas.gameThread.startScene(6);
                            break;
                        case 3:
                            state = 10;
                            break;
                        case 2:
                            canvas.activity.finish();
                            break;
                        case 4:
                            state = 15;
                            break;
                        case 20: {
                            // Toggling sound swaps slot 20's image, copies the flag into
                            // camera.sound and saves it, so the choice outlasts this scene.
                            if (canvas.soundPlayer.enabled) {
                                canvas.soundPlayer.pauseMusic();
                                canvas.soundPlayer.enabled = false;
                                canvas.spritePool.sprites[20].fallback = graphics.loadImage(R.drawable.sound_off, canvas.images);
                                canvas.spritePool.sprites[20].current = canvas.spritePool.sprites[20].fallback;
                            } else {
                                canvas.soundPlayer.enabled = true;
                                canvas.soundPlayer.playMusic();
                                canvas.spritePool.sprites[20].fallback = graphics.loadImage(R.drawable.sound_on, canvas.images);
                                canvas.spritePool.sprites[20].current = canvas.spritePool.sprites[20].fallback;
                            }
                            canvas.camera.sound = canvas.soundPlayer.enabled;
                            MainCanvas.storage.open();
                            MainCanvas.storage.saveData(canvas.camera);
                            MainCanvas.storage.close();
                            break;
                        }
                        case 30: {
                            Camera c = canvas.camera;

                            // Quality 1 turns bitmap filtering off and quality 0 turns it on;
                            // anti-aliasing stays on either way. Slot 30's icon then shows the new
                            // quality.
                            if (c.quality == 0) {
                                c.quality = 1;

                                Paint p = g.paint;
                                p.setFilterBitmap(false);
                                p.setAntiAlias(true);

                                canvas.spritePool.sprites[30].fallback = graphics.loadImage(R.drawable.low, canvas.images);
                                canvas.spritePool.sprites[30].current = canvas.spritePool.sprites[30].fallback;
                            } else {
                                Paint p = g.paint;
                                p.setFilterBitmap(true);
                                p.setAntiAlias(true);

                                c.quality = 0;

                                canvas.spritePool.sprites[30].fallback = graphics.loadImage(R.drawable.high, canvas.images);
                                canvas.spritePool.sprites[30].current = canvas.spritePool.sprites[30].fallback;
                            }

                            MainCanvas.storage.open();
                            MainCanvas.storage.saveData(canvas.camera);
                            MainCanvas.storage.close();
                            break;
                        }
                        case 40:
                            canvas.activity.OpenHeroWeb("");
                            break;
                        case 50:
                            // Slot 50 returns at once, leaving key 4 pressed and the sprite pool
                            // lock as it was.
                            return true;
                    }

                    canvas.soundPlayer.playSound(R.raw.select);

                    // Unlocking the pool and clearing keys 4 and 2 lets the next touch register
                    // through onInput.
                    canvas.spritePool.locked = false;
                    canvas.input.keys[4].pressed = false;
                    canvas.input.keys[2].pressed = false;
                    return false;
                }

                break;
            }
            case 14: {
                g.drawAlignedInt(title, MainCanvas.centerX, 0, 1);

                g.drawAlignedInt(optionBg, MainCanvas.centerX, MainCanvas.centerY, 5);
                Camera camera = canvas.camera;
                // The finger marks the saved offset relative to the screen centre, drawn shifted
                // by (-17, -13).
                g.drawAlignedInt(finger, MainCanvas.centerX + camera.offsetX - 17, MainCanvas.centerY + camera.offsetY - 13, 0);

                canvas.spritePool.draw(g, 10);
                canvas.spritePool.draw(g, 12);

                if (canvas.input.keys[4].pressed) {
                    int proc = canvas.input.keys[4].flags;
                    switch (proc) {
                        case 10:
                            state = 5;
                            break;
                        case 12:
                            // Reset changes the offset only in memory. It reaches storage at the
                            // next drag or at exit.
                            camera.offsetX = 0;
                            camera.offsetY = 100;
                            break;
                    }

                    canvas.soundPlayer.playSound(R.raw.select);

                    canvas.spritePool.locked = false;
                    canvas.input.keys[4].pressed = false;
                    canvas.input.keys[2].pressed = false;
                    return false;
                } else if (!canvas.spritePool.locked && canvas.input.keys[0].pressed) {
                    // A drag stores the touch position relative to the centre. With the centre at
                    // (360, 640), a touch at (400, 700) gives an offset of (40, 60). Storage is
                    // written on every frame the press lasts.
                    camera.offsetX = -(MainCanvas.centerX - canvas.input.keys[0].posX);
                    camera.offsetY = -(MainCanvas.centerY - canvas.input.keys[0].posY);

                    MainCanvas.storage.open();
                    MainCanvas.storage.saveData(canvas.camera);
                    MainCanvas.storage.close();
                }

                break;
            }
            case 6: {
                g.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
                g.drawAlignedInt(canvas.spritePool.sprites[1].fallback, MainCanvas.centerX, 20, 1);

                g.drawAlignedInt(popup, MainCanvas.centerX, MainCanvas.centerY, 5);
                g.drawAlignedInt(selectBox, MainCanvas.centerX - 230, MainCanvas.centerY - 70, 5);

                g.setTextSize(27.0F);
                g.setColor(-1);

                // Column headers sit at y 310, at centre -150, -50 and +50, above the ten rows
                // that start at 370.
                g.drawText(MainCanvas.centerX - 150, 310, 1, canvas.context.getString(R.string.level));
                g.drawText(MainCanvas.centerX - 50, 310, 1, canvas.context.getString(R.string.match));
                g.drawText(MainCanvas.centerX + 50, 310, 1, canvas.context.getString(R.string.time));

                g.setTextSize(25.0F);
                // primaryList must hold at least 10 records, or get(i) throws. The rows are drawn at y
                // = 370 + 30i, from 370 to 640.
                for (int i = 0; i < 10; i++) {
                    Camera.StageRecord r = canvas.camera.primaryList.get(i);

                    // Row labels count from 1, so row i = 0 reads as level 1.
                    g.drawText(MainCanvas.centerX - 150, i * 30 + 370, 1, canvas.context.getString(R.string.level) + " " + (i + 1));
                    g.drawText(MainCanvas.centerX - 50, i * 30 + 370, 1, "" + r.match);
                    g.drawText(MainCanvas.centerX + 50, i * 30 + 370, 1, "" + r.time);
                }

                canvas.spritePool.draw(g, 10);
                canvas.spritePool.draw(g, 11);

                if (canvas.input.keys[4].pressed) {
                    int proc = canvas.input.keys[4].flags;
                    switch (proc) {
                        case 10:
                            state = 5;
                            break;
                    }

                    canvas.soundPlayer.playSound(R.raw.select);

                    canvas.spritePool.locked = false;
                    canvas.input.keys[4].pressed = false;
                    canvas.input.keys[2].pressed = false;
                    return false;
                }

                break;
            }
            case 7: {
                canvas.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
                break;
            }
            case 9: {
                g.drawAlignedInt(title, MainCanvas.centerX, 0, 1);
                g.drawAlignedInt(infoBg, MainCanvas.centerX, MainCanvas.centerY, 5);

                canvas.spritePool.draw(g, 10);

                if (canvas.input.keys[4].pressed) {
                    int proc = canvas.input.keys[4].flags;
                    switch (proc) {
                        case 10:
                            state = 5;
                            break;
                    }

                    canvas.soundPlayer.playSound(R.raw.select);

                    canvas.spritePool.locked = false;
                    canvas.input.keys[4].pressed = false;
                    canvas.input.keys[2].pressed = false;
                    return false;
                }
                break;
            }
            case 0:
            case 15: {
                g.setColor(-1442840576);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                g.setColor(-1);
                g.drawText(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 25, 5, "CONNECTING SERVER");

                // WAITING... blinks on a 1000 ms cycle, shown while waitTimer mod 1000 is below
                // 500. For example, 1200 (remainder 200) shows it and 1700 (remainder 700) hides
                // it.
                if (waitTimer % 1000 < 500) {
                    g.drawText(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 25, 5, "WAITING...");
                }

                waitTimer += GameThread.frameMillis;
            }
            // Cases 0 and 15 have no break, so they fall into default, and the overlay frame
            // returns true.
            default: {
                return true;
            }
        }

        return true;
    }

    @Override
    public final void update() {
        // The sound player's states are saved before it is switched off, so they record playback
        // as it was just before.
        canvas.soundPlayer.saveStates();
        canvas.soundPlayer.off();
    }

    @Override
    public final void onInput(SpritePool.Sprite e) {
        int button = e.slot;
        KeyInput.Key k = canvas.input.keys[4];
        // A touch is stored only while key 4 is free. The panels in isReady clear key 4 after
        // acting, so at most one touch waits to be handled.
        if (k.pressed) {
            return;
        }

        int frame = Graphics.NONE;
        canvas.input.keys[0].pressed = false;

        k.pressed = true;
        k.flags = button;
    }

    @Override
    public final boolean isDone() {
        // State 15, set by menu slot 4, reports done once and then drops back to 5, so the next
        // call returns false.
        if (state == 15) {
            state = 5;
            return true;
        }

        return false;
    }
}
