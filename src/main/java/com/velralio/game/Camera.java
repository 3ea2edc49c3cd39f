/*
 * Holds everything the game persists as one Serializable object: options, an unlock state per
 * stage, best rates, a list of 73 stage records, the summed score and the ranking identity. A new
 * Camera opens stage 0 and builds blank records. recordResult updates one record and recomputes
 * the total, and save raises the save counter before handing the whole object to the shared
 * storage.
 */
package com.velralio.game;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved game: settings, per-stage progress and records, and the ranking identity. Stored
 * whole, serialized, by DbAdapter.
 */
public final class Camera implements Serializable {
	/**
	 * Keep this fixed, because saved data written under a different id fails to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public static final int STAGES = 73;

	/** One stage's best result; time is null while the stage is unplayed. */
	public static final class StageRecord implements Serializable {
		private static final long serialVersionUID = 1L;
		public float match;
		public Integer time;
		public int score;
	}

	public int level, saveCount;
	// 0 turns bitmap filtering on
	public int quality;
	public boolean sound = true;
	// touch offset set on the option screen
	public int offsetX = 0, offsetY = 100;
	// per stage: 0 locked, 1 open, 2 tried, 3 cleared; one more than the stages, for the stage after the last
	public int[] stars = new int[STAGES + 1];
	public float[] bestRates = new float[STAGES + 1];
	public ArrayList<StageRecord> primaryList, secondaryList;
	public int totalScore, page;
	public int userId = -1;
	public String nickname = "";

	public Camera() {
		// Opens the first stage; every other slot starts at 0, locked.
		stars[0] = 1;
		createList(false);
		createList(true);
	}

	/** Rebuilds the records (false) or the secondary list (true). */
	public void createList(boolean secondary) {
		// The secondary list starts empty, while the primary one gets a blank record per stage, so
		// primaryList.get(stage) works for stages 0 to 72.
		ArrayList<StageRecord> list = new ArrayList<StageRecord>();
		if (secondary) {
			secondaryList = list;
			return;
		}
		for (int i = 0; i < STAGES; i++) {
			list.add(new StageRecord());
		}
		primaryList = list;
	}

	public void copyFrom(Camera other) {
		level = other.level;
		saveCount = other.saveCount;
		quality = other.quality;
		sound = other.sound;
		offsetX = other.offsetX;
		offsetY = other.offsetY;
		// Arrays and lists are taken by reference, so afterwards both Cameras share and change the
		// same stars, rates and records.
		stars = other.stars;
		bestRates = other.bestRates;
		primaryList = other.primaryList;
		secondaryList = other.secondaryList;
		totalScore = other.totalScore;
		page = other.page;
		userId = other.userId;
		nickname = other.nickname;
	}

	/** Keeps the stage's result when its score beats the record, and sums the records' scores. */
	public void recordResult(int stage, int score, float rate, int seconds) {
		StageRecord record = primaryList.get(stage);
		// A first result is always kept, whatever its score; later ones only when strictly higher,
		// so a new 500 against a recorded 500 leaves the older time and rate.
		if (record.time == null || score > record.score) {
			record.match = rate;
			record.time = seconds;
			record.score = score;
		}
		// The total is rebuilt from every record each time rather than adjusted; records of 500
		// and 300 with the rest unplayed give 800, since blank records add 0.
		totalScore = 0;
		for (StageRecord r : primaryList) {
			totalScore += r.score;
		}
	}

	public void save() {
		// The counter is raised before storing, so the stored copy already counts this save.
		saveCount++;
		// Needs MainCanvas.storage to have been set by a MainCanvas constructor; each save opens
		// and closes it around the write.
		MainCanvas.storage.open();
		MainCanvas.storage.saveData(this);
		MainCanvas.storage.close();
	}
}
