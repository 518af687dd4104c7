package bullshit.dontopen;

/**
 * Last state written by the photo and music adapters when they bind a row.
 */
public class AppState {
    public static int state;
    public static int currentTab;
}
