/*
 * Lists the lessons of a book, grouped by unit, and returns the lesson the user taps. bindViews
 * restores the last chosen lesson from preferences, initData wires the list and loading view, and
 * onViewsReady starts the first load. loadUnits fetches the book's units for bookId and flattens
 * them into the one list the adapter shares, then scrolls to the remembered lesson, or to the
 * book's last lesson when none is remembered. Choosing another subject goes through a routed
 * picker; its result replaces bookId and reloads. A tap saves the choice back to preferences and
 * finishes with it as the result.
 */
package net.fenrezo.android.media.nornetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.AppResources;
import app.prefs.AppPrefs;
import app.util.JsonUtils;
import app.nornetra.ResourceService;
import app.nornetra.adapter.LessonAdapter;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.media.nornetra.model.M_Book;
import net.fenrezo.android.media.nornetra.model.M_Lesson;
import net.fenrezo.android.media.nornetra.model.M_LessonUnit;
import net.fenrezo.android.media.nornetra.model.M_Unit;
import net.fenrezo.android.media.nornetra.model.RE_GetUnits;

/**
 * Lets the user pick a lesson of the current book.
 */
public class SelectLessonActivity extends XLBaseActivity
        implements LessonAdapter.OnLessonClickListener, LoadingIndicatorView.ErrorRetryListener {
    /**
     * Request code for the subject picker, matched in onActivityResult to read the new bookId.
     */
    private static final int REQUEST_SELECT_SUBJECT = 5;

    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * The same list object is handed to LessonAdapter, so it is only cleared and refilled in
     * place, never replaced.
     */
    private List<M_Lesson> lessons = new ArrayList<>();
    private RecyclerView lessonList;
    private LessonAdapter lessonAdapter;
    private LoadingIndicatorView loadingView;
    private LinearLayoutManager layoutManager;
    /**
     * Starts empty, so the first load asks for units with an empty book id; a picker result
     * replaces it.
     */
    private String bookId = "";
    /**
     * Set only from a successful response that has a book; saveSelection and the scroll step read
     * it.
     */
    private M_Book book;
    /**
     * Restored from preferences and updated on each tap; it decides which lesson the list scrolls
     * to after loading.
     */
    private M_LessonUnit selectedLesson;

    // views
    private ImageButton backButton;
    private TextView subjectText;
    private TextView bookText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.ac_unit_select);
        setStatusBarColor(getResources().getColor(AppResources.ColorRes.color757575));
    }

    @Override
    protected void bindViews() {
        // The lesson chosen last time, stored as JSON by saveSelection.
        String savedData = AppPrefs.getLessonUnit();
        selectedLesson = JsonUtils.fromJson(savedData, M_LessonUnit.class);
    }

    @Override
    protected void initData() {
        backButton = findClickableView(AppResources.IdRes.ib_homework_back);
        subjectText = findView(AppResources.IdRes.tv_homework_subject);
        bookText = findView(AppResources.IdRes.tv_homework_book);
        // Looked up only to register the click handler; onClick sends it to the subject picker.
        findClickableView(AppResources.IdRes.tv_homework_change);

        lessonList = findView(AppResources.IdRes.rv_homework_units);
        lessonList.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        lessonList.setAdapter(lessonAdapter = new LessonAdapter(this, lessons));

        lessonAdapter.setListener(this);

        ViewUtils.setBackgroundsCompat(AppResources.DrawableRes.selector_transparent_gray_circle, backButton);

        loadingView = findView(AppResources.IdRes.load_select_unit);
        // Lets the loading view manage the list's visibility while it shows loading, empty or
        // error states.
        loadingView.addHookViews(this, lessonList);
    }

    @Override
    public void onViewsReady() {
        loadUnits();
    }

    //////////////////////////////////////////////////////////////////////////
    // Initialization
    //////////////////////////////////////////////////////////////////////////

    public void loadUnits() {
        // Each load, including retries and picker results, shows the loading state first.
        loadingView.showLoading();

        // Tied to this activity's lifecycle, so the callbacks are meant not to outlive the screen.
        ResourceService.api.getUnits(bookId)
                .enqueueWithLifecycle(this, new DataCallback<RE_GetUnits>() {
                    @Override
                    public void onSuccess(RE_GetUnits response) {
                        loadingView.showSuccess();

                        M_Book newBook = response.getBook();
                        // Without a book the loading view shows success, but the header and list
                        // keep what they had.
                        if (newBook == null) {
                            return;
                        }
                        // Saved before the unit check, so the header updates even when the book
                        // has no units.
                        book = newBook;

                        updateBookHeader();
                        List<M_Unit> units = book.getUnits();
                        // A book with no units shows the empty state without clearing lessons from
                        // an earlier load.
                        if (CollectionUtil2.isEmpty(units)) {
                            loadingView.showEmpty();
                            return;
                        }
                        populateLessons(units);
                    }

                    @Override
                    public void onError(String errorMsg, String code) {
                        loadingView.showErrorWithMessage(errorMsg, code);
                    }
                });
    }

    @Override
    public void onRetry() {
        loadUnits();
    }

    /**
     * Shows only the first character of the subject name; an empty name or book name leaves the
     * old text in place.
     */
    private void updateBookHeader() {
        if (book != null) {
            if (!TextUtils.isEmpty(book.getSubjectname())) {
                subjectText.setText(book.getSubjectname().substring(0, 1));
            }
            if (!TextUtils.isEmpty(book.getBookname())) {
                bookText.setText(book.getBookname());
            }
        }
    }

    private void populateLessons(List<M_Unit> units) {
        // Clears the shared list in place and rebuilds it from scratch, so units from an earlier
        // book do not remain.
        lessons.clear();

        for (M_Unit unit : units) {
            List<M_Lesson> unitLessons = unit.getLessons();
            // Units with no lessons are skipped, so they add neither rows nor a unit name.
            if (CollectionUtil2.isEmpty(unitLessons)) {
                continue;
            }

            // the first lesson of each unit carries the unit's name
            M_Lesson first = unitLessons.get(0);
            // Only the first lesson of each unit gets the unit name, so the rest of that unit's
            // lessons carry none.
            first.setUnitName(unit.getUnitname());

            lessons.addAll(unitLessons);
        }

        if (CollectionUtil2.isEmpty(lessons)) {
            // The adapter is notified before the empty state is shown, so stale rows from the last
            // load are not left behind.
            lessonAdapter.notifyDataSetChanged();
            loadingView.showEmpty();
            return;
        }

        lessonAdapter.notifyDataSetChanged();
        // Posted to run after the list has laid out the new rows, so the visible positions used by
        // scrollToLesson are current.
        lessonList.post(new Runnable() {
            @Override
            public void run() {
                // A lesson remembered from preferences wins over the book's last lesson.
                if (selectedLesson == null) {
                    scrollToLesson(book.getLastLessonId());
                } else {
                    scrollToLesson(selectedLesson.lessonId);
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    // Events
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Only the back button and the change-subject text reach this method.
        if (viewId == AppResources.IdRes.ib_homework_back) {
            finish();
        } else if (viewId == AppResources.IdRes.tv_homework_change) {
            openSubjectPicker();
        }
    }

    @Override
    public void onLessonClick(M_Lesson lesson) {
        // The choice is saved to preferences before returning, so the next visit scrolls back to
        // it.
        saveSelection(lesson);

        Intent data = new Intent();
        // The M_LessonUnit itself is the result, under the key "PARAM_LESSON".
        data.putExtra("PARAM_LESSON", selectedLesson);
        setResult(RESULT_OK, data);

        finish();
    }

    private void saveSelection(M_Lesson lesson) {
        // Reuses the object restored from preferences when there is one; otherwise a new one is
        // made.
        if (selectedLesson == null) {
            selectedLesson = new M_LessonUnit();
        }
        selectedLesson.lessonId = lesson.getLessonid();
        selectedLesson.lessonName = lesson.getLessonname();
        // Takes the subject from the current book; book is set whenever lessons are on screen.
        selectedLesson.subjectName = book.getSubjectname();
        AppPrefs.setLessonUnit(JsonUtils.toJson(selectedLesson));
    }

    private void scrollToLesson(String lessonId) {
        // With no id there is nothing to select or scroll to, for example when the book has no
        // last lesson.
        if (TextUtils.isEmpty(lessonId)) {
            return;
        }

        int length = lessons.size();
        M_Lesson lesson;
        for (int i = 0; i < length; i++) {
            lesson = lessons.get(i);
            // Marks only the first lesson with a matching id and stops.
            if (CollectionUtil2.isSameId(lesson.getLessonid(), lessonId)) {
                lessonAdapter.setSelectedLesson(lesson);

                // Adds about one screenful, less one row, to the index, so scrolling brings the
                // match near the top and not the bottom: at index 30 with rows 0 to 9 fully
                // visible, it scrolls to 38. At index 0 it becomes 8, which is already visible, so
                // nothing moves.
                int deltaIndex = i + layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
                lessonList.scrollToPosition(deltaIndex);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled pickers leave the current book in place.
        if (requestCode == REQUEST_SELECT_SUBJECT && resultCode == RESULT_OK) {
            bookId = data.getStringExtra("bookId");
            loadUnits();
        }
    }

    private void openSubjectPicker() {
        // Holds the single routing parameter, "PARAM_CLOUD" set to "1".
        Map<String, String> params = new HashMap<>(1);
        params.put("PARAM_CLOUD", "1");

        // Uses REQUEST_SELECT_SUBJECT so the result arrives in onActivityResult.
        RouterUtils.request("main/userInitSubject", params)
                .setRequestCode(REQUEST_SELECT_SUBJECT)
                .setActivity(SelectLessonActivity.this)
                .start();
    }

    //////////////////////////////////////////////////////////////////////////
    // External
    //////////////////////////////////////////////////////////////////////////

    public static void launchForResult(Fragment fragment, int requestCode) {
        // Started from the fragment, so the chosen lesson comes back to that fragment's
        // onActivityResult under requestCode.
        Intent intent = new Intent(fragment.getActivity(), SelectLessonActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
