/*
 * Maps server question DTOs into the M_LearnQuestion models that the question screens use. Each
 * public method turns a nullable list into a new list with one model per DTO, in input order, and
 * returns an empty list for null or empty input. convertQuestion copies the fields and builds both
 * the saved user answers and the option list from the DTO's answers. Challenge questions go
 * through the same path and also keep their challenge id.
 */
package net.fenrezo.xbzc.diagnose.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ExerciseConstants;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.xbzc.diagnose.model.C2QuestionDetailDTO;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;
import net.fenrezo.xbzc.diagnose.model.RE_CoachQuestion;

public class QuestionConverter {
    @NonNull
    public static ArrayList<M_LearnQuestion> convertChallengeQuestions(@Nullable List<RE_CoachQuestion.ChallengeQuestionDTO> challengeQuestionDTOList) {
        ArrayList<M_LearnQuestion> questions = new ArrayList<>();
        if (CollectionUtil2.isEmpty(challengeQuestionDTOList)) {
            return questions;
        }

        for (RE_CoachQuestion.ChallengeQuestionDTO challengeDTO : challengeQuestionDTOList) {
            M_LearnQuestion question = convertChallengeQuestion(challengeDTO);
            questions.add(question);
        }

        return questions;
    }

    @NonNull
    public static ArrayList<M_LearnQuestion> convertDetailQuestions(@Nullable List<C2QuestionDetailDTO> questionDetailDTOList) {
        ArrayList<M_LearnQuestion> questions = new ArrayList<>();
        if (CollectionUtil2.isEmpty(questionDetailDTOList)) {
            return questions;
        }

        for (C2QuestionDetailDTO detailDTO : questionDetailDTOList) {
            M_LearnQuestion question = convertQuestion(detailDTO);
            questions.add(question);
        }
        return questions;
    }

    /**
     * Extract the user's answers from the answer options: the written content of
     * each option for written (type 3 and 5) questions, otherwise the ids of the options the user chose.
     *
     * @param dto The question dto.
     * @return Extracted userAnswers.
     */
    @NonNull
    private static List<String> extractUserAnswers(@NonNull C2QuestionDetailDTO dto) {
        List<String> strings = new ArrayList<>();
        if (!CollectionUtil2.isEmpty(dto.answers)) {
            for (C2QuestionDetailDTO.AnswerOption answerOption : dto.answers) {
                // A null content becomes "", so a written type yields exactly one entry per option,
                // in option order.
                if (dto.type == ExerciseConstants.TYPE_FILL_BLANK || dto.type == 5) {
                    String content = answerOption.scontent;
                    strings.add(content == null ? "" : content);
                } else {
                    // For other types, only options flagged as the student's pick add their id, so
                    // a choice question with no pick yields an empty list.
                    if (answerOption.isstuans) {
                        strings.add(answerOption.answerId);
                    }
                }
            }
        }

        return strings;
    }


    @NonNull
    private static M_LearnQuestion convertQuestion(@NonNull C2QuestionDetailDTO question) {
        M_LearnQuestion learnQuestion = new M_LearnQuestion();
        {
            learnQuestion.setContent(question.content);
            learnQuestion.setQuestionId(question.queId);
            learnQuestion.setSort(String.valueOf(question.sort));
            // Type 5 is stored as TYPE_LISTENING; every other type is stored as its number in text
            // form.
            learnQuestion.setQType(String.valueOf(question.type == 5 ? ExerciseConstants.TYPE_LISTENING : question.type));
            learnQuestion.setWrappedQID(question.wrappedQID);
            learnQuestion.setParentId(question.parentId);
            // Numeric fields are kept as strings in the model; for example, sort 3 becomes "3".
            learnQuestion.setRw(String.valueOf(question.rw));
            learnQuestion.setUseTime(question.queTime);
            learnQuestion.setqTags(question.qTags);
            learnQuestion.setSolutionBean(question.solution);
            // User answers and the server option list both come from the same answers array.
            List<String> userAnswers = extractUserAnswers(question);
            learnQuestion.setUserAnswerList(userAnswers);
            List<AnswersBean> answers = convertAnswers(question);
            learnQuestion.setServerAnswerList(answers);
            learnQuestion.setBookId(question.bookId);
            learnQuestion.audioUrl = question.audioUrl;
            learnQuestion.audioDuration = question.audioDuration;
        }
        return learnQuestion;
    }

    @NonNull
    private static List<AnswersBean> convertAnswers(@NonNull C2QuestionDetailDTO question) {
        List<AnswersBean> answers = new ArrayList<>();
        if (!CollectionUtil2.isEmpty(question.answers)) {
            for (C2QuestionDetailDTO.AnswerOption option : question.answers) {
                AnswersBean answer = new AnswersBean();
                answer.answerContent = option.answerContent;
                answer.answerId = option.answerId;
                // Boolean flags are stored as the strings "1" or "0"; ChoiceQuestionFragment reads
                // isCorrect through CollectionUtil2.isTrueFlag.
                answer.isCorrect = option.iscorrect ? "1" : "0";
                // sortid becomes the string sort, which ChoiceQuestionFragment sends as the
                // feedback answer for non-judge types.
                answer.sort = String.valueOf(option.sortid);
                answer.isStuans = option.isstuans ? "1" : "0";
                answers.add(answer);
            }
        }
        return answers;
    }

    @NonNull
    private static M_LearnQuestion convertChallengeQuestion(@NonNull RE_CoachQuestion.ChallengeQuestionDTO dto) {
        // ChallengeQuestionDTO is accepted where C2QuestionDetailDTO is expected, so it shares
        // every mapping above and only adds the challenge id.
        M_LearnQuestion question = convertQuestion(dto);
        question.mChallengeId = dto.challengeId;
        return question;
    }
}
