/*
 * A mutable holder of one player's ranking data, read and written directly by the ranking screens.
 * The constructor ignores its context and leaves name null and score 0.
 */
package player;

import android.content.Context;

/**
 * The player on the ranking screens: the nickname that is shown, sent and handed back, the score
 * to submit, and whether the score form still takes a tap.
 */
public final class Player {
    public String name;
    public int mode;
    public int score;
    /**
     * The score form ignores its buttons below 1; it starts at 1 and the form sets it to 0 once a
     * submission is under way.
     */
    public int attempts = 1;

    public Player(Context context) {
    }
}
