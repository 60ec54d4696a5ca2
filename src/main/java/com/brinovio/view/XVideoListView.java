/*
 * Shows a paged, pull-to-refresh list of a user's videos loaded by ListVideoTask, with ten items
 * per page going by the size checks. initData must run first: it stores the user whose id every
 * request sends, sets the fromFlag that controls clicks, and resets to page 1. Pull-down resets
 * currPage to 1, and the refresh callback replaces conList. Pull-up increments currPage, and the
 * load-more callback appends, rolling the counter back on error. After a success the list size is
 * compared with currPage * 10, and pull-up is dropped when the last page came back short.
 */
package com.brinovio.view;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.view.BaseFrameLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.UserVideoActivity;
import com.brinovio.adapter.VideoListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ListVideoTask;
import com.brinovio.common.FromFlag;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;

import java.util.ArrayList;
import java.util.List;

public class XVideoListView extends BaseFrameLayout {
    /**
     * Set by initData; loadData reads fUser.id, so it must be set before any load.
     */
    User fUser;
    private PullToRefreshListView pullToRefreshListView = null;
    /**
     * One-based page number sent with the next request, and also the multiplier in the page-size
     * checks.
     */
    private int currPage = 1;
    private List<UserVAudio> conList = new ArrayList<>();
    private VideoListAdapter conListAdapter = null;
    public boolean isLoading = false;
    /**
     * While this stays at 0, taps do nothing unless initData passed the flag checked in the click
     * handler.
     */
    int fromFlag = 0;

    public XVideoListView(Context context) {
        super(context);
        init(context);
    }

    public XVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XVideoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        loadingView = view.findViewById(R.id.loading_view);
        // Starts with both gestures; the success callbacks narrow this to pull-from-start when no
        // more pages remain.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // Positions are shifted by one before indexing conList, so a click at position 1
                // reads conList.get(0).
                UserVAudio data = conList.get(pos - 1);
                if (fromFlag == FromFlag.USER_VIDEO_F_NAONAOMODE) {
                    Bundle b = new Bundle();
                    b.putString("url", data.videoUrl);
                    b.putInt("toTypePos", 4);
                    b.putString("type", "video");
                    // mContext must be a UserVideoActivity for the cast that follows, which closes
                    // that screen once the settings screen has been opened.
                    TranTool.toActClearTop(mContext, NaoNaoSettingActivity.class, b);
                    ((UserVideoActivity) mContext).finish();
                }
            }
        });    }

    public void initData(User user, int fromFlag) {
        fUser = user;
        this.fromFlag = fromFlag;
        // Resetting the page makes the first request and its size check use page 1.
        currPage = 1;
        showLoading(loadingView);//加载动画
        loadData(conListRefreshCallBack);
    }

    NetCallBack conListRefreshCallBack = new NetCallBack() {
        @Override
        public void onSuccess(Object... obj) {
            isLoading = true;
            disLoading(loadingView);
            pullToRefreshListView.onRefreshComplete();
            if (ObjTool.isNotNull(obj)) {
                conList.clear();
                conList.addAll((List<UserVAudio>) obj[0]);
                showList();
            }
            // Pages hold 10 items; fewer than that means there is nothing more to load
            if (conList.size() < currPage * 10) {
                // A refresh that returns 7 items gives 7 < 1 * 10, so pull-up is switched off.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                // A full first page, such as 10 items with currPage 1, gives 10 < 10 as false and
                // restores pull-up if an earlier short page had removed it.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        @Override
        public void onError(Object... obj) {
            disLoading(loadingView);
            pullToRefreshListView.onRefreshComplete();
            AppTool.tsMsg(mContext,obj[0] + "");

        }
    };

    NetCallBack conListLoadMoreCallBack = new NetCallBack() {
        @Override
        public void onSuccess(Object... obj) {
            pullToRefreshListView.onRefreshComplete();
            if (ObjTool.isNotNull(obj)) {
                conList.addAll((List<UserVAudio>) obj[0]);
                showList();
            }
            // With 20 rows and currPage 3, a result of 4 items gives 24 < 30 and removes pull-up.
            // There is no else branch, so a full page leaves the mode as it was.
            if (conList.size() < currPage * 10) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        @Override
        public void onError(Object... obj) {
            pullToRefreshListView.onRefreshComplete();
            // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
            // same page again.
            currPage--;
            AppTool.tsMsg(mContext,obj[0] + "");
        }
    };


    private void loadData(NetCallBack netCallBack) {
        // Sends the user id and the page counter as they are at call time, so callers change
        // currPage before calling.
        new ListVideoTask(netCallBack).execute(fUser.id, currPage);
    }

    public void showList() {
        // An empty list only shows a "no data" toast; the adapter is left as it is.
        if (ObjTool.isNotNull(conList)) {
            if (conListAdapter == null) {
                // The adapter is built once over conList and also receives fUser.
                conListAdapter = new VideoListAdapter(conList,mContext, fUser);
                pullToRefreshListView.setAdapter(conListAdapter);

            } else {
                conListAdapter.notifyDataSetChanged();
            }
        } else {
            AppTool.tsMsg(mContext,"无数据");
        }

    }

    public List<UserVAudio> getConList() {
        return conList;
    }

    public void setConList(List<UserVAudio> conList) {
        // Later callbacks and showList work on the list passed here.
        this.conList = conList;
    }

    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private PullToRefreshListView mPtflv;

        public MyOnRefreshListener2(PullToRefreshListView ptflv) {
            mPtflv = ptflv;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String mLabel = DateUtils.formatDateTime(
                    XVideoListView.this.mContext.getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
            // Resetting before the request makes the reload fetch page 1 and compare the result
            // with 10.
            currPage = 1;
            loadData(conListRefreshCallBack);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The counter is incremented before the request so the task asks for the next page;
            // the load-more error path undoes it.
            currPage++;
            loadData(conListLoadMoreCallBack);
        }
    }
}
