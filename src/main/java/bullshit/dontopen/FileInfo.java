package bullshit.dontopen;

/**
 * Plain pair of an icon (a drawable id) and a label, with no behaviour.
 */
public class FileInfo {
    public int icon;
    public String label;
}
