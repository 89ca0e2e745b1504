/*
 * Ranking result data for a race: experience gain, rank before and after, a list of ranked users
 * and a score. tryGoRanking decides whether to open the rank list route and passes the whole
 * object to it as JSON.
 */
package net.fenrezo.android.common.model;

import android.app.Activity;

import app.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.common.router.RouterUtils;

public class M_RaceRankInfo implements Serializable {

    public int experienceAdd;
    public int leftDay;
    public int experienceLevel;
    public int experienceRankAfter;
    public int experienceRankBefore;
    public int experienceDisparity;
    public int experienceRankChange;
    public List<RankUserDTO> experienceRank;
    public int score;

    /**
     * Returns false without navigating when the info is null or experienceAdd is 0 or less.
     * Otherwise it writes completeScore into the caller's own object before serializing it. For
     * example, experienceAdd 5 routes with the score set, while experienceAdd 0 returns false.
     */
    public static boolean tryGoRanking(Activity activity, M_RaceRankInfo contentDTO, int completeScore) {
        if (contentDTO == null
                || contentDTO.experienceAdd <= 0) {
            return false;
        }
        contentDTO.score = completeScore;
        RouterUtils
                .request("race/rankListResult")
                .addParam("PARAM_RESULT_DTO", JsonUtils.toJson(contentDTO))
                .start(activity);
        return true;
    }

    /**
     * Same check and routing, with the score set to -1.
     */
    public static boolean tryGoRanking(Activity activity, M_RaceRankInfo contentDTO) {
        return tryGoRanking(activity, contentDTO, -1);
    }


    public static class RankUserDTO implements Serializable {
        public static final int ITEM_TYPE_NORMAL = 1;
        public static final int ITEM_TYPE_TITLE = 2;
        public static final int ITEM_TYPE_FOOT = 3;
        public static final int ITEM_TYPE_EMPTY = 4;

        /*
         * 自定义榜单中的itemType 用于展示不同样式的item
         * 1 代表普通榜单
         * 2代表前三名
         * 3代表footView
         * 4代表前三名完全没有数据时候, 作了修饰的空白
         */
        public int customItemType = ITEM_TYPE_NORMAL;

        public int experienceValue;
        public String name;
        public int rank;
        public String icon;
        public String schoolId;
        public int online;
        public String userId;
        public static final int UPGRADE_UP = 1;
        public static final int UPGRADE_KEEP = 2;
        public static final int UPGRADE_DOWN = 3;
        public int upgrade;
    }
}
