/*
 * Runs the level-select scene: init loads the logo, title, stage thumbnails and button images,
 * builds one box sprite per stage in the shared sprite pool, starts an address-resolver thread and
 * plays the title music. isReady draws one frame of the current phase and advances timer or
 * animTimer by GameThread.frameMillis on each call. onInput stores the touched sprite's slot in
 * input key 4, and isReady consumes it, so each tap is acted on once. exit saves camera data
 * through storage and then drops the loaded images, sprites and sounds.
 */
package com.velralio.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import flow.LevelSelectPhase;
import flow.States;

import app.core.Board;
import app.net.AddressResolver;

/**
 * The phase lives in state, and the inherited timer and active fields track progress within it;
 * active marks the first, fading-in half of a phase.
 */
public final class LevelSelectScreen extends Scene {
  /**
   * Taken from canvas.stage in init; the length of its levelTypes array sizes levelImages and
   * fixes the page count as length / 8.
   */
  public Board stageConfig;
  public BitmapSlot logo;
  public BitmapSlot title;
  public BitmapSlot selectBox;
  public BitmapSlot goodMark;
  public BitmapSlot popup;
  public BitmapSlot levelSelect;
  /**
   * Its image's x, y, width and height are rewritten before each blit to pick one frame box from
   * the sheet.
   */
  public SpriteFile.FrameInfo levelText;
  /**
   * Indexed by stage number; an entry stays null when decoding that thumbnail threw.
   */
  public BitmapSlot[] levelImages;
  public int state;
  /**
   * Cycles from 0 to just past 1500 ms to blink the page arrows.
   */
  public int animTimer;

  public LevelSelectScreen(MainCanvas app) {
    this.animTimer = 0;
    // attach runs first because init reads canvas and graphics.
    attach(app);
    // Errors from init are only logged, so the scene can exist with some images or sprites never
    // loaded.
    try {
      init();
    } catch (Exception e) {
      int lifecycle = MainGame.lifecycleState;
      Log.d("VELRALIO", "init err=" + e.getLocalizedMessage());
    }
  }

  @Override
  public final void exit() {
    // Camera data is saved before anything is released.
    MainCanvas.storage.open();
    MainCanvas mainCanvas = this.canvas;
    MainCanvas.storage.saveData(mainCanvas.camera);
    MainCanvas.storage.close();
    int i = 0;
    this.logo = null;
    this.title = null;
    this.levelSelect = null;
    this.selectBox = null;
    this.popup = null;
    this.goodMark = null;
    this.levelText = null;
    // Relies on init having reached the allocation of levelImages.
    while (i < this.levelImages.length) {
      this.levelImages[i] = null;
      i++;
    }
    this.canvas.spriteLoader.clear();
    this.canvas.images.reset();
    this.canvas.spritePool.releaseAll();
    this.canvas.soundPlayer.stopAllTracks();
    this.graphics.resetClip();
    this.overlay.resetClip();
    Log.d("logo", "end");
  }

  @Override
  public final void resume() {
    this.canvas.soundPlayer.restart();
  }

  @Override
  public final boolean isReady() {
    // The switch keys on States.caseOf(state) rather than on state, so the values stored below (2,
    // 4, 10) reach these cases through that mapping.
    switch (States.caseOf(this.state)) {
      case 1:
        // Logo: fade in, then fade out into the level selection
        if (this.active) {
          this.graphics.setColor(-1);
          this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
          // Alpha grows linearly with timer; for example, at timer 1000 it is 1000 * 255 / 2000 =
          // 127.
          this.graphics.setAlpha((this.timer * 255) / 2000);
          this.graphics.drawAlignedInt(this.logo, MainCanvas.centerX, MainCanvas.centerY, 5);
          this.timer += GameThread.frameMillis;
          if (this.timer >= 2000) {
            this.active = false;
            this.timer = 0;
            System.out.println("arc=" + this.canvas.easing.range);
          }
        } else {
          this.graphics.setColor(-6974059);
          this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
          this.graphics.drawAlignedInt(this.logo, MainCanvas.centerX, MainCanvas.centerY, 5);
          Graphics graphics = this.graphics;
          graphics.setArgb(this.canvas.easing.cosineInt(this.timer, 2000), 0, 0, 0);
          this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
          this.timer += GameThread.frameMillis;
          if (this.timer > 2000) {
            this.active = true;
            this.timer = 0;
            this.state = 4;
          }
        }
        // Restores full alpha so later drawing is not left faded.
        this.graphics.setAlpha(255);
        return true;
      case 3:
        // The first 1000 ms fades the title and the current page's boxes in, with alpha timer *
        // 255 / 1000.
        if (this.active) {
          this.graphics.setColor(-16777216);
          this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
          this.graphics.setAlpha(this.timer * 255 / 1000);
          this.graphics.drawAlignedInt(this.title, MainCanvas.centerX, 0, 1);
          // Page p shows sprite slots p*8 to p*8+7; for example, page 2 shows 16 to 23.
          for (int i = this.canvas.camera.page * 8; i < (this.canvas.camera.page * 8) + 8; i++) {
            this.canvas.spritePool.draw(this.graphics, i);
          }
          this.graphics.setAlpha(255);
          this.timer += GameThread.frameMillis;
          if (this.timer >= 1000) {
            // Resets timer and prepares easing for the slide-in of the level-select banner below.
            this.canvas.easing.setup(MainCanvas.centerX, MainCanvas.centerX);
            this.active = false;
            this.timer = 0;
          }
          return true;
        }
        this.graphics.setColor(-16777216);
        this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        this.graphics.drawAlignedInt(this.title, MainCanvas.centerX, 0, 1);
        int startIdx = this.canvas.camera.page * 8;
        int endIdx = startIdx + 8;
        // Only 70 stage boxes are built in the grid, so, for example, page 8 draws slots 64 to 69
        // and stops there.
        if (endIdx > 70) {
          endIdx = 70;
        }
        for (int index = startIdx; index < endIdx; index++) {
          this.canvas.spritePool.draw(this.graphics, index);
        }
        // Boxes 71 and 72 sit below the grid and appear only on the first page.
        if (this.canvas.camera.page == 0) {
          this.canvas.spritePool.draw(this.graphics, 71);
          this.canvas.spritePool.draw(this.graphics, 72);
        }
        this.graphics.setTextSize(40.0f);
        // Drawn in black one pixel below and right of the white copy on the next line, which gives
        // a shadow; for example, 72 level types give "PAGE 1/9".
        this.graphics.drawText(MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5, 10, "PAGE " + (this.canvas.camera.page + 1) + "/" + (this.stageConfig.levelTypes.length / 8));
        this.graphics.setColor(-1);
        this.graphics.drawText(MainCanvas.screenWidth - 6, MainCanvas.screenHeight - 6, 10, "PAGE " + (this.canvas.camera.page + 1) + "/" + (this.stageConfig.levelTypes.length / 8));
        this.canvas.spritePool.draw(this.graphics, 90);
        // Page arrows blink
        if (this.animTimer <= 500) {
          this.graphics.setAlpha(0);
        }
        // The left arrow appears only after the first page, and the right arrow only before the
        // last.
        if (this.canvas.camera.page > 0) {
          this.canvas.spritePool.draw(this.graphics, 91);
        }
        if (this.canvas.camera.page < (this.stageConfig.levelTypes.length / 8) - 1) {
          this.canvas.spritePool.draw(this.graphics, 92);
        }
        this.graphics.setAlpha(255);
        this.animTimer += GameThread.frameMillis;
        if (this.animTimer > 1500) {
          this.animTimer = 0;
        }
        // The banner's y comes from easing.sineValue during the first 1000 ms of the phase, then
        // stays fixed at 60.
        if (this.timer < 1000) {
          this.graphics.drawAligned(this.levelSelect, MainCanvas.centerX, this.canvas.easing.sineValue(this.timer), 5);
          this.timer += GameThread.frameMillis;
        } else {
          this.graphics.drawAlignedInt(this.levelSelect, MainCanvas.centerX, 60, 5);
        }
        // Key 4 carries the tapped sprite slot in flags; clearing pressed consumes the tap so the
        // next frame does not repeat it.
        KeyInput.Key key = this.canvas.input.keys[4];
        if (key.pressed) {
          int selectedItem = key.flags;
          this.canvas.soundPlayer.playSound(R.raw.select);
          this.canvas.input.keys[4].pressed = false;
          this.canvas.input.keys[2].pressed = false;
          switch (selectedItem) {
            // Slots 90, 91 and 92 are the back label and the two arrows that init spawned.
            case 90:
              MainCanvas.gameThread.requestedPhase = 3;
              MainCanvas.gameThread.startScene(2);
              return false;
            case 91:
              this.canvas.camera.page--;
              this.canvas.spritePool.locked = false;
              return false;
            case 92:
              this.canvas.camera.page++;
              this.canvas.spritePool.locked = false;
              return false;
            // Any other slot is a stage box, so its slot number becomes the stage index, and the
            // phase moves to the popup.
            default:
              this.state = 10;
              this.canvas.stage.index = selectedItem;
              this.canvas.spritePool.locked = false;
              this.graphics.setColor(-1442840576);
              this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
              this.graphics.setAlpha(255);
              this.active = true;
              this.timer = 0;
              // The dimmed frame is copied into overlay, and the popup phase repaints it each
              // frame as its backdrop.
              this.overlay.drawBitmap(this.graphics, this.graphics.width, this.graphics.height);
              return false;
          }
        }
        return true;
      case 9:
        this.graphics.drawBitmap(this.overlay, this.graphics.width, this.graphics.height);
        // The record at the selected index supplies the match, time and score shown in the popup.
        Camera.StageRecord settings = this.canvas.camera.primaryList.get(this.canvas.stage.index);
        if (this.active) {
          // The popup fades in over 500 ms, with alpha taken from easing.sineInt.
          this.graphics.setAlpha(this.canvas.easing.sineInt(this.timer, 500, 255));
          this.graphics.drawAlignedInt(this.popup, MainCanvas.centerX, MainCanvas.centerY, 5);
          this.graphics.drawAlignedInt(this.levelImages[this.canvas.stage.index], MainCanvas.centerX - 90, MainCanvas.centerY - 70, 5);
          this.canvas.spritePool.draw(this.graphics, 95);
          this.canvas.spritePool.draw(this.graphics, 96);
          this.canvas.spritePool.draw(this.graphics, 97);
          // A record with a null time shows "????" in place of its match, time and score lines.
          if (settings.time != null) {
            this.graphics.setTextSize(22.0f);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY, 0, this.canvas.context.getString(R.string.match) + " " + settings.match);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY + 25, 0, this.canvas.context.getString(R.string.time) + " " + settings.time);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY + 50, 0, this.canvas.context.getString(R.string.score) + " " + settings.score);
            this.graphics.setTextSize(30.0f);
            this.graphics.drawText(MainCanvas.centerX, MainCanvas.centerY + 90, 1, this.canvas.context.getString(R.string.totalscore) + " " + this.canvas.camera.totalScore);
          } else {
            this.graphics.setColor(-16777216);
            this.graphics.setTextSize(30.0f);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY + 25, 0, "????");
            this.graphics.setColor(-13391309);
            this.graphics.setTextSize(30.0f);
            this.graphics.drawText(MainCanvas.centerX, MainCanvas.centerY + 90, 1, this.canvas.context.getString(R.string.totalscore) + " " + this.canvas.camera.totalScore);
          }
          this.graphics.setAlpha(255);
          this.timer += GameThread.frameMillis;
          if (this.timer >= 500) {
            this.canvas.easing.setup(MainCanvas.centerX, MainCanvas.centerX);
            this.active = false;
            this.timer = 0;
          }
        } else {
          this.graphics.drawAlignedInt(this.popup, MainCanvas.centerX, MainCanvas.centerY, 5);
          this.graphics.drawAlignedInt(this.levelImages[this.canvas.stage.index], MainCanvas.centerX - 90, MainCanvas.centerY - 70, 5);
          this.canvas.spritePool.draw(this.graphics, 95);
          this.canvas.spritePool.draw(this.graphics, 96);
          this.canvas.spritePool.draw(this.graphics, 97);
          if (settings.time != null) {
            this.graphics.setColor(-16777216);
            this.graphics.setTextSize(22.0f);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY, 0, this.canvas.context.getString(R.string.match) + " " + settings.match);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY + 25, 0, this.canvas.context.getString(R.string.time) + " " + settings.time);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY + 50, 0, this.canvas.context.getString(R.string.score) + " " + settings.score);
            this.graphics.setColor(-13391309);
            this.graphics.setTextSize(30.0f);
            this.graphics.drawText(MainCanvas.centerX, MainCanvas.centerY + 90, 1, this.canvas.context.getString(R.string.totalscore) + " " + this.canvas.camera.totalScore);
          } else {
            this.graphics.setColor(-16777216);
            this.graphics.setTextSize(30.0f);
            this.graphics.drawText(MainCanvas.centerX - 150, MainCanvas.centerY + 25, 0, "????");
            this.graphics.setColor(-13391309);
            this.graphics.setTextSize(30.0f);
            this.graphics.drawText(MainCanvas.centerX, MainCanvas.centerY + 90, 1, this.canvas.context.getString(R.string.totalscore) + " " + this.canvas.camera.totalScore);
          }
          // Taps are read only after the fade-in. A tap made during the fade keeps key 4 pressed,
          // onInput ignores further taps, and that tap is handled once the fade ends.
          KeyInput.Key key2 = this.canvas.input.keys[4];
          if (key2.pressed) {
            int selectedItem2 = key2.flags;
            this.canvas.soundPlayer.playSound(R.raw.select);
            this.canvas.input.keys[4].pressed = false;
            this.canvas.input.keys[2].pressed = false;
            switch (selectedItem2) {
              case 95:
                int stageIndex = this.canvas.stage.index;
                // The stage resource id is base stage_000 plus the index, so the drawable ids have
                // to be consecutive; for example, index 3 gives stage_000 + 3.
                this.stageConfig.width = R.drawable.stage_000 + stageIndex;
                // Height gets the same value init used as this stage's thumbnail resource id, base
                // mask_000 plus the index.
                this.stageConfig.height = stageIndex + R.drawable.mask_000;
                MainCanvas.gameThread.startScene(7);
                // The frame is copied into overlay just as the next scene is started.
                this.overlay.drawBitmap(this.graphics, this.graphics.width, this.graphics.height);
                break;
              case 96:
                // With active false and timer 1000, the grid phase skips its fade and its banner
                // slide and draws the banner at its resting position at once.
                this.active = false;
                this.timer = 1000;
                this.state = 4;
                break;
              case 97:
                // The ranking call takes a one-based stage number; for example, index 4 gives 5
                // and the label "5,5 Stage".
                int selectedStage = this.canvas.stage.index + 1;
                String userId = this.canvas.gameId;
                String userName = this.canvas.version;
                String rankLabel = "" + selectedStage + "," + selectedStage + " Stage";
                this.canvas.activity.openRankingWithTids(userId, userName, selectedStage, rankLabel, this.canvas.camera.userId, this.canvas.camera.nickname);
                break;
              default:
                break;
            }
            // Every handled tap in the popup unlocks the sprite pool, whichever button it hit.
            this.canvas.spritePool.locked = false;
            return false;
          }
        }
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  public final void update() {
    // Sound states are saved before sound is turned off.
    this.canvas.soundPlayer.saveStates();
    this.canvas.soundPlayer.off();
  }

  @Override
  public final void onInput(SpritePool.Sprite inputTarget) {
    // slot identifies which sprite was touched; isReady reads it back from key 4's flags.
    int flags = inputTarget.slot;
    KeyInput.Key[] keys = this.canvas.input.keys;
    KeyInput.Key key = keys[4];
    // An earlier tap that isReady has not consumed yet wins, and this one is dropped.
    if (key.pressed) {
      return;
    }
    keys[0].pressed = false;
    key.pressed = true;
    key.flags = flags;
  }

  @Override
  public final boolean isDone() {
    // Takes the same route as the back label: it requests phase 3 and starts scene 2.
    MainCanvas.gameThread.requestedPhase = 3;
    MainCanvas.gameThread.startScene(2);
    return true;
  }

  public final void init() {
    this.stageConfig = this.canvas.stage.board;
    // Starts in the logo phase unless a requested phase overrides it below.
    this.state = 2;
    this.active = true;
    this.timer = 0;
    this.graphics.resetClip();
    this.overlay.resetClip();
    this.logo = this.graphics.loadImage(R.drawable.logo, this.canvas.images);
    this.title = this.graphics.loadImage(R.drawable.title, this.canvas.images);
    this.levelSelect = this.graphics.loadImage(R.drawable.levelselect, this.canvas.images);
    this.goodMark = this.graphics.loadImage(R.drawable.good, this.canvas.images);
    this.levelImages = new BitmapSlot[this.stageConfig.levelTypes.length];
    for (int num = 0; num < this.stageConfig.levelTypes.length; num++) {
      BitmapSlot levelImage = null;
      Graphics loader = this.graphics;
      // Thumbnail ids are counted from mask_000, so they have to be consecutive drawable ids.
      int resId = R.drawable.mask_000 + num;
      ImageManager cache = this.canvas.images;
      // Stage thumbnails are decoded at a fifth of their size
      load:
      {
        try {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = 5;
          options.inPurgeable = true;
          // Without a cache the decoded bitmap is wrapped directly. With a cache it is stored
          // under "ID_<id>_5", and the slot is taken from the cache's last entry.
          if (cache == null) {
            levelImage = new BitmapSlot(BitmapFactory.decodeResource(loader.context.getResources(), resId, options));
            break load;
          }
          cache.addImage(BitmapFactory.decodeResource(loader.context.getResources(), resId, options), "ID_" + resId + "_5");
        } catch (Exception e) {
          // A failed decode leaves this stage's entry null.
          break load;
        }
        levelImage = cache.images[cache.count - 1].image;
      }
      this.levelImages[num] = levelImage;
    }
    this.levelText = this.graphics.new FrameInfo();
    this.levelText.sheetRef = this.graphics.loadSpriteSheet(R.raw.level_text, this.canvas.spriteLoader);
    this.levelText.image = this.graphics.loadImage(R.drawable.level_text, this.canvas.images);
    this.popup = this.graphics.loadImage(R.drawable.popup, this.canvas.images);
    this.selectBox = this.graphics.loadImage(R.drawable.select_box, this.canvas.images);
    this.graphics.setTextSize(20.0f);
    System.gc();
    // The loop variable is a stage index. Even stages go in the left column and odd ones in the
    // right, with row (i % 8) / 2 spaced 120 px from y 190; for example, stage 13 is in row 2 at y
    // 430, on the right.
    for (int page = 0; page < 70; page++) {
      int h = 190 + (120 * ((page % 8) / 2));
      if (page % 2 == 0) {
        drawStageBox(page, MainCanvas.centerX - 90, h);
      } else {
        drawStageBox(page, MainCanvas.centerX + 90, h);
      }
    }
    // These stars are set before boxes 71 and 72 are drawn, so those boxes always take the
    // thumbnail branch in drawStageBox.
    this.canvas.camera.stars[72] = 1;
    this.canvas.camera.stars[71] = 1;
    drawStageBox(71, MainCanvas.centerX - 90, 670);
    drawStageBox(72, MainCanvas.centerX + 90, 670);
    MainCanvas mainCanvas = this.canvas;
    // The slot numbers given here (90, 91, 92, 95, 96, 97) are the ones the switches in isReady
    // match on.
    mainCanvas.spritePool.createLabel(mainCanvas, 90, mainCanvas.context.getString(R.string.back), 40, -1, -16777216, 100, MainCanvas.screenHeight - 50, 5);
    this.canvas.spritePool.spawn(91, this.graphics.loadImage(R.drawable.left_00, this.canvas.images), this.graphics.loadImage(R.drawable.left_01, this.canvas.images), 25, MainCanvas.centerY);
    this.canvas.spritePool.spawn(92, this.graphics.loadImage(R.drawable.right_00, this.canvas.images), this.graphics.loadImage(R.drawable.right_01, this.canvas.images), MainCanvas.screenWidth - 25, MainCanvas.centerY);
    this.canvas.spritePool.createLabel(this.canvas, 95, this.canvas.context.getString(R.string.start), 40, -16777216, -16733526, MainCanvas.centerX + 150, MainCanvas.centerY - 80, 6);
    this.canvas.spritePool.createLabel(this.canvas, 96, this.canvas.context.getString(R.string.cancel), 40, -16777216, -16733526, MainCanvas.centerX + 150, MainCanvas.centerY - 10, 6);
    this.canvas.spritePool.createLabel(this.canvas, 97, this.canvas.context.getString(R.string.rank), 40, -16777216, -16733526, MainCanvas.centerX + 150, MainCanvas.centerY + 60, 6);
    // A non-zero requested phase skips the logo. The scene starts in state 4, or in the
    // LevelSelectPhase value whose caseOf equals the request, and the request is then cleared so
    // it applies only once.
    int state = MainCanvas.gameThread.requestedPhase;
    if (state != 0) {
      this.active = true;
      this.timer = 0;
      this.state = 4;
      for (int k = 0; k < LevelSelectPhase.values().length; k++) {
        if (States.caseOf(LevelSelectPhase.values()[k]) == state) {
          this.state = LevelSelectPhase.values()[k];
          break;
        }
      }
      MainCanvas.gameThread.requestedPhase = 0;
    }
    // The resolver thread is handed the socket with host and port already set.
    this.canvas.socket.host = "server.example";
    this.canvas.socket.port = 8081;
    this.canvas.socket.remoteAddress = null;
    // Cleared before the resolver starts, so its result is not overwritten.
    this.canvas.socket.resolvedAddress = this.canvas.socket.remoteAddress;
    new Thread(new AddressResolver(this.canvas.socket)).start();
    this.canvas.soundPlayer.loadMusic(R.raw.title);
    this.canvas.soundPlayer.playMusic();
  }

  /**
   * Builds the box for one stage in sprite slot stageIndex. It lays the select-box frame, the
   * number frame for the stage's level type, a thumbnail or a blank frame, a row of marks and the
   * best rate into that sprite's bitmap.
   */
  public final void drawStageBox(int stageIndex, int x, int y) {
    SpritePool boxImages = this.canvas.spritePool;
    SpritePool.Sprite existing = boxImages.sprites[stageIndex];
    Graphics boxImage = this.graphics;
    BitmapSlot images = this.selectBox;
    int width = images.width;
    int height = images.height;
    String spriteKey = "box_" + stageIndex;
    ImageManager imageManager = this.canvas.images;
    boxImages.show(stageIndex, x, y, 5, Graphics.createSprite(width, height, spriteKey, imageManager));
    BitmapSlot numberImage = this.levelText.image;
    // The stage's level type selects which frame box of the level-text sheet is copied.
    SpriteFile.Box frameDesc = this.levelText.sheetRef.boxes[this.stageConfig.levelTypes[stageIndex]];
    numberImage.x = frameDesc.x;
    numberImage.y = frameDesc.y;
    numberImage.width = frameDesc.width;
    numberImage.height = frameDesc.height;
    existing.blit(boxImage, this.selectBox, 0, 0, 0);
    existing.blit(boxImage, this.levelText.image, 42, 58, 5);
    // A stage with non-zero stars gets its thumbnail scaled into a 63 x 63 area of the box and is
    // made visible.
    if (this.canvas.camera.stars[stageIndex] != 0) {
      // Paint the stage thumbnail into the box sprite's own bitmap
      BitmapSlot levelImage = this.levelImages[stageIndex];
      RectF dest = new RectF(78.0f, 28.0f, 141.0f, 91.0f);
      // The shared canvas is pointed at the sprite's bitmap and must be pointed back at
      // boxImage.bitmap. Otherwise later drawing lands in this sprite.
      boxImage.canvas.setBitmap(existing.current.bitmap);
      Bitmap source = levelImage.bitmap;
      Rect src = new Rect(levelImage.x, levelImage.y, levelImage.width, levelImage.height);
      Paint paint = boxImage.paint;
      Canvas drawCanvas = boxImage.canvas;
      drawCanvas.drawBitmap(source, src, dest, paint);
      drawCanvas.setBitmap(boxImage.bitmap);
      existing.visible = true;
    } else {
      BitmapSlot blankImage = this.levelText.image;
      SpriteFile.Box blankInfo = this.levelText.sheetRef.boxes[0];
      blankImage.x = blankInfo.x;
      blankImage.y = blankInfo.y;
      blankImage.width = blankInfo.width;
      blankImage.height = blankInfo.height;
      existing.blit(boxImage, this.levelText.image, 78, 58, 4);
      existing.visible = false;
    }
    float symbols = this.canvas.camera.bestRates[stageIndex];
    // The best rate is turned into 0 to 5 marks; for example, 88.5 is above 85 but not above 90,
    // so it gives 3.
    int percent = symbols > 95.0f ? 5 : symbols > 90.0f ? 4 : symbols > 85.0f ? 3 : symbols > 80.0f ? 2 : symbols >= 70.0f ? 1 : 0;
    // Centres the marks, each 30 px wide, on x 85; for example, 3 marks start at 85 - 45 = 40 and
    // land at 40, 70 and 100.
    int level = (170 / 2) - ((percent * 30) / 2);
    for (int i = 0; i < percent; i++) {
      existing.blit(boxImage, this.goodMark, level + (i * 30), 2, 0);
    }
    // The rate is drawn in white and then in black one pixel up and left, which gives a shadow.
    // Each time the canvas is pointed at the sprite's bitmap and then back at boxImage.bitmap.
    if (this.canvas.camera.bestRates[stageIndex] > 0.0f) {
      boxImage.setColor(-1);
      String shadowText = this.canvas.camera.bestRates[stageIndex] + "%";
      boxImage.canvas.setBitmap(existing.current.bitmap);
      boxImage.drawText(79, 83, 0, shadowText);
      boxImage.canvas.setBitmap(boxImage.bitmap);
      boxImage.setColor(-16777216);
      String percentText = this.canvas.camera.bestRates[stageIndex] + "%";
      boxImage.canvas.setBitmap(existing.current.bitmap);
      boxImage.drawText(78, 82, 0, percentText);
      boxImage.canvas.setBitmap(boxImage.bitmap);
    }
  }
}
