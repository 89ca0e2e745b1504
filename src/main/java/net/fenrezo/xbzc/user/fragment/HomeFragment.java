/*
 * Home tab screen: a refreshable list of recent subjects, with a banner carousel in the list
 * header and a user summary view. bindListeners wires the list, its DataLoadHelper and the header.
 * The banner fetch in initViews writes into the header's bannerIndicator when its response
 * arrives. loadSubjects runs on every resume and on pull-to-refresh, refreshing the summary and
 * reloading the list. Tapping a subject opens login when signed out, otherwise the diagnosis
 * screen, and returning from that screen with REQUEST_DIAGNOSE fetches the banners again.
 */
package net.fenrezo.xbzc.user.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import account.session.AccountManager;
import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;
import net.fenrezo.android.ui.widget.imageSwitch.BannerClickListener;
import net.fenrezo.android.ui.widget.imageSwitch.InfiniteIndicator;
import net.fenrezo.android.ui.widget.imageSwitch.M_LinkImage;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.diagnose.DiagnoseMyBookActivity;
import net.fenrezo.xbzc.user.LoginActivity;
import net.fenrezo.xbzc.user.adapt.ZhiCeIndexAdapter;
import net.fenrezo.xbzc.user.model.RE_GetBannerList;
import net.fenrezo.xbzc.user.view.UserInfoSummaryLayout;
import net.fenrezo.xbzc.vip.model.RE_IndexMainSubject;

public class HomeFragment extends BaseFragment implements OnRefreshListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Drives the list's load, fill and failure states; created in bindListeners together with the
     * adapter.
     */
    private DataLoadHelper recyclerHelper;
    private ZhiCeIndexAdapter indexAdapter;

    private InfiniteIndicator bannerIndicator;
    private UserInfoSummaryLayout userInfoSummary;
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void initViews() {
        // The banner request is tied to this fragment's lifecycle; its callback uses
        // bannerIndicator, so bindListeners must have run before a response arrives.
        XbzcApi.api.getBannerList().enqueueWithLifecycle(this, new DataCallback<RE_GetBannerList>() {
            @Override
            public void onSuccess(RE_GetBannerList data) {
                // An empty banner list hides the carousel instead of leaving an empty header slot.
                if (CollectionUtil2.isEmpty(data.wrapper)) {
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    // Each DTO maps to one M_LinkImage: imgUrl is the picture shown, and jumpUrl
                    // is where a tap goes.
                    List<M_LinkImage> imageList = new ArrayList<>();
                    for (RE_GetBannerList.GetBannerListDTO dto : data.wrapper) {
                        M_LinkImage image = new M_LinkImage();
                        image.setImgUrl(dto.imgUrl);
                        image.setPageUrl(dto.jumpUrl);
                        imageList.add(image);
                    }
                    bannerIndicator.builder()
                            .setImages(imageList)
                            .setOnBannerClickListener(new BannerClickListener() {
                                @Override
                                public void onBannerClick(int position, M_LinkImage link) {
                                    // With no jump URL, the banner image itself opens in the
                                    // full-screen previewer and is passed as both image arguments;
                                    // otherwise the URL opens in a web page.
                                    if (TextUtils.isEmpty(link.getPageUrl())) {
                                        XLImagePreviewActivity.start(CollectionUtil2.checkActivity(getActivity())
                                                , bannerIndicator, link.getImgUrl(), link.getImgUrl());
                                    } else {
                                        WhiteCloseWebViewActivity.start(getHostContext(), link.getPageUrl());
                                    }
                                }
                            }).start();
                    // Made visible again here because an earlier empty response may have hidden
                    // it.
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message, String code) {
                ToastUtils.showError(message, code);
            }
        });
    }

    @Override
    protected void bindListeners() {
        userInfoSummary = findView(R.id.sm);
        XLRecyclerView rv = findView(R.id.tf);
        // The adapter is assigned inline so that indexAdapter is set before DataLoadHelper
        // receives it.
        rv.setAdapter(indexAdapter = new ZhiCeIndexAdapter());
        recyclerHelper = new DataLoadHelper(rv, indexAdapter, this);

        rv.setOnRefreshListener(this);

        indexAdapter.setOnItemClickListener(this);
        // Keeps the banner header on screen even while the list shows its empty view.
        indexAdapter.setHeaderAndEmpty(true);

        // The header is inflated without a parent and handed to the adapter, which places it.
        // bannerIndicator is looked up inside this header, not in the fragment layout.
        View header = LayoutInflater.from(getHostContext()).inflate(R.layout.eo, null);
        indexAdapter.addHeaderView(header);
        bannerIndicator = header.findViewById(R.id.sl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.en;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadSubjects();
    }

    /**
     * Shared by onResume and pull-to-refresh. DataLoadHelper issues the request, sends a success
     * into the list and sends an error into its failure handling.
     */
    private void loadSubjects() {
        userInfoSummary.refreshUserInfo();
        recyclerHelper.loadRequest(XbzcApi.api.getLastlyMyBookList(),
                new DataCallback<RE_IndexMainSubject>() {
                    @Override
                    public void onSuccess(RE_IndexMainSubject data) {
                        recyclerHelper.setListData(data.wrapper);
                    }

                    @Override
                    public void onError(String message, String code) {
                        recyclerHelper.handleFailure(message, code);
                    }
                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Signed-out users are sent to login instead of the subject screen.
        if(!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(getHostContext());
        } else {
            // Adapter items are IndexMainSubjectDTO, as loaded by loadSubjects; the request code
            // brings the result back to onActivityResult.
            RE_IndexMainSubject.IndexMainSubjectDTO item = (RE_IndexMainSubject.IndexMainSubjectDTO) adapter.getItem(position);
            DiagnoseMyBookActivity.start(this, item.subjectId, item.subjectName, REQUEST_DIAGNOSE);
        }
    }

    /**
     * Request code for the diagnosis screen, checked in onActivityResult.
     */
    private static final int REQUEST_DIAGNOSE = 1;
    @Override
    public boolean handleEvent(String event, Object data) {
        // Only this event is handled, and it refreshes only the user summary; returning true
        // reports the event as consumed, and any other event returns false.
        if (CollectionUtil2.isEqual("REFRESH_MAIN_HEAD", event)) {
            userInfoSummary.refreshUserInfo();
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both the list and the summary each time the fragment comes back to the
        // foreground, including after the diagnosis screen closes.
        loadSubjects();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      // Any result from the diagnosis screen, whatever its resultCode, re-runs the banner fetch in
      // initViews; the list itself is reloaded by onResume.
      if (requestCode == REQUEST_DIAGNOSE) {
            initViews();
        }
    }
}
