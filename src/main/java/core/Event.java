/*
 * A plain holder for one touch that is already mapped into logical coordinates, together with its
 * kind.
 */
package core;

/** A touch in the 480x800 logical screen: type 0 down, 1 up, 2 move. */
public class Event {
    public int x;
    public int y;
    public int type;

    public Event(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
