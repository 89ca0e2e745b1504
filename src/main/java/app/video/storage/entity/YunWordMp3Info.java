/*
 * Keeps three strings for one word, namely its id, the local audio path and ekCode, set through
 * the full constructor or the setters.
 */
package app.video.storage.entity;

/**
 * Local copy of a word's audio, keyed by the word id.
 */
public class YunWordMp3Info {
    private String enId;
    private String localFileUrl;
    private String ekCode;

    public YunWordMp3Info(String enId, String localFileUrl, String ekCode) {
        this.enId = enId;
        this.localFileUrl = localFileUrl;
        this.ekCode = ekCode;
    }

    /**
     * Leaves all three strings null, so a caller sets at least enId before the record can serve as
     * the key described above.
     */
    public YunWordMp3Info() {
    }

    public String getEnId() {
        return enId;
    }

    public void setEnId(String enId) {
        this.enId = enId;
    }

    public String getLocalFileUrl() {
        return localFileUrl;
    }

    public void setLocalFileUrl(String localFileUrl) {
        this.localFileUrl = localFileUrl;
    }

    public String getEkCode() {
        return ekCode;
    }

    public void setEkCode(String ekCode) {
        this.ekCode = ekCode;
    }
}
