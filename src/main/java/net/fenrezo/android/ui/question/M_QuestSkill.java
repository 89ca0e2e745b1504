/*
 * Serializable bean holding the id, name and URL strings of one skill, and M_Question keeps a list
 * of these in qQuestSkillRels.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;

public class M_QuestSkill implements Serializable {
    private String kId;
    private String kName;
    private String kUrl;

    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getkName() {
        return kName;
    }

    public void setkName(String kName) {
        this.kName = kName;
    }

    public String getkUrl() {
        return kUrl;
    }

    public void setkUrl(String kUrl) {
        this.kUrl = kUrl;
    }
}
