/*
 * Static helpers that turn answer lists into per-answer AnswerState maps keyed by answer id, or by
 * option text for single answers. They also render answers as colored HTML on a TextView, convert
 * AnswersBean into M_Question.AnswersEntity, find questions by id and map scores to grades. No
 * state is shared beyond the constants, and each method works only on its arguments.
 */
package net.fenrezo.android.ui.question;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.common.ui.core.R;
import account.session.AccountManager;
import app.textformat.TextDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.CollectionUtils;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;

public class QuestionHelper {
    public static final String PLACEHOLDER_TEXT = "未进行作答";
    private static final String FALLBACK_TEXT = "暂无答案";
    public static final String BLANK_SPACES = "   ";

    /**
     * CORRECT_COLOR and WRONG_COLOR feed wrapCorrectText and wrapWrongText.
     */
    public static final String CORRECT_COLOR = "#00b84c";
    public static final String WRONG_COLOR = "#f14545";

    /**
     * HIGHLIGHT_COLOR and ERROR_COLOR feed colorForFlag and showAnswers.
     */
    public static final String HIGHLIGHT_COLOR = "#23C865";
    public static final String ERROR_COLOR = "#FF5647";

    /**
     * Builds states only for question types 12, 11 and 2, parsed with FileSizes.parseValue; any
     * other type gets an empty map. A parent in class-circle mode gets the selection-only map.
     * Everyone else goes through createStateMapByFlags, with isClassCircle, needCorrectAnswer and
     * needUserAnswer passed as its show, needAnswers and isParentView. answerList must be
     * non-null.
     */
    public static HashMap<String, QuestionStates.AnswerState> createStateMap(
            String questionType,
            List<AnswersBean> answerList,
            List<String> answerIds,
            boolean isClassCircle,
            boolean needCorrectAnswer,
            boolean needUserAnswer) {
        int type = FileSizes.parseValue(questionType);
        int answerSize = answerList.size();
        // With no ids given, a list of empty strings, one per answer, stands in so the later
        // contains checks have a list to search.
        if (answerIds == null) {
            answerIds = new ArrayList<>(answerSize);
            for (int i = 0; i < answerSize; i++) {
                answerIds.add("");
            }
        }
        if (type == 12 || type == 11 || type == 2) {
            if (isClassCircle && AccountManager.getInstance().isParentRole()) {
                return createStateMapWithSelection(answerIds, answerList);
            } else {
                return createStateMapByFlags(answerIds, answerList, isClassCircle, needCorrectAnswer, needUserAnswer);
            }
        }
        return new HashMap<>(answerList.size());
    }

    /**
     * Copies id, content, correctness flag and sort onto a new entity; null in gives null out.
     */
    public static M_Question.AnswersEntity toAnswerEntity(AnswersBean bean) {
        if (bean == null) {
            return null;
        }
        M_Question.AnswersEntity answersEntity = new M_Question.AnswersEntity();
        answersEntity.setAnswerId(bean.answerId);
        answersEntity.setAnswerContent(bean.answerContent);
        answersEntity.setIsCorrect(bean.isCorrect);
        answersEntity.setSort(bean.sort);
        return answersEntity;
    }

    /**
     * A null list gives null; a null element becomes a null entry, since toAnswerEntity maps null
     * to null.
     */
    public static List<M_Question.AnswersEntity> toAnswerEntities(List<AnswersBean> answersBeans) {
        if (answersBeans == null) {
            return null;
        }
        List<M_Question.AnswersEntity> entities = new ArrayList<>();
        for (AnswersBean answersBean : answersBeans) {
            entities.add(toAnswerEntity(answersBean));
        }
        return entities;
    }

    /**
     * True only for the type texts "11" and "12", as compared by isSameText.
     */
    public static boolean isSpecialType(String questionType) {
        return CollectionUtil2.isSameText("11", questionType) || CollectionUtil2.isSameText("12", questionType);
    }

    /**
     * If none of the answers is among answerIds, every answer is Disable; otherwise chosen ones
     * are Selected and the rest Empty. For example, answers a, b, c with ids [b] give Empty,
     * Selected, Empty, while ids [] give three Disable.
     */
    public static HashMap<String, QuestionStates.AnswerState> createStateMapWithSelection(List<String> answerIds, List<AnswersBean> answerList) {
        HashMap<String, QuestionStates.AnswerState> stateHashMap = new HashMap<>(answerList.size());
        boolean selectedAny = anyAnswerSelected(answerIds, answerList);
        for (int i = 0; i < answerList.size(); i++) {
            AnswersBean answersBean = answerList.get(i);
            if (!selectedAny) {
                stateHashMap.put(answersBean.answerId, QuestionStates.AnswerState.Disable);
            } else {
                boolean isSelected = answerIds.contains(answersBean.answerId);
                stateHashMap.put(answersBean.answerId, isSelected ?
                        QuestionStates.AnswerState.Selected :
                        QuestionStates.AnswerState.Empty);
            }
        }
        return stateHashMap;
    }

    private static boolean anyAnswerSelected(List<String> answerIds, List<AnswersBean> answerList) {
        for (AnswersBean answersBean : answerList) {
            if (answerIds.contains(answersBean.answerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flags are checked in the order show, then needAnswers, then neither. show gives Selected
     * or Empty by choice. needAnswers marks correct answers Correct whether chosen or not, a
     * chosen wrong one Wrong and the rest Disable. With neither flag, unchosen answers are
     * Disable, and chosen ones are Selected_Gray when isParentView or else Correct or Wrong by the
     * answer's own flag.
     */
    public static HashMap<String, QuestionStates.AnswerState> createStateMapByFlags(List<String> answerIds, List<AnswersBean> answerList, boolean show, boolean needAnswers, boolean isParentView) {
        HashMap<String, QuestionStates.AnswerState> stateHashMap = new HashMap<>(answerList.size());
        for (int i = 0; i < answerList.size(); i++) {
            AnswersBean b = answerList.get(i);
            boolean contains = answerIds.contains(b.answerId);
            if (show) {
                stateHashMap.put(b.answerId, contains ? QuestionStates.AnswerState.Selected : QuestionStates.AnswerState.Empty);
            } else if (needAnswers) {
                if (CollectionUtil2.isCorrectFlag(b.isCorrect)) {
                    stateHashMap.put(b.answerId, QuestionStates.AnswerState.Correct);
                } else {
                    stateHashMap.put(b.answerId, contains ? QuestionStates.AnswerState.Wrong : QuestionStates.AnswerState.Disable);
                }
            } else {
                if (contains) {
                    if (isParentView) {
                        stateHashMap.put(b.answerId, QuestionStates.AnswerState.Selected_Gray);
                    } else {
                        stateHashMap.put(b.answerId, CollectionUtil2.isCorrectFlag(b.isCorrect) ? QuestionStates.AnswerState.Correct : QuestionStates.AnswerState.Wrong);
                    }
                } else {
                    stateHashMap.put(b.answerId, QuestionStates.AnswerState.Disable);
                }
            }
        }
        return stateHashMap;
    }


    /**
     * Keys are the option texts themselves, not ids. show marks only the student's option
     * Selected. Otherwise the student's option is Selected when needAnswers; failing that, the
     * correct option is Correct, the student's option Wrong and the rest Empty. For example, with
     * options A, B, C, student B and correct A, both flags false give A Correct, B Wrong, C Empty,
     * and needAnswers gives A Correct, B Selected.
     */
    public static HashMap<String, QuestionStates.AnswerState> createStateMapForSingle(
            String studentAnswer,
            List<String> allOptions,
            String correctAnswer,
            boolean show,
            boolean needAnswers) {
        HashMap<String, QuestionStates.AnswerState> map = new HashMap<>(allOptions.size());
        for (int i = 0; i < allOptions.size(); i++) {
            String answer = allOptions.get(i);
            boolean isStudent = CollectionUtil2.isSameText(studentAnswer, answer);
            if (show) {
                map.put(answer, isStudent ? QuestionStates.AnswerState.Selected : QuestionStates.AnswerState.Empty);
            } else if (needAnswers && isStudent) {
                map.put(answer, QuestionStates.AnswerState.Selected);
            } else {
                if (CollectionUtil2.isSameText(answer, correctAnswer)) {
                    map.put(answer, QuestionStates.AnswerState.Correct);
                } else {
                    map.put(answer, isStudent ? QuestionStates.AnswerState.Wrong : QuestionStates.AnswerState.Empty);
                }
            }
        }
        return map;
    }

    /**
     * Adds answerText parsed as an int for each entry whose text is non-empty; a null or empty map
     * gives 0.
     */
    public static int sumScores(Map<Integer, QuestionData> testDataMap) {
        int sum = 0;
        if (!CollectionUtil2.isEmpty(testDataMap)) {
            Set<Map.Entry<Integer, QuestionData>> entrySet = testDataMap.entrySet();
            for (Map.Entry<Integer, QuestionData> entry : entrySet) {
                QuestionData value = entry.getValue();
                if (!TextUtils.isEmpty(value.answerText)) {
                    int selectScore = FileSizes.parseValue(value.answerText);
                    sum += selectScore;
                }
            }
        }
        return sum;
    }

    /**
     * Above 85 is A, 70 to 85 is B, 55 to 69 is C and below 55 is D, so exactly 85 gives B and 55
     * gives C.
     */
    public static String toGrade(int correctRate) {
        if (correctRate > 85) {
            return "A";
        } else if (correctRate >= 70) {
            return "B";
        } else {
            return correctRate >= 55 ? "C" : "D";
        }
    }

    public static String colorForFlag(boolean flag) {
        return flag ? HIGHLIGHT_COLOR : ERROR_COLOR;
    }

    /**
     * Gives the tick when the result passes isSelectedFlag or equals "正确", and X for anything
     * else.
     */
    public static String toResultMark(String result) {
        if (!CollectionUtil2.isSelectedFlag(result) && !CollectionUtil2.isSameValue(result, "正确")) {
            return "X";
        }
        return "√";
    }

    public static int answerColorRes(boolean correct) {
        return correct ? R.color.color_answer_right : R.color.color_answer_wrong;
    }


    public static void showAnswers(@NonNull TextView textView, List<String> answerList) {
        showAnswersInColor(textView, answerList, HIGHLIGHT_COLOR);
    }

    /**
     * Repeats one color once per answer so every answer gets the same entry in
     * showAnswersWithColors.
     */
    public static void showAnswersInColor(@NonNull TextView textView, List<String> answerList, String color) {
        if (CollectionUtil2.isEmpty(answerList)) {
            textView.setText(FALLBACK_TEXT);
            return;
        }
        int size = answerList.size();
        List<String> colorList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            colorList.add(color);
        }
        showAnswersWithColors(textView, answerList, colorList);
    }

    /**
     * Builds one HTML string and sets its rendered text on the view; an empty list shows
     * FALLBACK_TEXT instead. Each answer is wrapped in a font tag of the color at its index, or
     * #212121 when getOrDefault falls back, and is followed by a non-breaking space.
     */
    public static void showAnswersWithColors(@NonNull TextView textView, List<String> answerList, List<String> colors) {
        if (CollectionUtil2.isEmpty(answerList)) {
            textView.setText(FALLBACK_TEXT);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answerList.size(); i++) {
            String defColor = "#212121";
            String color = CollectionUtils.getOrDefault(colors, i, defColor);
            String answer = answerList.get(i);
            boolean needUnderLine = true;
            // Empty or blank answers have their spaces turned into underscores and get no
            // underline tag, so the blank still shows as a line; all other answers are underlined.
            if (TextUtils.isEmpty(answer) || TextDecorator.isBlank(answer)) {
                answer = TextDecorator.replaceSpaces(answer, "_");
                needUnderLine = false;
            }
            if (needUnderLine) {
                sb.append("<u>");
            }
            sb.append("<font color='")
                    .append(color)
                    .append("'>")
                    .append(answer)
                    .append("</font>");
            if (needUnderLine) {
                sb.append("</u>");
            }
            sb.append("&nbsp;");
        }
        CharSequence resultText = SpanUtils.toHtmlText(sb.toString());
        textView.setText(resultText);
    }

    /**
     * Returns the first question whose id is non-null and equals questionId, or null when none
     * match or the list is empty.
     */
    public static <T extends M_Question> T findQuestionMatching(List<T> questionList, String questionId) {
        if (CollectionUtil2.isEmpty(questionList)) {
            return null;
        }
        for (T pQuestion : questionList) {
            if (pQuestion.getQuestionId() != null && pQuestion.getQuestionId().equals(questionId)) {
                return pQuestion;
            }
        }
        return null;
    }

    /**
     * Same search, but null entries are skipped and ids are compared with isSameValue.
     */
    public static <T extends M_Question> T findQuestionById(List<T> questionList, final String questionId) {
        if (CollectionUtil2.isEmpty(questionList)) {
            return null;
        }
        for (T pQuestion : questionList) {
            if (pQuestion != null && CollectionUtil2.isSameValue(pQuestion.getQuestionId(), questionId)) {
                return pQuestion;
            }
        }
        return null;
    }

    /**
     * Maps 1, 2 and 3 to A, B and C; every other position, including 0, 4 and negatives, becomes
     * D.
     */
    public static String toOptionLetter(int position) {
        String optionText;
        switch (position) {
            case 1:
                optionText = "A";
                break;
            case 2:
                optionText = "B";
                break;
            case 3:
                optionText = "C";
                break;
            default:
                optionText = "D";
                break;
        }
        return optionText;
    }

    /**
     * Collects each answer's content in order; an empty answer list gives null, unlike
     * extractAnswerIds, which gives an empty list.
     */
    public static ArrayList<String> extractAnswerContents(M_Question m_question) {
        List<M_Question.AnswersEntity> answers = m_question.getAnswers();
        if (CollectionUtil2.isEmpty(answers)) {
            return null;
        }
        ArrayList<String> answerList = new ArrayList<>();
        for (M_Question.AnswersEntity answersEntity : answers) {
            answerList.add(answersEntity.getAnswerContent());
        }
        return answerList;
    }

    /**
     * Empty input gives a new empty list, so callers can iterate without a null check.
     */
    public static List<String> extractAnswerIds(final List<M_Question.AnswersEntity> answers) {
        if (CollectionUtil2.isEmpty(answers)) {
            return new ArrayList<>();
        }
        int size = answers.size();
        List<String> answerIds = new ArrayList<>(size);
        for (M_Question.AnswersEntity answersEntity : answers) {
            String answerId = answersEntity.getAnswerId();
            answerIds.add(answerId);
        }
        return answerIds;
    }

    public static List<String> extractIds(List<AnswersBean> answerList) {
        if (CollectionUtil2.isEmpty(answerList)) {
            return new ArrayList<>();
        }
        List<String> answerIds = new ArrayList<>(answerList.size());
        for (AnswersBean answersBean : answerList) {
            String answerId = answersBean.answerId;
            answerIds.add(answerId);
        }
        return answerIds;
    }

    /**
     * State comes from each entity's getIsStuans flag: needAnswers true gives Selected_Gray or
     * Disable, false gives Selected or Empty.
     */
    public static HashMap<String, QuestionStates.AnswerState> createStateMapFromEntities(
            List<M_Question.AnswersEntity> answersEntities,
            boolean needAnswers) {
        HashMap<String, QuestionStates.AnswerState> stateHashMap = new HashMap<>(answersEntities.size());
        for (M_Question.AnswersEntity answersEntity : answersEntities) {
            if (needAnswers) {
                stateHashMap.put(answersEntity.getAnswerId(), CollectionUtil2.isSelectedFlag(answersEntity.getIsStuans())
                        ? QuestionStates.AnswerState.Selected_Gray
                        : QuestionStates.AnswerState.Disable);
            } else {
                stateHashMap.put(answersEntity.getAnswerId(), CollectionUtil2.isSelectedFlag(answersEntity.getIsStuans())
                        ? QuestionStates.AnswerState.Selected
                        : QuestionStates.AnswerState.Empty);
            }
        }
        return stateHashMap;
    }

    /**
     * Shows each answer's getsContent in HIGHLIGHT_COLOR when its user answer result, turned to
     * text with String.valueOf, passes isTrueValue, and in ERROR_COLOR otherwise.
     */
    public static void showAnswerResults(@NonNull TextView tvAnswer, List<M_Question.AnswersEntity> answersEntities) {
        List<String> answerList = new ArrayList<>();
        List<String> colorList = new ArrayList<>();
        for (M_Question.AnswersEntity answersEntity : answersEntities) {
            answerList.add(answersEntity.getsContent());
            String answerResult = String.valueOf(answersEntity.getUserAnswerResult());
            String color = colorForFlag(CollectionUtil2.isTrueValue(answerResult));
            colorList.add(color);
        }
        QuestionHelper.showAnswersWithColors(tvAnswer, answerList, colorList);
    }

    /**
     * Returns the longest segment after splitting on "||" if the text has any, else on "|"; text
     * with neither counts as one segment. For example, "ab||cde" gives 3 and "a|bcd" gives 3; once
     * "||" is present, a lone "|" stays inside its segment.
     */
    public static int maxLineLength(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return 0;
        }
        if (!answer.contains("||") && !answer.contains("|")) {
            return answer.length();
        }
        String splitFlag = "\\|";
        if (answer.contains("||")) {
            splitFlag = splitFlag + splitFlag;
        }
        String[] split = answer.split(splitFlag);
        int maxLineLength = 0;
        for (String s : split) {
            if (s.length() > maxLineLength) {
                maxLineLength = s.length();
            }
        }
        return maxLineLength;
    }

    public static String wrapWithColor(String content, boolean correct) {
        if (correct) {
            return wrapCorrectText(content);
        } else {
            return wrapWrongText(content);
        }
    }

    /**
     * Null options are skipped.
     */
    private static boolean hasOption(String optionId, List<M_UserAnswerOption> options) {
        for (M_UserAnswerOption option : options) {
            if (option != null && CollectionUtil2.isSameValue(option.getAnswerId(), optionId)) {
                return true;
            }
        }
        return false;
    }

    public static HashMap<String, QuestionStates.AnswerState> createOptionStateMap(List<M_UserAnswerOption> userAnswerOptions,
                                                                                   List<String> allAnswerIds,
                                                                                   boolean isClassCircle) {
        List<M_UserAnswerOption> ansOptions;
        // With no user options, a placeholder with an empty answer is made for each id.
        if (CollectionUtil2.isEmpty(userAnswerOptions)) {
            ansOptions = new ArrayList<>(allAnswerIds.size());
            for (String ansId : allAnswerIds) {
                M_UserAnswerOption option = new M_UserAnswerOption(ansId, "");
                ansOptions.add(option);
            }
        } else {
            // Otherwise the caller's list is extended in place, with placeholders for the ids it
            // lacks appended at the end.
            ansOptions = userAnswerOptions;
            for (String ansId : allAnswerIds) {
                if (hasOption(ansId, ansOptions)) {
                    continue;
                }
                M_UserAnswerOption option = new M_UserAnswerOption(ansId, "");
                ansOptions.add(option);
            }
        }

        HashMap<String, QuestionStates.AnswerState> answerStateMap = new HashMap<>(allAnswerIds.size());
        // Options are read by position, so option i is taken to belong to allAnswerIds at index i;
        // the caller's options are expected in the same order as the ids.
        for (int i = 0; i < allAnswerIds.size(); i++) {
            String answerId = allAnswerIds.get(i);
            M_UserAnswerOption option = ansOptions.get(i);
            String userAnswer = option.getUserAnswer();
            // In class-circle mode only answered or not matters, giving Selected or Empty.
            // Otherwise an unanswered option is Wrong and an answered one is Correct or Wrong by
            // isUserCorrect.
            if (isClassCircle) {
                answerStateMap.put(answerId, TextUtils.isEmpty(userAnswer) ?
                        QuestionStates.AnswerState.Empty :
                        QuestionStates.AnswerState.Selected);
            } else {
                if (TextUtils.isEmpty(userAnswer)) {
                    answerStateMap.put(answerId, QuestionStates.AnswerState.Wrong);
                } else {
                    answerStateMap.put(answerId,
                            ansOptions.get(i).isUserCorrect() ? QuestionStates.AnswerState.Correct : QuestionStates.AnswerState.Wrong);
                }
            }
        }
        return answerStateMap;
    }

    public static String wrapWrongText(String str) {
        return wrapWithFontColor(str, WRONG_COLOR);
    }

    public static String wrapCorrectText(String str) {
        return wrapWithFontColor(str, CORRECT_COLOR);
    }

    /**
     * Empty text gives "", and text that matches the img-tag pattern is returned untouched so
     * images are not wrapped. Anything else is wrapped in a font tag of the given color, and the
     * pattern is compiled anew on each call.
     */
    public static String wrapWithFontColor(String str, String color) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        Pattern r = Pattern.compile("<img.* /?>");
        Matcher m = r.matcher(str);
        if (m.find()) {
            return str;
        }
        return String.format("<font color='%s'>%s</font>", color, str);
    }
}
