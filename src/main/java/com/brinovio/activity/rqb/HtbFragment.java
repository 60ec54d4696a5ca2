/*
 * Hosts a pull-to-refresh list of topics and feeds it, page by page, from HtbListTask. Pull-down
 * resets currPage to 1 and calls conListRefreshCallBack, which clears the adapter before adding
 * the new rows. Pull-up increments currPage and calls conListLoadMoreCallBack, which passes the
 * returned list on without clearing the adapter. Each callback then narrows the list's pull mode
 * when the result is short. A long press on one of the current user's own topics stores it in
 * tempHtb and offers a delete dialog. The delete callback then removes that same stored topic from
 * the adapter.
 */
package com.brinovio.activity.rqb;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.HtbListTask;
import com.brinovio.async.HtbLitstDeleteTask;
import com.brinovio.model.Htb;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题板的fragment
 */
public class HtbFragment extends Fragment implements View.OnClickListener {
    private View view;
    private HtbAdapter adapter;// 列表显示的adapter
    /**
     * The list most recently handed to the adapter by showList. Both load callbacks clear it and
     * refill it with the task result. setConList swaps the reference, and later callbacks then
     * fill the new list.
     */
    private List<Htb> conList = new ArrayList<Htb>();// 数据源 也就是要 显示在list列表当中的数据
    private HashMap<String, Object> searConditionMap = new HashMap<String, Object>();
    // 下拉刷新的个性化定制的
    private PullToRefreshListView pullToRefreshListView = null;
    private ImageButton imgLeft, imgRight;// 头部左右两个按钮
    private TextView tvCenter;
    private boolean isLoading;
    private AlertDialog deleteDialog;// 删除的弹窗
    /**
     * Set by each long press on a topic the current user wrote. The confirm button and
     * htbDeleteCallBack both read it, so the row removed is the one long-pressed last.
     */
    private Htb tempHtb;// 长按后临时存储的话题
    // 删除回调
    private NetCallBack htbDeleteCallBack = new NetCallBack() {
        @Override
        public void onSuccess(Object... obj) {
            // Runs once HtbLitstDeleteTask succeeds. It removes the row locally without reloading
            // the list, then closes the dialog opened by the long press.
            adapter.delete(tempHtb);
            deleteDialog.dismiss();
        }

        @Override
        public void onError(Object... obj) {
            // On failure the first argument is shown as a toast, and the dialog stays open.
            AppTool.tsMsg(getActivity(), obj[0] + "");
        }
    };
    NetCallBack conListRefreshCallBack = new NetCallBack() {
        // 下拉刷新加载数据用的回调

        @Override
        public void onSuccess(Object... obj) {
            isLoading = true;
            // Stops the refresh indicator before anything else, so it ends even when the result is
            // null.
            pullToRefreshListView.onRefreshComplete();
            if (ObjTool.isNotNull(obj)) {
                // Clearing the adapter first makes a refresh replace the rows rather than append
                // to them.
                adapter.clearDatas();// 先清除
                conList.clear();
                conList.addAll((List<Htb>) obj[0]);
                Log.i("test","数据的大小="+conList.size());
                showList();
            }
            // A refresh always runs with currPage set to 1, so the threshold is 10. For example, 7
            // topics gives 7 < 10 and leaves only pull-down; 10 or more re-enables both
            // directions.
            if (conList.size() < currPage * 10) {
                pullToRefreshListView.setMode(Mode.PULL_FROM_START);
            } else {
                pullToRefreshListView.setMode(Mode.BOTH);
            }
        }

        @Override
        public void onError(Object... obj) {
            pullToRefreshListView.onRefreshComplete();
            AppTool.tsMsg(getActivity(), obj[0] + "");
        }
    };

    NetCallBack conListLoadMoreCallBack = new NetCallBack() {
        // 上拉加载更多数据用的回调

        @Override
        public void onSuccess(Object... obj) {
            pullToRefreshListView.onRefreshComplete();
            if (ObjTool.isNotNull(obj)) {
                // Unlike the refresh path, the adapter is not cleared here. conList becomes the
                // returned list, and showList passes it to the adapter.
                conList.clear();
                conList.addAll((List<Htb>) obj[0]);
                showList();
            }
            // Uses a fixed threshold rather than one tied to the page. A result of 30 topics
            // leaves only pull-down, while 50 or more keeps the current mode.
            if (conList.size() < 50) {
                pullToRefreshListView.setMode(Mode.PULL_FROM_START);
            }
        }

        @Override
        public void onError(Object... obj) {
            // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
            // same page again.
            currPage--;
            pullToRefreshListView.onRefreshComplete();
            AppTool.tsMsg(getActivity(), obj[0] + "");
        }
    };
    /**
     * Starts at 1. Pull-down resets it to 1, pull-up increments it, and a failed load-more
     * decrements it. loadData sends it to the task, and the refresh callback uses it for its
     * threshold.
     */
    private int currPage = 1; // 当前页码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rqb_main, container, false);
        initi();
        return view;
    }

    /**
     * The order matters. Views must be found before setData attaches the adapter and before
     * listeners are set, and the first load, which uses the refresh callback, comes last.
     */
    private void initi() {
        findView();
        setData();
        setOnCliker();
        loadData(conListRefreshCallBack);
    }

    private void loadData(NetCallBack netCallBack) {
        Log.i("test","当前页面="+currPage);
        // The task runs asynchronously. The callback passed in decides whether the result replaces
        // the rows or follows the load-more rules.
        new HtbListTask(netCallBack).execute(currPage);
    }

    private void setOnCliker() {
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
    }

    private void setData() {
        tvCenter.setText("接着闹");
        // An existing adapter is kept, so recreating the view attaches the same adapter to the new
        // list view.
        if (adapter == null) {
            adapter = new HtbAdapter(getActivity());
        }
        pullToRefreshListView.setAdapter(adapter);
    }

    private void findView() {
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.list_rqb);
        imgLeft = (ImageButton) view.findViewById(R.id.title_left);
        imgRight = (ImageButton) view.findViewById(R.id.title_right_home);
        tvCenter = (TextView) view.findViewById(R.id.title_center);

        // Both directions are enabled at start. The load callbacks later narrow this to
        // PULL_FROM_START when a result is short.
        pullToRefreshListView.setMode(Mode.BOTH);

        pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
                pullToRefreshListView));
        pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens CommentActivity with the tapped topic and its author's user id as extras.
                Htb htb = (Htb) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("htb", htb);
                intent.putExtra("id", htb.getUserId());
                intent.setClass(getActivity(), CommentActivity.class);
                startActivity(intent);
            }
        });

        // Set on the inner ListView from getRefreshableView, because the long-click listener
        // belongs to the wrapped list rather than the pull-to-refresh container.
        pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                tempHtb = (Htb) parent.getItemAtPosition(position);
                // Only the topic's author gets the delete dialog. For anyone else the long press
                // does nothing visible.
                if (tempHtb.getUserId().equals(UserUtil.getUserID())) {
                    Builder builder = new AlertDialog.Builder(getActivity());
                    builder = builder.setTitle("提示");
                    builder = builder.setIcon(R.drawable.ic_launcher);
                    builder = builder.setMessage("" + "是否删除当前话题?");
                    builder = builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Deletes by topic id, and the result goes to
                                    // htbDeleteCallBack. The dialog closes only when that callback
                                    // succeeds.
                                    new HtbLitstDeleteTask(htbDeleteCallBack)
                                            .execute(tempHtb.getId());
                                }
                            });
                    builder = builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    deleteDialog = builder.setCancelable(true).create();
                    deleteDialog.show();

                }
                // Returns true for every long press, which consumes it so the item click does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    public void showList() {
        // If the check fails, a "无数据" toast is shown instead of updating the adapter.
        if (ObjTool.isNotNull(conList)) {
            for (Htb htb:conList) {
                Log.i("test","传入的用户id=="+htb.getId());
            }
            adapter.addDatas(conList);
        } else {
            AppTool.tsMsg(getActivity(), "无数据");
        }

    }

    public List<Htb> getConList() {
        return conList;
    }

    public void setConList(List<Htb> conList) {
        this.conList = conList;
    }

    class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
        private PullToRefreshListView mPtflv;// 列表的引用

        public MyOnRefreshListener2(PullToRefreshListView ptflv) {
            this.mPtflv = ptflv;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Formats the current time as an abbreviated date and time and shows it as the
            // last-updated label of the pull header.
            String mLabel = DateUtils.formatDateTime(getActivity(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
            // 下拉刷新执行的操作
            currPage = 1;
            // Because currPage was just reset, this reloads from the first page with the replacing
            // callback.
            loadData(conListRefreshCallBack);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            currPage++;
            // The page number advances before the request, and conListLoadMoreCallBack rolls it
            // back if the request fails.
            loadData(conListLoadMoreCallBack);
        }

    }
}
