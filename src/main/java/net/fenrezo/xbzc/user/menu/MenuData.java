/*
 * Static factories for the row lists of the settings menus. Each factory returns a new list of
 * MenuItem built through MenuItemBuilder, filling in title, id, group position, arrow, icon, and
 * subtitle or detail text from its arguments. settingItems sets no ids, so its rows are told apart
 * by their ITEM_LABEL titles, which MineFragment switches on; the other lists carry ITEM_ID
 * constants. Builder defaults make an item visible, alone in its group (position 1 of 1), and
 * disabled, with id 0 and no icon, checked state or tag.
 */
package net.fenrezo.xbzc.user.menu;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.xbzc.R;

// 菜单数据
public class MenuData {
    /**
     * Row ids for the list factories below. ITEM_ID_0 equals the builder's default id, so a row
     * built without withId reads as 0.
     */
    public static final int ITEM_ID_0 = 0;
    public static final int ITEM_ID_1 = 1;
    public static final int ITEM_ID_2 = 2;
    public static final int ITEM_ID_3 = 3;
    public static final int ITEM_ID_4 = 4;
    public static final int ITEM_ID_5 = 5;
    public static final int ITEM_ID_6 = 6;
    public static final int ITEM_ID_7 = 7;
    public static final int ITEM_ID_8 = 8;
    public static final int ITEM_ID_9 = 9;
    public static final int ITEM_ID_10 = 10;
    public static final int ITEM_ID_11 = 11;
    public static final int ITEM_ID_12 = 12;
    public static final int ITEM_ID_13 = 13;
    public static final int ITEM_ID_14 = 14;
    public static final int ITEM_ID_15 = 15;
    public static final int ITEM_ID_16 = 16;
    public static final int ITEM_ID_17 = 17;
    public static final int ITEM_ID_18 = 18;
    public static final int ITEM_ID_19 = 19;

    /**
     * Titles for the profile menu. MineFragment compares row titles against these, so changing one
     * changes both the label and its dispatch.
     */
    public static final String ITEM_LABEL_1 = "个人资料";
    public static final String ITEM_LABEL_2 = "账号安全";
    public static final String ITEM_LABEL_3 = "购买记录";
    public static final String ITEM_LABEL_4 = "意见反馈";
    public static final String ITEM_LABEL_5 = "关于";

    /**
     * Five profile-menu rows in display order. Only the first three carry group positions; the
     * last two keep the default position 1 of 1.
     */
    public static List<MenuItem> settingItems() {
        List<MenuItem> result = new ArrayList<>();

        // withPosition takes (position, total): row 1 stands alone, and rows 2 and 3 form a group
        // of two.
        result.add(new MenuItem.MenuItemBuilder(ITEM_LABEL_1).withPosition(1, 1).build());
        result.add(new MenuItem.MenuItemBuilder(ITEM_LABEL_2).withPosition(1, 2).withShowArrow(true).build());
        result.add(new MenuItem.MenuItemBuilder(ITEM_LABEL_3).withPosition(2, 2).build());
        result.add(new MenuItem.MenuItemBuilder(ITEM_LABEL_4).build());
        result.add(new MenuItem.MenuItemBuilder(ITEM_LABEL_5).build());

        return result;
    }

    /**
     * The avatar value is stored as detail, while name and gender are subtitles; the three rows
     * form one group of three.
     */
    public static List<MenuItem> profileItems(String avatar, String name, String gender) {
        List<MenuItem> result = new ArrayList<>(5);

        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("头像")
                .withId(ITEM_ID_1)
                .withPosition(1, 3)
                .withShowArrow(true)
                .withDetail(avatar).build());
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("姓名")
                .withId(ITEM_ID_2)
                .withPosition(2, 3)
                .withShowArrow(true)
                .withSubtitle(name).build());
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("性别")
                .withId(ITEM_ID_3)
                .withPosition(3, 3)
                .withSubtitle(gender).build());

        return result;
    }

    public static List<MenuItem> accountItems(String phone) {
        List<MenuItem> result = new ArrayList<>(3);
        // The phone row is built hidden (visible false) but still counts as position 1 of 3.
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("手机号")
                .withId(ITEM_ID_12)
                .withPosition(1, 3)
                .withShowArrow(true)
                .withVisible(false)
                .withSubtitle(phone).build());
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("修改密码")
                .withId(ITEM_ID_13)
                .withPosition(2, 3)
                .withShowArrow(true)
                .build());
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("注销账号")
                .withId(ITEM_ID_14)
                .withPosition(3, 3)
                .build());
        return result;
    }

    /**
     * A single row whose subtitle carries the cache size text passed in by the caller; it is built
     * hidden.
     */
    public static List<MenuItem> cacheItems(String cacheSize) {
        List<MenuItem> result = new ArrayList<>(1);
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("清除缓存")
                .withId(ITEM_ID_9)
                .withSubtitle(cacheSize)
                .withVisible(false)
                .build());
        return result;
    }

    /**
     * A two-row group with icons; the service phone number appears as the second row's subtitle.
     */
    public static List<MenuItem> feedbackItems(String servicePhone) {
        List<MenuItem> result = new ArrayList<>(2);
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("投诉建议")
                .withId(ITEM_ID_15)
                .withPosition(1, 2)
                .withShowArrow(true)
                .withIcon(R.mipmap.h_)
                .build());
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("客服电话")
                .withId(ITEM_ID_16)
                .withPosition(2, 2)
                .withIcon(R.mipmap.ha)
                .withSubtitle(servicePhone)
                .build());
        return result;
    }

    /**
     * The agreement rows form a group of two, and only the first has an arrow.
     */
    public static List<MenuItem> legalItems() {
        List<MenuItem> result = new ArrayList<>(2);
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("服务协议")
                .withId(ITEM_ID_10)
                .withPosition(1, 2)
                .withShowArrow(true)
                .build());
        result.add(new MenuItem.MenuItemBuilder()
                .withTitle("隐私协议")
                .withId(ITEM_ID_11)
                .withPosition(2, 2)
                .build());
        return result;
    }

    /**
     * Display data for one row. Fields are public and mutable, and the constructor assigns every
     * builder value unchanged.
     */
    public static class MenuItem {
        public int id;
        public String title;
        public String subtitle;
        public String detail;
        public boolean showArrow;
        public boolean enabled;
        /**
         * Boxed so that null can mean no checked state, which is what the builder leaves when
         * withChecked is never called.
         */
        public Boolean checked;

        public boolean visible;

        /**
         * total is the size of the row's group and position is its place in that group, counted
         * from 1 in every factory here.
         */
        public int total;
        public int position;

        // 用于图标
        public Integer icon;

        public String tag;

        public MenuItem(int id, String title, String subtitle, String detail, boolean showArrow, boolean enabled, Boolean checked, boolean visible, int total, int position, Integer icon, String tag) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.detail = detail;

            this.showArrow = showArrow;
            this.enabled = enabled;
            this.checked = checked;
            this.visible = visible;
            this.total = total;
            this.position = position;
            this.icon = icon;
            this.tag = tag;
        }

        public static class MenuItemBuilder {
            private int id;
            private String title;
            private String subtitle;
            private String detail;
            private boolean showArrow;
            private boolean enabled;
            private Boolean checked;
            /**
             * Defaults: visible, and position 1 of a group of 1, so an item with no withPosition
             * call stands alone.
             */
            private boolean visible = true;
            private int total = 1;
            private int position = 1;
            private Integer icon;
            private String tag;

            public MenuItemBuilder() {
            }

            public MenuItemBuilder(String title) {
                this.title = title;
            }

            public MenuItemBuilder withId(int id) {
                this.id = id;
                return this;
            }

            public MenuItemBuilder withTitle(String title) {
                this.title = title;
                return this;
            }

            public MenuItemBuilder withSubtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public MenuItemBuilder withDetail(String detail) {
                this.detail = detail;
                return this;
            }

            public MenuItemBuilder withShowArrow(boolean showArrow) {
                this.showArrow = showArrow;
                return this;
            }

            public MenuItemBuilder withEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public MenuItemBuilder withChecked(Boolean checked) {
                this.checked = checked;
                return this;
            }

            public MenuItemBuilder withVisible(boolean visible) {
                this.visible = visible;
                return this;
            }

            /**
             * The argument order is position first, then total: withPosition(2, 3) is the second
             * row of three.
             */
            public MenuItemBuilder withPosition(int position, int total) {
                this.position = position;
                this.total = total;
                return this;
            }

            public MenuItemBuilder withIcon(Integer icon) {
                this.icon = icon;
                return this;
            }

            public MenuItemBuilder withTag(String tag) {
                this.tag = tag;
                return this;
            }

            /**
             * Each build call makes a new MenuItem from the builder's current values.
             */
            public MenuItem build() {
                return new MenuItem(id, title, subtitle, detail, showArrow, enabled, checked, visible, total, position, icon, tag);
            }
        }
    }

}
