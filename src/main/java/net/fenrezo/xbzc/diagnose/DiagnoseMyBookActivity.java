/*
 * Lists the books the user has added for one subject and lets them open a book's units, add books,
 * or remove one. Every change ends in a fresh loadBookList: after a removal succeeds, on return
 * from the add or unit screens, on pull-to-refresh and on the error page's reload. The add button
 * sits in a list header built by initHeader, and a removal asks for confirmation until the current
 * child student has confirmed once. The screen is opened from a fragment for a result, with the
 * subject id and name as extras.
 */
package net.fenrezo.xbzc.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import account.session.AccountManager;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.diagnose.adapt.ImproveBasicMyBookAdapter;
import net.fenrezo.xbzc.vip.model.RE_IndexMainSubject;
import app.prefs.AppPrefs;

public class DiagnoseMyBookActivity extends XLBaseActivity implements OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, PlaceholderView.OnReloadListener {

    /**
     * Joined with the child student id to form a per-student preference key, so each student on
     * the device sees the removal confirmation until they confirm once themselves.
     */
    private static final String DELETE_TIP_KEY_PREFIX = "IMPROVE_BASIC_DELETE_TIP_SHOWED_";

    /**
     * Key strings that start writes and bindViews reads back.
     */
    private static final String EXTRA_SUBJECT_ID = "PARAM_SUBJECT_ID";
    private static final String EXTRA_SUBJECT_NAME = "PARAM_SUBJECT_NAME";

    /**
     * Request codes for the two screens opened from here; onActivityResult reloads the list for
     * either one.
     */
    private static final int REQUEST_ADD_BOOK = 1;
    private static final int REQUEST_UNIT_LIST = 2;

    private String mSubjectId;
    private String mSubjectName;

    private TextView mTitleView;
    private XLRecyclerView mBookRecycler;

    private DataLoadHelper mPageHelper;

    private ImproveBasicMyBookAdapter mBookAdapter;

    private ImageView mAddButton;


    /**
     * Requests the subject's books through mPageHelper, which fills the list or shows its failure
     * state; on failure a toast is shown as well.
     */
    private void loadBookList() {
        mPageHelper.loadRequest(XbzcApi.api.getMyBookList(mSubjectId), new DataCallback<RE_IndexMainSubject>() {
            @Override
            public void onSuccess(RE_IndexMainSubject re_improveBasicMyBookList) {
                mPageHelper.setListData(re_improveBasicMyBookList.wrapper);
            }

            @Override
            public void onError(String message, String errorCode) {
                ToastUtils.showFailure(message, errorCode);
                mPageHelper.handleFailure(message, errorCode);
            }
        });
    }


    /**
     * Builds a header row holding the add button, which reports to this activity's onClick.
     * setHeaderAndEmpty(true) keeps the header visible when the list is empty, so a student with
     * no books can still add one. It needs mBookAdapter, so it runs last in initData.
     */
    private void initHeader() {
        View view = View.inflate(this, R.layout.d7, null);
        mAddButton = view.findViewById(R.id.l0);
        mAddButton.setOnClickListener(this);
        ViewUtils.applyClickEffect(new View[]{mAddButton});
        mBookAdapter.addHeaderView(view);
        mBookAdapter.setHeaderAndEmpty(true);
    }

    /**
     * On success the list is fetched again so the removed row disappears; on failure only the
     * spinner and a toast change.
     */
    private void deleteBook(String userBookId) {
        showDefaultLoading();
        XbzcApi.api.deleteMyBook(userBookId).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result re_result) {
                dismissLoading();
                loadBookList();
                ToastUtils.show("操作成功");
            }

            @Override
            public void onError(String message, String errorCode) {
                dismissLoading();
                ToastUtils.showFailure(message, errorCode);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. DiagnoseAddBookActivity finishes without setting a result, so
        // reloading on any return is what picks up books added there.
        if (requestCode == REQUEST_ADD_BOOK || requestCode == REQUEST_UNIT_LIST) {
            loadBookList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left_image) {
            finish();
        } else if (v.getId() == R.id.l0) {
            DiagnoseAddBookActivity.start(this, mSubjectId, REQUEST_ADD_BOOK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);
        StatusBarUtil.setDefaultStatusBar(this);
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping zy opens the tapped book's unit list, and tapping l3 removes the book. Both read
        // the row's data from mBookAdapter at the given position.
        if (view.getId() == R.id.zy) {
            RE_IndexMainSubject.BookDTO bookDTO = mBookAdapter.getItem(position).ctBookDTO;
            DiagnoseUnitListActivity.start(this, bookDTO.bookId, bookDTO.bookName, REQUEST_UNIT_LIST);
        } else if (view.getId() == R.id.l3) {

            // The confirmation is shown only until the user has confirmed a removal once
            if (AppPrefs.getBooleanValue(DELETE_TIP_KEY_PREFIX + AccountManager.getInstance().getChildStudentId(), false)) {
                deleteBook(mBookAdapter.getItem(position).userBookId);
            } else {
                new AlertPopup.AlertPopupBuilder(this, view)
                        .setTitle("移除教材")
                        .setMessage("确认后教材将从我的教材中移除，此操作不会清空您的练习数据。")
                        .setNegativeText("取消")
                        .setPositiveText("确认")
                        .setButtonListener(new AlertPopup.ButtonClickListener() {
                            @Override
                            public void onButtonClick(View v, boolean isPositive) {
                                if (isPositive) {
                                    // The flag is stored before the removal request is sent, and
                                    // the row is looked up by the position captured when the popup
                                    // opened.
                                    AppPrefs.setBooleanValue(DELETE_TIP_KEY_PREFIX + AccountManager.getInstance().getChildStudentId(), true);
                                    deleteBook(mBookAdapter.getItem(position).userBookId);
                                }
                            }
                        })
                        .build()
                        .show();
            }


        }
    }

    @Override
    public void onViewsReady() {
        loadBookList();
    }

    @Override
    protected void bindViews() {
        mSubjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
        mSubjectName = getIntent().getStringExtra(EXTRA_SUBJECT_NAME);

    }

    @Override
    protected void initData() {
        mTitleView = findView(R.id.title_text);
        // The title is the subject name with a fixed suffix appended.
        mTitleView.setText(mSubjectName + "测评");

        mBookRecycler = findView(R.id.tb);
        mBookAdapter = new ImproveBasicMyBookAdapter();
        mBookRecycler.setAdapter(mBookAdapter);

        mPageHelper = new DataLoadHelper(mBookRecycler, mBookAdapter, this);
        mBookRecycler.setErrorReloadListener(this);
        mBookRecycler.setOnRefreshListener(this);

        mBookAdapter.setOnItemChildClickListener(this);

        initHeader();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadBookList();
    }

    @Override
    public void onReload() {
        loadBookList();
    }


    /**
     * Launches from a fragment, so the result is delivered to that fragment's onActivityResult
     * rather than to its host activity's.
     */
    public static void start(Fragment fragment, String subjectId, String subjectName, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), DiagnoseMyBookActivity.class);
        intent.putExtra(EXTRA_SUBJECT_ID, subjectId);
        intent.putExtra(EXTRA_SUBJECT_NAME, subjectName);
        fragment.startActivityForResult(intent, requestCode);
    }

}
