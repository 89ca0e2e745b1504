/*
 * Each static method turns a file type code string into an int icon resource from AppResources for
 * one display style: small, medium, recent, manage, large or comment. The methods share no state
 * and do not call one another. Each maps null to the empty string before switching, and any code
 * without a case falls to that style's default icon.
 */
package app.file;

import static app.api.AppResources.*;

// Maps file type codes to the matching file type icon resource for each display style.
public class FileTypeIcons {

    /**
     * Ten codes have their own small icon; for example "3302" returns ic_filetype_pdf_small, while
     * null or "" match no case and return ic_filetype_other_small.
     */
    public static int getSmallIcon(String type) {
        // A switch on a null String throws NullPointerException, so null is replaced by "" and
        // ends up in the default branch.
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "3303":
                return ic_filetype_txt_small;
            case "3302":
                return ic_filetype_pdf_small;
            case "3":
                return ic_filetype_word_small;
            case "7":
                return ic_filetype_excel_small;
            case "2":
                return ic_filetype_ppt_small;
            case "5":
                return ic_filetype_audio_small;
            case "4":
                return ic_filetype_video_small;
            case "6":
                return ic_filetype_image_small;
            case "3305":
                return ic_filetype_rar_small;
            case "3304":
                return ic_filetype_flash_small;
            default:
                return ic_filetype_other_small;
        }
    }

    /**
     * Covers the same ten codes as the small style, each with a medium-sized resource.
     */
    public static int getMediumIcon(String type) {
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "3":
                return ic_filetype_word_medium;
            case "7":
                return ic_filetype_excel_medium;
            case "2":
                return ic_filetype_ppt_medium;
            case "6":
                return ic_filetype_image_medium;
            case "4":
                return ic_filetype_video_medium;
            case "5":
                return ic_filetype_audio_medium;
            case "3303":
                return ic_filetype_txt_medium;
            case "3302":
                return ic_filetype_pdf_medium;
            case "3305":
                return ic_filetype_rar_medium;
            case "3304":
                return ic_filetype_flash_medium;
            default:
                return ic_filetype_other_medium;
        }
    }

    /**
     * Only eight codes have cases here, so "3305" and "3304" return ic_filetype_other_ry.
     */
    public static int getRecentIcon(String type) {
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "3":
                return ic_filetype_word_ry;
            case "7":
                return ic_filetype_excel_ry;
            case "2":
                return ic_filetype_ppt_ry;
            case "6":
                return ic_filetype_image_ry;
            case "4":
                return ic_filetype_video_ry;
            case "5":
                return ic_filetype_audio_ry;
            case "3302":
                return ic_filetype_pdf_ry;
            // This case returns the small text icon, not an _ry resource like the other cases in
            // this method.
            case "3303":
                return ic_filetype_txt_small;
            default:
                return ic_filetype_other_ry;
        }
    }

    /**
     * There are no cases for "6" or "4" here, so those codes return ic_filetype_other_manage.
     */
    public static int getManageIcon(String type) {
        if (type == null) {
            type = "";
        }
        switch (type) {
            // word文档
            case "3":
                return ic_filetype_word_manage;
            // excel文档
            case "7":
                return ic_filetype_excel_manage;
            // ppt文档
            case "2":
                return ic_filetype_ppt_manage;
            // 音频
            case "5":
                return ic_filetype_audio_manage;
            // 文本
            case "3303":
                return ic_filetype_txt_manage;
            // pdf文档
            case "3302":
                return ic_filetype_pdf_manage;
            case "3305":
                return ic_filetype_rar_manage;
            case "3304":
                return ic_filetype_flash_manage;
            default:
                return ic_filetype_other_manage;
        }

    }


    /**
     * Covers the same ten codes as the small and medium styles, each with a large resource.
     */
    public static int getLargeIcon(String type) {
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "3":
                return ic_filetype_word_large;
            case "7":
                return ic_filetype_excel_large;
            case "2":
                return ic_filetype_ppt_large;
            case "6":
                return ic_filetype_image_large;
            case "4":
                return ic_filetype_video_large;
            case "5":
                return ic_filetype_audio_large;
            case "3303":
                return ic_filetype_txt_large;
            case "3302":
                return ic_filetype_pdf_large;
            case "3305":
                return ic_filetype_rar_large;
            case "3304":
                return ic_filetype_flash_large;
            default:
                return ic_filetype_other_large;
        }
    }

    /**
     * Only "6" and "4" have comment icons; every other code, null included, returns
     * ic_filetype_other_small rather than a comment-style resource.
     */
    public static int getCommentIcon(String type) {
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "6":
                return ic_filetype_image_comment;
            case "4":
                return ic_filetype_video_comment;
            default:
                return ic_filetype_other_small;
        }
    }
}
