/*
 * Hosts the game in an Activity whose onCreate builds a root FrameLayout holding a canvas layout
 * and a MainCanvas. The canvas is either created and sized or reused after being retained across a
 * configuration change. The static lifecycleState records the phase across instances (0 active, 1
 * paused or saving, 3 retaining, -1 during destroy), and onCreate finishes any new instance that
 * starts while it is non-zero. Dialog buttons, the back key and ranking results reach the game by
 * writing into canvas state, such as canvas.input key 4 and the camera record, or by stopping the
 * static gameThread. onDestroy tears down the canvas and its resources only when the activity is
 * not being recreated for a configuration change.
 */
package com.velralio.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gh.jranking.RankActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainGame extends Activity {

    /**
     * Static so that a new instance can see the phase left by the previous one; the values written
     * here are 0, 1, 3 and -1.
     */
    public static int lifecycleState;
    /**
     * Static and created once, so a later back press can check whether the toast from the earlier
     * press is still showing.
     */
    public static Toast exitToast;
    /**
     * Holds the last value passed to onWindowFocusChanged, readable without an activity reference.
     */
    public static boolean hasWindowFocus;
    public FrameLayout rootLayout;
    public FrameLayout canvasLayout;
    public MainCanvas canvas;
    public Display display;
    /**
     * Set by the first back press; a second press exits only while exitPending is set and the
     * toast is still on screen.
     */
    public boolean exitPending = false;
    public AdView adView;
    public String Cookie = "";
    public WebView webView;

    /**
     * LifeCycle
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the phase is not 0, for example 1 after another instance's onPause, this instance
        // closes at once and builds nothing.
        if (lifecycleState != 0) {
            System.out.println("add new activity" + lifecycleState);
            this.finish();
            return;
        }
        new core.CoreHelper();
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        rootLayout = new FrameLayout(this);

        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        canvasLayout = new FrameLayout(this);
        canvasLayout.setLayoutParams(new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(rootLayout);//FrameLayout startview
        // A non-null value is the map from onRetainNonConfigurationInstance; its "worker" entry is
        // the earlier MainCanvas, which is reused instead of creating a new one.
        Object zyq = this.getLastNonConfigurationInstance();
        if (zyq != null) {
            HashMap hashmap = (HashMap) zyq;
            canvas = (MainCanvas) hashmap.get("worker");
            Log.d(this.toString(), "restore!!!" + MainCanvas.gameThread);
            // Clearing the map drops its reference to the canvas once the canvas is taken.
            hashmap.clear();
        }
        lifecycleState = 0;
        Context context = this.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (canvas == null) {
            Log.d("VELRALIO", "create canvas");
            canvas = new MainCanvas(this.getApplicationContext(), this);

            System.gc();
            MainCanvas matchhistory = canvas;
            // The view size comes from rootLayout, while the logical screen is fixed at 480 by 800
            // on the next lines; the screenWidth assigned here is overwritten by 480.
            matchhistory.viewWidth = MainCanvas.screenWidth = matchhistory.activity.rootLayout.getWidth();
            matchhistory.viewHeight = matchhistory.activity.rootLayout.getHeight();
            MainCanvas.screenWidth = 480;
            MainCanvas.screenHeight = 800;
            Log.d("init", matchhistory.viewWidth + " " + matchhistory.viewHeight);
            // The ratios map logical coordinates to view pixels; a 720 by 1200 view gives 720/480
            // = 1.5 and 1200/800 = 1.5.
            matchhistory.ratioX = (float) matchhistory.viewWidth / (float) MainCanvas.screenWidth;
            matchhistory.ratioY = (float) matchhistory.viewHeight / (float) MainCanvas.screenHeight;
            MainCanvas.centerX = MainCanvas.screenWidth / 2;
            MainCanvas.centerY = MainCanvas.screenHeight / 2;

            // Both drawing surfaces use the logical 480 by 800 size, not the view size.
            matchhistory.graphics = new Graphics(new Canvas(), MainCanvas.screenWidth, MainCanvas.screenHeight);
            matchhistory.backGraphics = new Graphics(new Canvas(), MainCanvas.screenWidth, MainCanvas.screenHeight);
            matchhistory.graphics.context = matchhistory.context;
            new EditText(matchhistory.graphics.context);
            matchhistory.backGraphics.context = matchhistory.context;
            new EditText(matchhistory.backGraphics.context);
            // Quality 0 turns bitmap filtering on; any other value keeps anti-aliasing but turns
            // filtering off.
            if (matchhistory.camera.quality == 0) {
                matchhistory.graphics.paint.setFilterBitmap(true);
                matchhistory.graphics.paint.setAntiAlias(true);
            } else {
                matchhistory.graphics.paint.setFilterBitmap(false);
                matchhistory.graphics.paint.setAntiAlias(true);
            }
            // SpriteLoader is an inner class of Graphics, so it is created through the graphics
            // instance it belongs to.
            matchhistory.spriteLoader = matchhistory.graphics.new SpriteLoader(matchhistory.graphics);
            matchhistory.images = new ImageManager();

            /**
             * Init Draw Engine
             */
            matchhistory.initialized = true;
            // initialized is already true before this block, so onDestroy's teardown still runs
            // even if the layout work below throws.
            try {
                canvas.countryCode = getResources().getConfiguration().locale.getISO3Country();
                canvasLayout.addView(canvas);
                // Reserves a band at the bottom for a 50 dp ad: at density 1.5 this is 50 * 1.5 +
                // 0.5 = 75.5, truncated to 75 pixels, so a display 1280 pixels high gives the
                // canvas 1205.
                int admobsize = 50;
                float scale = getResources().getDisplayMetrics().density;
                if (scale != 1.0f) {

                    admobsize = (int) (admobsize * scale + 0.5);
                }

                try {
                    rootLayout.addView(canvasLayout, display.getWidth(), display.getHeight() - admobsize);
                    canvas.setViewSize(display.getWidth(), display.getHeight() - admobsize);
                } catch (Exception e) {
                    Log.e("VELRALIO", e + " create error");
                }

            } catch (Exception e) {
                // Errors from the outer block are logged at SEVERE, and onCreate goes on to set
                // the volume stream.
                Logger.getLogger(this.toString()).log(Level.SEVERE, null, e);
            }
        } else {
            // The retained canvas joins this instance's layouts at the size it was given.
            canvas.context = this.getApplicationContext();
            canvas.activity = this;
            canvasLayout.addView(canvas);
            rootLayout.addView(canvasLayout, canvas.viewWidth, canvas.viewHeight);
            Log.d("VELRALIO", "rest canvas");
        }
        lifecycleState = 0;
        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            default:
                break;
            // Shows the canvas's dialogTitle and dialogMessage. OK marks input key 4 pressed with
            // flags 11002. Unlike dialog 2, it keeps the builder's default of being cancelable.
            case 1:
                builder.setTitle(canvas.dialogTitle).setMessage(canvas.dialogMessage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KeyInput.Key key = canvas.input.keys[4];
                        key.pressed = true;
                        key.flags = 11002;
                        dialog.dismiss();
                    }
                });
                break;
            case 0:
            {
                // Pause dialog: yes and no both press key 4, with flags 1000 and 1001. It cannot
                // be cancelled, so one of the two buttons must be chosen.
                builder.setTitle("PAUSE").setMessage(R.string.pause_info);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KeyInput.Key key = canvas.input.keys[4];
                        key.pressed = true;
                        key.flags = 1000;
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KeyInput.Key key = canvas.input.keys[4];
                        key.pressed = true;
                        key.flags = 1001;
                        dialog.dismiss();
                    }
                }).setCancelable(false);
                break;
            }
            case 2:
                builder.setTitle(canvas.dialogTitle).setMessage(canvas.dialogMessage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KeyInput.Key key = canvas.input.keys[4];
                        key.pressed = true;
                        key.flags = 11002;
                        dialog.dismiss();
                    }
                }).setCancelable(false);
                break;
            case 9:
            {
                builder.setTitle(canvas.dialogTitle).setMessage(canvas.dialogMessage);
                // Opens canvas.updateUrl in a VIEW intent; the no button only dismisses the dialog
                // through DismissClickListener.
                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(canvas.updateUrl));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DismissClickListener()).setCancelable(false);
                break;
            }
            case 10:
            {
                builder.setTitle(canvas.dialogTitle).setMessage(canvas.dialogMessage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Posts the same key 4 result as dialog 1, then stops the game thread if one
                    // exists and closes the activity.
                    public void onClick(final DialogInterface dialog, int which) {
                        KeyInput.Key key = canvas.input.keys[4];
                        key.pressed = true;
                        key.flags = 11002;
                        dialog.dismiss();
                        if (MainCanvas.gameThread != null) {
                            MainCanvas.gameThread.setRunning(false);
                        }
                        MainGame.this.finish();
                    }
                });
                break;
            }
        }
        return builder.create();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Marks the destroy phase; the method ends by setting the state back to 0.
        lifecycleState = -1;
        if (webView != null) {
            // The WebView has JavaScript turned off, loading stopped and its data cleared before
            // destroy, and the reference is then dropped.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // A canvas handed on to the next instance by a configuration change is kept.
        if (rootLayout != null && !isChangingConfigurations()) {
            MainCanvas escreen = canvas;
            // Only a canvas still marked initialized is torn down: the thread's scene is ended,
            // then the scene exits and is dropped.
            if (escreen.initialized) {
                Log.d("JEvtMain", escreen.scene + "______________________" + MainCanvas.gameThread);
                if (MainCanvas.gameThread != null) {
                    MainCanvas.gameThread.endScene();
                }
                if (escreen.scene != null) {
                    escreen.scene.exit();
                }
                escreen.scene = null;

                // The sprite pool, sound player and socket are cleared while holding escreen.lock,
                // so any code that synchronizes on that lock sees them all present or all gone.
                synchronized (escreen.lock) {
                    if (escreen.spritePool != null) {
                        // The pool is walked over a fixed 100 slots, and each slot is released and
                        // nulled before the pool is unlocked and dropped.
                        for (int index = 0; index < 100; index++) {
                            escreen.spritePool.release(index);
                            escreen.spritePool.sprites[index] = null;
                        }
                        escreen.spritePool.locked = false;
                        escreen.spritePool = null;
                    }

                    if (escreen.soundPlayer != null) {
                        escreen.soundPlayer.term();
                        escreen.soundPlayer = null;
                    }
                    if (escreen.socket != null) {
                        escreen.socket.close();
                        escreen.socket = null;
                    }
                }
                if (escreen.graphics != null) {
                    // Each back-buffer bitmap is recycled before its reference is dropped, so its
                    // pixel memory is freed now rather than left to the collector.
                    if (escreen.graphics.bitmap != null) {
                        escreen.graphics.bitmap.recycle();
                    }
                    escreen.graphics.bitmap = null;
                    System.out.println("del graphics");
                }
                escreen.graphics = null;
                if (escreen.backGraphics != null) {
                    if (escreen.backGraphics.bitmap != null) {
                        escreen.backGraphics.bitmap.recycle();
                    }
                    escreen.backGraphics.bitmap = null;
                    System.out.println("del graphics");
                }
                escreen.backGraphics = null;
                escreen.drawBuffer = null;
                // Resetting initialized keeps a repeated destroy from running this teardown again.
                escreen.initialized = false;
            }

            rootLayout.removeAllViews();
            rootLayout.destroyDrawingCache();
            rootLayout = null;
        }

        // canvasLayout is emptied on every destroy, including configuration changes, so a retained
        // canvas has no parent when the next instance adds it; addView throws for a view that
        // still has one.
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }
        canvasLayout = null;
        System.gc();
        // Ends at 0 so the next onCreate passes its check; during a rotation the phase goes 1 at
        // onPause, 3 at retain, -1 here, then 0.
        lifecycleState = 0;
        this.finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only while a scene exists and is not done. The first press shows the
        // exit toast; a second press while that toast is still visible stops the game thread, if
        // any, and finishes.
        if (canvas.scene != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!canvas.scene.isDone()) {
                if (exitPending && exitToast != null && exitToast.getView().isShown()) {
                    if (MainCanvas.gameThread != null) {
                        if (MainCanvas.gameThread.sceneType == 2) {
                            MainCanvas.gameThread.setRunning(false);
                            this.finish();
                        } else {
                            MainCanvas.gameThread.setRunning(false);
                            this.finish();
                        }
                    } else {
                        this.finish();
                    }
                } else {
                    // The toast is created once and reused on later presses.
                    if (exitToast == null) {
                        exitToast = Toast.makeText(this, R.string.exit_info, Toast.LENGTH_LONG);
                    }
                    exitToast.show();
                    exitPending = true;
                }
            }
        }
        // Returns false in every case without calling super.
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Same pause step as onPause: if the thread is running unpaused, the scene gets one more
        // update, then ready is reset to 0 and the thread is marked paused.
        if (MainCanvas.gameThread != null && !MainCanvas.gameThread.paused) {
            if (MainCanvas.gameThread.mainCanvas.scene != null) {
                MainCanvas.gameThread.mainCanvas.scene.update();
            }
            MainCanvas.gameThread.ready = 0;
            MainCanvas.gameThread.paused = true;
        }
        // Leaves the phase at 1 after saving state.
        lifecycleState = 1;
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restoring state puts the phase back to 0.
        lifecycleState = 0;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        // Hands the canvas to the next instance under the key "worker" and sets the phase to 3;
        // onCreate reads this map and clears it.
        HashMap<String, Object> listt = new HashMap<String, Object>();
        listt.put("worker", canvas);
        Log.d(null, "worker save " + MainCanvas.gameThread);
        lifecycleState = 3;
        return listt;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On return to the front, the thread's pauseScene runs if a thread exists, the canvas asks
        // for a new layout pass, and the phase goes to 0.
        if (MainCanvas.gameThread != null) {
            MainCanvas.gameThread.pauseScene();
        }
        canvas.requestLayout();
        lifecycleState = 0;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The phase becomes 1 before the game is paused, so an instance created in the meantime
        // finishes itself in onCreate.
        lifecycleState = 1;
        if (MainCanvas.gameThread != null && !MainCanvas.gameThread.paused) {
            if (MainCanvas.gameThread.mainCanvas.scene != null) {
                MainCanvas.gameThread.mainCanvas.scene.update();
            }
            MainCanvas.gameThread.ready = 0;
            MainCanvas.gameThread.paused = true;
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
    }

    public void OpenHeroWeb(String url) {
        // A null url, or one of 4 characters or fewer, is replaced by a fixed address before the
        // VIEW intent is started.
        if (url == null || url.length() <= 4) {
            url = "http://market.example/";
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Rank
     */
    public final void openRankingWithTids(String gid, String ver, int tid, String tids, int uid, String nick) {
        // Opens RankActivity in list mode (TYPE 0) with a fixed device id, server host and port.
        // Its result comes back as request code 10, which onActivityResult accepts and ignores.
        Intent intent = new Intent(this, RankActivity.class);
        intent.putExtra("TYPE", 0);
        intent.putExtra("GID", gid);
        intent.putExtra("VER", ver);
        intent.putExtra("TID", tid);
        intent.putExtra("TIDS", tids);
        intent.putExtra("UID", uid);
        intent.putExtra("DID", 2);
        intent.putExtra("NICK", nick);
        intent.putExtra("IP", "gs.example");
        intent.putExtra("PORT", 8081);
        intent.putExtra("ORT", 1);
        intent.putExtra("BGID", String.valueOf(R.drawable.rank_bg));
        this.startActivityForResult(intent, 10);
    }

    public final void openRankingWithScore(String gid, String ver, int tid, int uid, String nick, int score, int level, String cmt) {
        // Opens RankActivity in submit mode (TYPE 1) with score, level and comment; request code
        // 11 routes its result to the save step in onActivityResult.
        Intent intent = new Intent(this, RankActivity.class);
        intent.putExtra("TYPE", 1);
        intent.putExtra("GID", gid);
        intent.putExtra("VER", ver);
        intent.putExtra("TID", tid);
        intent.putExtra("UID", uid);
        intent.putExtra("NICK", nick);
        intent.putExtra("CMT", cmt);
        intent.putExtra("IP", "gs.example");
        intent.putExtra("PORT", 8081);
        intent.putExtra("ORT", 1);
        intent.putExtra("SCORE", score);
        intent.putExtra("LV", level);
        intent.putExtra("BGID", String.valueOf(R.drawable.rank_bg));
        this.startActivityForResult(intent, 11);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) is handled; cancelled or failed results are dropped.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 10:
                break;
            case 11:
                Camera slot = canvas.camera;
                // The returned nick and user id are saved through a open, save, close on the
                // slot store. A missing UID is stored as -1.
                slot.nickname = data.getStringExtra("NICK");
                slot.userId = data.getIntExtra("UID", -1);
                MainCanvas.storage.open();
                MainCanvas.storage.saveData(canvas.camera);
                MainCanvas.storage.close();
                // TID defaults to 0 when absent. The list then reopens with a tids string built
                // from it; tid 7 gives "7,7 Stage".
                int tid = data.getIntExtra("TID", 0);
                openRankingWithTids(canvas.gameId, canvas.version, tid, "" + tid + "," + tid + " Stage", canvas.camera.userId, canvas.camera.nickname);
                break;
        }
    }

    @Override
    public final Display getDisplay() {
        return display;
    }

    /**
     * Ad listener whose only action is in onAdLoaded: it moves adView to the end of rootLayout's
     * children. Removing it first avoids addView throwing for a view that already has a parent,
     * and being the last FrameLayout child draws it above the canvas layout.
     */
    public final class AdViewCallback extends AdListener {

        @Override
        public final void onAdOpened() {
        }

        @Override
        public final void onAdClosed() {
        }

        @Override
        public final void onAdLoaded() {
            rootLayout.removeView(adView);
            rootLayout.addView(adView);
        }
    };
}
