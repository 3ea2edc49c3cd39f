/*
 * An immutable row built once per entry of a rank reply. The values stay strings as received, and
 * only the rank is numeric.
 */
package rank.net;

/**
 * One row of a rank page: the rank counted by the list, and the SC, NM, NT and CMT values of the
 * RRGP reply. key (NT) ends in "_" and the user id, which marks the user's own row.
 */
public final class RankEntry {
    public final int rank;
    public final String score;
    public final String name;
    public final String key;
    public final String comment;
    /** The comment, which carries the play time of a game result (e.g. "85% Time42"). */
    public final String time;

    public RankEntry(int rank, String score, String name, String key, String comment) {
        this.rank = rank;
        this.score = score;
        this.name = name;
        this.key = key;
        this.comment = comment;
        // time is the same string as comment and is not parsed, so a caller that wants the play
        // time must read it out of that text.
        this.time = comment;
    }
}
