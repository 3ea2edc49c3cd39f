package core;

/** Created once by MainGame.onCreate; holds nothing. */
public class CoreHelper {
}
