/*
 * Mutable holder of five string fields for one listed app, filled through setters; every field
 * stays null until it is set.
 */
package bullshit.dontopen;

/**
 * One app of the exit screen's list, as the apps-list server sends it.
 */
public class AppItem {
    private String appName;
    private String storeLink;
    /**
     * Held as text exactly as received; any numeric ordering is applied by whoever sorts the
     * entries.
     */
    private String arrangeId;
    private String accountNo;
    /**
     * Image url that AppGridAdapter passes to the ImageLoader for the cell icon.
     */
    private String attachment;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }

    public String getArrangeId() {
        return arrangeId;
    }

    public void setArrangeId(String arrangeId) {
        this.arrangeId = arrangeId;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
