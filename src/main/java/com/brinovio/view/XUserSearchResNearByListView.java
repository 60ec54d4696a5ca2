/*
 * Shows a pull-to-refresh list of nearby users fetched by UserSearchNearbyTask, and opens a
 * NaoNiDialog for a tapped user. initData shows the loading view and starts the first fetch.
 * Pull-down repeats that fetch through the same refresh callback, which replaces conList's
 * contents, while the load-more callback appends to it. Both callbacks end the refresh animation
 * and go through showList, which builds the adapter over conList once and afterwards only notifies
 * it, so the adapter and the callbacks share one list instance.
 */
package com.brinovio.view;

import android.app.Activity;
import android.content.Context;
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
import com.brinovio.adapter.UserSearchResNearByListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.UserSearchNearbyTask;
import com.brinovio.model.User;

import java.util.ArrayList;
import java.util.List;

public class XUserSearchResNearByListView extends BaseFrameLayout{
    private PullToRefreshListView pullToRefreshListView = null;
    /**
     * The callbacks change this list in place with clear and addAll, so an adapter built over it
     * sees each change after notifyDataSetChanged.
     */
    private List<User> conList =  new ArrayList<>();
    private UserSearchResNearByListAdapter conListAdapter = null;
    /**
     * Set to true only after a successful refresh; nothing in this class sets it back to false.
     */
    public boolean isLoading = false;
    Context context;
    public XUserSearchResNearByListView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public XUserSearchResNearByListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public XUserSearchResNearByListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context = context;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        // loadingView is not declared in this class and comes from BaseFrameLayout; showLoading
        // and disLoading toggle it.
        loadingView = view.findViewById(R.id.loading_view);
        // Only the pull-from-top gesture is enabled in this mode.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reading the item through the parent view, rather than indexing conList, lets the
                // list's own adapter map the clicked position.
                User user = (User) parent.getItemAtPosition(position);
                // The cast requires that the view's context is an Activity.
                NaoNiDialog dialog = new NaoNiDialog((Activity)getContext(), user);
                dialog.show();
            }
        });
    }

    public void initData() {
        showLoading(loadingView);//加载动画
        loadData(conListRefreshCallBack);
    }

    NetCallBack conListRefreshCallBack = new NetCallBack() {
        @Override
        public void onSuccess(Object... obj) {
            isLoading = true;
            disLoading(loadingView);
            pullToRefreshListView.onRefreshComplete();
            // The list is replaced only when ObjTool accepts the result; otherwise the rows
            // already shown stay.
            if (ObjTool.isNotNull(obj)) {
                // Clearing first makes a refresh replace the rows instead of adding a second copy.
                conList.clear();
                conList.addAll((List<User>) obj[0]);
                showList();
            }
        }
        @Override
        public void onError(Object... obj) {
            disLoading(loadingView);
            pullToRefreshListView.onRefreshComplete();
            // The first error argument is turned into toast text by string concatenation, so a
            // null value shows as "null".
            AppTool.tsMsg(mContext, obj[0] + "");

        }
    };

    NetCallBack conListLoadMoreCallBack = new NetCallBack() {
        @Override
        public void onSuccess(Object... obj) {
            pullToRefreshListView.onRefreshComplete();
            if (ObjTool.isNotNull(obj)) {
                // No clear here, so each result is added after the rows already shown.
                conList.addAll((List<User>) obj[0]);
                showList();
            }
        }
        @Override
        public void onError(Object... obj) {
            pullToRefreshListView.onRefreshComplete();
            AppTool.tsMsg(mContext, obj[0] + "");
        }
    };


    private void loadData(NetCallBack netCallBack) {
        // Each call starts a new async task with no paging argument, and the result arrives in the
        // callback passed in.
        new UserSearchNearbyTask(netCallBack).execute();
    }

    public void showList() {
        // On an empty list a "no data" toast is shown and the adapter is neither created nor
        // notified.
        if (ObjTool.isNotNull(conList)) {
            if (conListAdapter == null) {
                // The adapter is created on the first non-empty data and bound to conList itself,
                // so later updates only need a notify.
                conListAdapter = new UserSearchResNearByListAdapter(conList, mContext);
                pullToRefreshListView.setAdapter(conListAdapter);

            } else {
                conListAdapter.notifyDataSetChanged();
            }
        } else {
            AppTool.tsMsg(mContext, "无数据");
        }

    }

    public List<User> getConList() {
        return conList;
    }

    public void setConList(List<User> conList) {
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
            // The label combines abbreviated date and time and is shown as the last-updated text
            // in the pull header.
            String mLabel = DateUtils.formatDateTime(
                    XUserSearchResNearByListView.this.mContext.getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
            // Pull-down reuses the refresh callback, so the fetched rows replace the current ones.
            loadData(conListRefreshCallBack);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(conListLoadMoreCallBack);
        }
    }
}
