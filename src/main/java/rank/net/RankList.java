/*
 * Holds ranking score data: two lists and a two-element array of lists, each filled by the
 * constructor with 11 zero-score entries. It also holds the user's rank and a selected id that
 * starts at -1.
 */
package rank.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public final class RankList {
	public ArrayList<ScoreEntry> firstList = new ArrayList(11);
    public final ArrayList<ScoreEntry> lists[] = new ArrayList[2];
	public int myRank;
	public ArrayList<ScoreEntry> secondList = new ArrayList(11);

	public int selectedId = -1;

	public static final class ScoreEntry implements Serializable {
        public final int score;
        public ScoreEntry(int score) {
            this.score = score;
        }
	}

	// sorts by score, highest first
	public static final class ScoreComparator implements Comparator {
        @Override
        public final int compare(Object obj1, Object obj2) {
            // Returns obj2 minus obj1, so higher scores sort first. For 90 against 70 it gives
            // -20, placing 90 before 70.
            return ((ScoreEntry)obj2).score - ((ScoreEntry)obj1).score;
        }
	}

    public RankList() {
        int i;
        for(i = 0; i < 11; i++) firstList.add(new ScoreEntry(0));
        for(i = 0; i < 11; i++) secondList.add(new ScoreEntry(0));
        for(i = 0; i < lists.length; i++) {
            lists[i] = new ArrayList<ScoreEntry>(11);
            for(int j = 0; j < 11; j++) {
                lists[i].add(new ScoreEntry(0));
            }
        }
        return;
    }
}
