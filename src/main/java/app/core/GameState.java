/*
 * Bundles a new Board with a move count and an index, both starting at zero.
 */
package app.core;

public final class GameState {

    public final Board board;
    public int moves;
    public int index;

    public GameState() {
        moves = 0;
        board = new Board();
    }
}
