package bullshit.dontopen;

/**
 * Plain pair of an index and a label, with no behaviour.
 */
public class FileInfo {
    public int index;
    public String label;
}
