/*
 * Result response for group ranking. The wrapper splits RankDTO entries into promotion, demotion
 * and relegation lists, and each entry gives a user's name, icon, level, rank, score, item type
 * and online flag.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

//小组排名数据
public class RE_GroupRank extends RE_Result {
    public GroupRankWrapper wrapper;

    public static class GroupRankWrapper {
        public List<RankDTO> promotion;
        public List<RankDTO> demotion;
        public List<RankDTO> relegation;
    }

    public static class RankDTO implements Serializable {
        public String userId;
        public String name;
        public int level;
        public String icon;
        public int rank;// 排名
        public int experienceValue; // 排名分数
        public int customItemType;// 条目类型
        public int online;// 是否在线
    }
}
