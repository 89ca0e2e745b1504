/*
 * Screen that lists the lessons of one book and lets the user pick one. The book id arrives as an
 * intent extra, and the units fetched for it are flattened by LessonUtils.buildLessons and handed
 * to DataLoadHelper for display. Tapping a lesson marks it selected, posts a LessonSelectedEvent
 * and closes the screen. A RecordBean event naming a different book replaces the stored book id
 * and reloads, while the change button opens the main/userInitSubject route.
 */
package net.fenrezo.android.extension.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import app.bus.EventBusHelper;
import app.model.RecordBean;
import app.network.api.AppResources;
import app.nornetra.ResourceService;
import net.fenrezo.android.common.base.XLBaseEventBusActivity;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.adapter.ChangeLessonAdapter;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;
import net.fenrezo.android.media.nornetra.model.M_Book;
import net.fenrezo.android.media.nornetra.model.M_Lesson;
import net.fenrezo.android.media.nornetra.model.RE_GetUnits;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectLessonActivity extends XLBaseEventBusActivity implements BaseQuickAdapter.OnItemClickListener, PlaceholderView.OnReloadListener {

    /**
     * Intent key shared by start and bindViews.
     */
    private static final String EXTRA_BOOK_ID = "PARAM_BOOK_ID";
    /**
     * Current book id; it starts from the intent and is replaced by onChangeBookEvent.
     */
    private String bookId;

    private XLRecyclerView recyclerView;
    private DataLoadHelper listHelper;
    private ChangeLessonAdapter lessonAdapter;
    private TextView courseView;
    private TextView bookView;

    @Override
    protected void bindViews() {
        // Null when the activity was started without the extra, and passed to getUnits as is.
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
    }

    @Override
    protected void initData() {
        findClickableView(AppResources.IdRes.back);
        courseView = findView(AppResources.IdRes.course);
        bookView = findView(AppResources.IdRes.book);
        findClickableView(AppResources.IdRes.change);

        recyclerView = findView(AppResources.IdRes.rv_list);
        lessonAdapter = new ChangeLessonAdapter();
        lessonAdapter.setOnItemClickListener(this);
        // listHelper is the single path for showing both the list data and the failures from
        // loadLessons.
        listHelper = new DataLoadHelper(recyclerView, lessonAdapter, this);
        recyclerView.setAdapter(lessonAdapter);
        // Reload taps on the error placeholder come back through onReload, which repeats
        // loadLessons.
        recyclerView.setErrorReloadListener(this);
        recyclerView.setEnableOverScrollDragAct(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == AppResources.IdRes.back) {
            finish();
        } else if (viewId == AppResources.IdRes.change) {
            RouterUtils.request("main/userInitSubject").start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ext_activity_change_lesson);
        setStatusBarColor(getResources().getColor(AppResources.ColorRes.md_gray));
    }

    @Override
    public void onViewsReady() {
        recyclerView.showLoadingState();
        loadLessons();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item ends the click without changing any selection.
        M_Lesson lesson = (M_Lesson) adapter.getItem(position);
        if (lesson == null) {
            return;
        }
        // The flags are changed on the adapter's own list, and notifyDataSetChanged redraws it;
        // the event is posted before finish so the chosen lesson is delivered first.
        LessonUtils.markSelected(adapter.getData(), lesson);
        adapter.notifyDataSetChanged();
        EventBusHelper.post(new LessonSelectedEvent(lesson));
        finish();
    }

    @Override
    public void onReload() {
        loadLessons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBookEvent(RecordBean event) {
        // The event's title field is used as the book id; an equal id means the same book, so
        // nothing reloads.
        if (CollectionUtil2.isSameText(bookId, event.title)) {
            return;
        }
        bookId = event.title;
        loadLessons();
    }

    /**
     * Entry point; the book id is stored under EXTRA_BOOK_ID.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, SelectLessonActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    private void loadLessons() {
        // Old lessons are cleared before the request, so a failure or a new book never shows the
        // previous book's list.
        lessonAdapter.clear();
        recyclerView.showLoadingState();
        ResourceService.api.getUnits(bookId).enqueueWithLifecycle(this, new DataCallback<RE_GetUnits>() {
            @Override
            public void onSuccess(RE_GetUnits re_getUnits) {
                // A reply without a book goes through the same failure handling as a network
                // error, with a null message and code.
                if (re_getUnits.getBook() == null) {
                    onError(null, null);
                    return;
                }
                showBook(re_getUnits.getBook());
            }

            @Override
            public void onError(String errorMsg, String errorCode) {
                listHelper.handleFailure(errorMsg, errorCode);
            }
        });
    }

    private void showBook(@NonNull M_Book book) {
        bookView.setText(book.getBookname());
        if (!TextUtils.isEmpty(book.getSubjectname())) {
            // Shows only the first character of the subject name; the empty check keeps substring
            // from failing on an empty string.
            courseView.setText(book.getSubjectname().substring(0, 1));
        }
        // null means no lesson is preselected. buildLessons returns null for a book without units,
        // and that null is passed to setListData as is.
        List<M_Lesson> data = LessonUtils.buildLessons(book.getUnits(),null);
        listHelper.setListData(data);

    }
}
