/*
 * Holds one scan result: a hidden folder path, or a video's details.
 */
package bullshit.dontopen;

public class VideoItem {
    public String name;
    public String folderPath;
    public String path;
    public long sizeMb;
}
