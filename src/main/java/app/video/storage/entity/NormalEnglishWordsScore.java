package app.video.storage.entity;

/**
 * Last score of a word read aloud, keyed by the word id.
 */
public class NormalEnglishWordsScore {
    private String enId;
    private int score;

    public NormalEnglishWordsScore(String enId, int score) {
        this.enId = enId;
        this.score = score;
    }

    public NormalEnglishWordsScore() {
    }

    public String getEnId() {
        return enId;
    }

    public void setEnId(String enId) {
        this.enId = enId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
