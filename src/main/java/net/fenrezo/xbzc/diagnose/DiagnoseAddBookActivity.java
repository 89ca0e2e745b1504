/*
 * Lets the user pick a grade for one subject and add books from that grade to their own list.
 * Loading starts with the grade list; its first entry is checked and that grade's books are
 * fetched, and tapping another grade re-checks the strip and fetches again. Both requests run
 * through one DataLoadHelper bound to the book list, so a grade-list failure also shows in the
 * book list's placeholder, whose reload (like pull-to-refresh) goes through onReload. The screen
 * is opened for a result, but it only ever finishes without setting one.
 */
package net.fenrezo.xbzc.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.diagnose.adapt.ImproveBasicAddBookAdapter;
import net.fenrezo.xbzc.diagnose.adapt.ImproveBasicAddBookGradeAdapter;
import net.fenrezo.xbzc.diagnose.model.RE_ImproveBasicBookList;
import net.fenrezo.xbzc.diagnose.model.RE_ImproveBasicGradeList;

public class DiagnoseAddBookActivity extends XLBaseActivity implements OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, PlaceholderView.OnReloadListener {

    /**
     * Same key string as the constant of that name in DiagnoseMyBookActivity; start writes it and
     * bindViews reads it back.
     */
    private static final String EXTRA_SUBJECT_ID = "PARAM_SUBJECT_ID";

    private String mSubjectId;

    private XLRecyclerView mBookRecycler;
    private XLRecyclerView mGradeRecycler;

    private DataLoadHelper mPageHelper;

    private ImproveBasicAddBookGradeAdapter mGradeAdapter;
    private ImproveBasicAddBookAdapter mBookAdapter;
    /**
     * Grade whose books were last requested, boxed so it can be null until the first book request;
     * onReload uses null to choose between refetching grades and refetching books.
     */
    private Integer mSelectedGradeId;


    /**
     * Needs initData to have built mPageHelper and both adapters first. An empty grade list is
     * sent to onError with a blank message and code, so the book list shows its failure state
     * instead of staying blank.
     */
    private void loadGradeList() {
        mPageHelper.loadRequest(XbzcApi.api.getGradeList(mSubjectId), new DataCallback<RE_ImproveBasicGradeList>() {
            @Override
            public void onSuccess(RE_ImproveBasicGradeList re_improveBasicGradeList) {
                if (CollectionUtil2.isEmpty(re_improveBasicGradeList.wrapper)) {
                    onError("", "");
                    return;
                }
                // The grade strip becomes visible only once a non-empty list arrives.
                mGradeRecycler.setVisibility(View.VISIBLE);
                // The first grade starts checked so the highlight matches the books loaded next,
                // e.g. grades 3, 4, 5 highlight 3 and fetch grade 3's books.
                re_improveBasicGradeList.wrapper.get(0).isChecked = true;
                mGradeAdapter.setAll(re_improveBasicGradeList.wrapper);
                loadBookList(mGradeAdapter.getItem(0).grade);
            }

            @Override
            public void onError(String message, String errorCode) {
                ToastUtils.showFailure(message, errorCode);
                mPageHelper.handleFailure(message, errorCode);
            }
        });

    }

    /**
     * The grade is recorded before the request is sent, so if it fails, onReload retries this same
     * grade.
     */
    private void loadBookList(int grade) {
        mSelectedGradeId = grade;
        mPageHelper.loadRequest(XbzcApi.api.getBookList(grade, mSubjectId), new DataCallback<RE_ImproveBasicBookList>() {
            @Override
            public void onSuccess(RE_ImproveBasicBookList re_improveBasicBookList) {
                mPageHelper.setListData(re_improveBasicBookList.wrapper);
            }

            @Override
            public void onError(String message, String errorCode) {
                ToastUtils.showFailure(message, errorCode);
                mPageHelper.handleFailure(message, errorCode);
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left_image) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    /**
     * A tap on any child view of a book row adds that book, unless the row's status passes
     * CollectionUtil2.isFlagSet, in which case nothing happens. After a successful add, the
     * current grade's books are fetched again so the rows match the server. mSelectedGradeId is
     * already set at that point, because book rows only come from loadBookList.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (CollectionUtil2.isFlagSet(mBookAdapter.getItem(position).status)) {
            return;
        }
        showDefaultLoading();
        XbzcApi.api.addMyBook(mBookAdapter.getItem(position).bookId).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result re_improveBasicAddMySubject) {
                dismissLoading();
                ToastUtils.show("操作成功");
                loadBookList(mSelectedGradeId);
            }

            @Override
            public void onError(String message, String errorCode) {
                dismissLoading();
                ToastUtils.showFailure(message, errorCode);
            }
        });

    }

    @Override
    public void onViewsReady() {
        loadGradeList();
    }

    @Override
    protected void bindViews() {
        mSubjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
    }

    @Override
    protected void initData() {

        mBookRecycler = findView(R.id.t_);
        mGradeRecycler = findView(R.id.ta);
        mBookAdapter = new ImproveBasicAddBookAdapter();
        mGradeAdapter = new ImproveBasicAddBookGradeAdapter();
        mGradeRecycler.setAdapter(mGradeAdapter);
        mBookRecycler.setAdapter(mBookAdapter);

        // The helper drives the book list's loading, empty and error states for both the grade and
        // the book requests.
        mPageHelper = new DataLoadHelper(mBookRecycler, mBookAdapter, this);
        mBookRecycler.setErrorReloadListener(this);
        mBookRecycler.setOnRefreshListener(this);

        mBookAdapter.setOnItemChildClickListener(this);

        // Single-choice selection: every grade is unchecked, the tapped one is checked, and the
        // whole strip is redrawn before that grade's books are requested.
        mGradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (RE_ImproveBasicGradeList.WrapperBean wrapperBean : mGradeAdapter.getData()) {
                    wrapperBean.isChecked = false;
                }
                mGradeAdapter.getItem(position).isChecked = true;
                mGradeAdapter.notifyDataSetChanged();
                loadBookList(mGradeAdapter.getItem(position).grade);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads as the error page's reload does: the current grade's books, or
        // the grade list when no grade was ever selected.
        onReload();
    }

    /**
     * Opens the screen for a result under requestCode, with the subject id as its only extra.
     */
    public static void start(Activity act, String subjectId, int requestCode) {
        Intent intent = new Intent(act, DiagnoseAddBookActivity.class);
        intent.putExtra(EXTRA_SUBJECT_ID, subjectId);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * mSelectedGradeId stays null while the grade list has failed or come back empty, so a retry
     * starts again from the grade list rather than from a book request.
     */
    @Override
    public void onReload() {
        if (mSelectedGradeId == null) {
            onViewsReady();
        } else {
            loadBookList(mSelectedGradeId);
        }
    }
}
