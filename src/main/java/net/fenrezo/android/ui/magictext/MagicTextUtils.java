package net.fenrezo.android.ui.magictext;

import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.question.M_Question;

/**
 * Turns question text with input markers into text where each marker becomes an image tag whose
 * size comes from the answers.
 */
public class MagicTextUtils {

    public static final String PLACEHOLDER = " _____ ";

    public static final int FONT_SIZE_SP = 15;

    public static final String NORMAL_FLAG = "N";
    public static final String GAP_FLAG = "G";

    public static final String OPTION_SEPARATOR = "||";

    public static final String IMAGE_SRC_PREFIX = "FENREZOAndroidInput_";

    public static final int ICON_MARGIN = ScreenAdapter.dpToPx(20);
    public static final int ICON_WIDTH = ScreenAdapter.dpToPx(70);
    public static final int ICON_HEIGHT = ScreenAdapter.dpToPx(22);

    public static final int FONT_SIZE = ScreenAdapter.spToPx(FONT_SIZE_SP);
    /**
     * Narrowest input box allowed: three characters wide at the default font size.
     */
    private static final int MIN_WIDTH = FONT_SIZE * 3;


    /**
     * Returns copies whose content is the marker flag mapped to their answer id, falling back to
     * the original content. A null or empty list gives null. An empty map returns the same list,
     * not copies.
     */
    public static List<M_Question.AnswersEntity> fillAnswerContents(List<M_Question.AnswersEntity> answerEntities, HashMap<String, String> answerIdAndCuttedAnswerMap) {
        if (CollectionUtil2.isEmpty(answerEntities)) {
            return null;
        }
        if (CollectionUtil2.isEmpty(answerIdAndCuttedAnswerMap)) {
            return answerEntities;
        }
        List<M_Question.AnswersEntity> resultList = new ArrayList<>(answerEntities.size());
        M_Question.AnswersEntity temp;
        String content;
        for (M_Question.AnswersEntity answerEntity : answerEntities) {
            temp = new M_Question.AnswersEntity();
            temp.setAnswerId(answerEntity.getAnswerId());
            content = answerIdAndCuttedAnswerMap.get(answerEntity.getAnswerId());
            if (TextUtils.isEmpty(content)) {
                content = answerEntity.getAnswerContent();
            }
            temp.setAnswerContent(content);
            resultList.add(temp);
        }
        return resultList;
    }

    /**
     * Takes the first comma-separated field and returns the part after its first underscore. For
     * example, "a_12_x,5" gives "12". Empty input gives "".
     */
    public static String parseAnswerId(String answer) {
        String[] split = splitByComma(answer);
        if (CollectionUtil2.isEmpty(split)) {
            return "";
        }
        return extractAnswerId(split);
    }

    public static String[] splitByComma(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        return answer.split(",");
    }

    public static boolean hasInputPlaceholder(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Matches either the anchor marker or "[Space]" / "[SpaceG]". The same pattern is repeated
        // in replacePlaceholders and both build methods, so all four must change together.
        Pattern pattern = Pattern.compile("<a href=\"http://www.w3school.com.cn\">\u767d\u65e5\u4f9d\u5c71\u5c3d</a>|\\[SpaceG?\\]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    //计算图片个数
    public static int countImages(String holder) {
        // Only tags closed with "/>" are found, and only those with a src attribute are counted. A
        // null holder throws.
        Pattern imgPattern = Pattern.compile("<img.*?/>",Pattern.CASE_INSENSITIVE);
        Matcher imgMatcher = imgPattern.matcher(holder);
        Pattern srcPattern = Pattern.compile("src\\s?=\\s?\"?(.*?)(\"|>|\\s+)",Pattern.CASE_INSENSITIVE);
        Matcher srcMatcher;
        int count = 0 ;
        while(imgMatcher.find()) {
            srcMatcher = srcPattern.matcher(imgMatcher.group());
            if(srcMatcher.find()) {
                count++;
            }
        }
        return  count;
    }

    public static String replacePlaceholders(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content.replaceAll("<a href=\"http://www.w3school.com.cn\">\u767d\u65e5\u4f9d\u5c71\u5c3d</a>|\\[SpaceG?\\]", PLACEHOLDER);
    }

    public static String getSecondElement(String[] split) {
        // Null or empty arrays give "".
        if (CollectionUtil2.isEmpty(split) || split.length < 2) {
            return "";
        }
        return split[1];
    }

    /**
     * Replaces markers in order with an image tag for the answer at the same index. Markers beyond
     * the answer count are left as they are.
     */
    public static InputTextViewInfoModel buildInputTextModel(String content, List<M_Question.AnswersEntity> answerEntities) {
        if (CollectionUtil2.isEmpty(answerEntities)) {
            return new InputTextViewInfoModel(content);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.density = ScreenAdapter.getDensity();
        textPaint.setTextSize(ScreenAdapter.spToPx(FONT_SIZE_SP));

        Matcher matcher = Pattern.compile("<a href=\"http://www.w3school.com.cn\">\u767d\u65e5\u4f9d\u5c71\u5c3d</a>|\\[SpaceG?\\]").matcher(content);

        int size = answerEntities.size();
        List<Integer> answerOptionWidthList = new ArrayList<>(size);
        int index = 0;
        while (index < size) {
            String answerContent = answerEntities.get(index).getAnswerContent();
            if (answerContent == null) {
                answerContent = "";
            }
            // Content containing "||" is split on that, otherwise on a single "|". Content with
            // neither is measured whole. The widest option sets the width, so "ab||abcd" measures
            // "abcd".
            if (!answerContent.contains(OPTION_SEPARATOR) && !answerContent.contains("|")) {
                answerOptionWidthList.add((int) textPaint.measureText(answerContent));
            } else {
                String separator = "\\|{2}";
                if (!answerContent.contains(OPTION_SEPARATOR)) {
                    separator = "\\|";
                }
                String[] options = answerContent.split(separator);
                float maxLength = 0;
                for (String option : options) {
                    float curWidth = textPaint.measureText(option);
                    if (curWidth > maxLength) {
                        maxLength = curWidth;
                    }
                }
                answerOptionWidthList.add((int) maxLength);
            }
            index++;
        }

        StringBuffer sb = new StringBuffer();
        HashMap<String, String> answerIdAndCuttedAnswerMap = new HashMap<>(size);
        String cuttedAnswer;
        int width;
        index = 0;
        while (matcher.find()
                && index < answerOptionWidthList.size()
                && index < size) {
            cuttedAnswer = toInputType(matcher.group());
            String answerId = answerEntities.get(index).getAnswerId();
            answerIdAndCuttedAnswerMap.put(answerId, cuttedAnswer);
            // Gap markers always get the minimum width, whatever the answer length.
            if (TextUtils.equals(cuttedAnswer, GAP_FLAG)) {
                width = MIN_WIDTH;
            } else {
                width = answerOptionWidthList.get(index);
            }
            if (width < MIN_WIDTH) {
                width = MIN_WIDTH;
            }
            // The leading + is unary, so the tag width is FONT_SIZE plus the box width. For
            // example, a 30 px option with a 45 px minimum gives FONT_SIZE + 45.
            matcher.appendReplacement(sb, buildImageTag(answerId, +FONT_SIZE + width, matcher.group()));
            index++;
        }
        // Copies the text after the last replaced marker, including any markers that were not
        // replaced.
        matcher.appendTail(sb);

        InputTextViewInfoModel model = new InputTextViewInfoModel(sb.toString());
        model.setInputInfo(answerIdAndCuttedAnswerMap);
        return model;
    }

    /**
     * Every box is answerOptionWidth characters wide at the default font, with no minimum or
     * padding. For example, 4 gives 4 × spToPx(15) px.
     */
    public static InputTextViewInfoModel buildInputTextModelWithSize(String content, List<M_Question.AnswersEntity> answerEntities, int answerOptionWidth) {
        if (answerEntities == null || answerEntities.isEmpty()) {
            return new InputTextViewInfoModel(content);
        }

        int index;
        Matcher matcher = Pattern.compile("<a href=\"http://www.w3school.com.cn\">\u767d\u65e5\u4f9d\u5c71\u5c3d</a>|\\[SpaceG?\\]").matcher(content);

        String cuttedAnswer;
        int width;

        StringBuffer sb = new StringBuffer();
        HashMap<String, String> answerIdAndCuttedAnswerMap = new HashMap<>(answerEntities.size());

        index = 0;
        width = ScreenAdapter.spToPx(FONT_SIZE_SP) * answerOptionWidth;
        while (matcher.find()
                && index < answerEntities.size()) {
            cuttedAnswer = toInputType(matcher.group());
            answerIdAndCuttedAnswerMap.put(answerEntities.get(index).getAnswerId(), cuttedAnswer);
            matcher.appendReplacement(sb, buildImageTag(answerEntities.get(index).getAnswerId(), width, matcher.group()));
            index++;
        }
        matcher.appendTail(sb);

        InputTextViewInfoModel model = new InputTextViewInfoModel(sb.toString());
        model.setInputInfo(answerIdAndCuttedAnswerMap);
        return model;
    }

    /**
     * Only the exact text "[SpaceG]" is a gap. "[Space]" and the anchor marker count as normal.
     */
    private static String toInputType(String input) {
        if (TextUtils.equals(input, "[SpaceG]")) {
            return GAP_FLAG;
        }
        return NORMAL_FLAG;
    }

    /**
     * For example, key "7", width 90 and "[SpaceG]" give src "FENREZOAndroidInput_7,90,G". The
     * spaces around the tag keep it apart from neighbouring text.
     */
    private static String buildImageTag(String key, int width, String cuttedAnswer) {
        return String.format(" <img src='%s%s,%d,%s'" + "/> ", IMAGE_SRC_PREFIX, key, width, toInputType(cuttedAnswer));
    }

    public static String extractAnswerId(String[] split) {
        if (CollectionUtil2.isEmpty(split)) {
            return "";
        }
        String[] splitId = split[0].split("_");
        if (splitId.length < 2) {
            return "";
        }
        return splitId[1];
    }

    /**
     * Null segments, empty segments and segments holding only a newline are not displayable.
     */
    public static boolean isDisplayableSegment(MagicTextLayout.StyledSegment textItem) {
        return textItem != null
                && !TextUtils.isEmpty(textItem.text)
                && !TextUtils.equals(textItem.text, "\n");
    }
}
