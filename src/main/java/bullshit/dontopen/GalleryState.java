package bullshit.dontopen;

/**
 * Last state written by the video and other-files adapters when they bind a row.
 */
public class GalleryState {
    public static int state;
    public static int gridColumns;
}
