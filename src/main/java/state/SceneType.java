/*
 * Maps scene ids to printable names for logging.
 */
package state;

/** Names of GameThread's scene ids, for its logs. */
public final class SceneType {

    public static String nameOf(int id) {
        switch (id) {
            case 0: return "NONE";
            case 1: return "EXIT";
            case 2: return "TITLE";
            case 3: return "MAIN_MENU";
            case 4: return "LOGO";
            case 6: return "LEVEL_SELECT";
            case 7: return "GAME_EASY_01";
            case 8: return "GAME_NORMAL_01";
            case 11: return "EXIT_SCREEN";
            // Ids without a name, such as 5, 9 and 10, print as SCENE_ followed by the number, for
            // example SCENE_5, so no id ever yields null.
            default: return "SCENE_" + id;
        }
    }
}
