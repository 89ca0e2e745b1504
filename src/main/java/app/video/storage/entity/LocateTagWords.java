/*
 * Pairs a request string with its stored result and a numeric status, filled by the full
 * constructor or the setters, with a session reference that only attachDaoSession sets.
 */
package app.video.storage.entity;

import net.fenrezo.greendao.dao.EntitySession;

/**
 * Cached answer of a tag-word request.
 */
public class LocateTagWords {
    private String request;
    private String result;
    private long status;

    /**
     * Transient, so Java serialization leaves it out, and null until attachDaoSession sets it.
     */
    private transient EntitySession daoSession;

    public LocateTagWords(String request, String result, long status) {
        this.request = request;
        this.result = result;
        this.status = status;
    }

    /**
     * Leaves request and result null and status 0 until the setters fill them.
     */
    public LocateTagWords() {
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(EntitySession daoSession) {
        this.daoSession = daoSession;
    }
}
