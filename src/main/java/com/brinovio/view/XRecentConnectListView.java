package com.brinovio.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.view.BaseFrameLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.BaseTask;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.User;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 消息列表: 最近联系人(本地库) + 定时从服务器取未读消息
 */
public class XRecentConnectListView extends BaseFrameLayout {
	final int TIME_PER = 1000 * 10;

	String userType; //联系人类型
	String uID;
	private PullToRefreshListView pullToRefreshListView = null;
	private ArrayList<User> conList = new ArrayList<User>();
	private RecentAdapter conListAdapter = new RecentAdapter();
	private Handler handler = new Handler();

	public XRecentConnectListView(Context context) {
		super(context);
		init(context);
	}

	public XRecentConnectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XRecentConnectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		loadingView = view.findViewById(R.id.loading_view);
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(conListAdapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				User user = (User) parent.getItemAtPosition(pos);
				DBRecentUserService.setOnePersonMsgCountTo0(mContext, uID, user);
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				TranTool.toAct(mContext, ChatActivity2.class, b);
			}
		});
	}

	/**
	 * 初始化页面: 先显示本地最近联系人
	 * @param userType
	 */
	public void initData(String userType) {
		this.userType = userType;
		uID = UserUtil.getUserID();
		showLoading(loadingView);
		showList();
	}

	/** 开始定时获取未读消息 */
	public void startQNetData() {
		handler.removeCallbacks(pollRunnable);
		handler.post(pollRunnable);
	}

	/** 停止定时获取 */
	public void stopQNetData() {
		handler.removeCallbacks(pollRunnable);
	}

	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			loadData();
			handler.postDelayed(this, TIME_PER);
		}
	};

	private void loadData() {
		new NoReadMsgTask(mContext, new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				disLoading(loadingView);
				pullToRefreshListView.onRefreshComplete();
				showList();
			}

			@Override
			public void onError(Object... obj) {
				disLoading(loadingView);
				pullToRefreshListView.onRefreshComplete();
				AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(uID, userType);
	}

	/** 从本地库刷新列表 */
	private void showList() {
		conList = DBRecentUserService.selectAllRecent(mContext, uID);
		conListAdapter.notifyDataSetChanged();
	}

	class RecentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int position) {
			return conList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.list_item_rececon_iyr, null);
				vh = new ViewHolder();
				vh.thumbIv = (ImageView) view.findViewById(R.id.thumb_iv);
				vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
				vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
				vh.contentTv = (TextView) view.findViewById(R.id.msg_content_tv);
				vh.numTv = (TextView) view.findViewById(R.id.msg_num);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			User u = conList.get(position);
			CustomApplication.instance.getImageLoader().displayImage(u.thumb, vh.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			vh.nameTv.setText(ObjTool.isNotNull(u.nickName) ? u.nickName : StringTool.mobileEncry(u.mobile));
			vh.timeTv.setText(u.recetime);
			if (ChatMsgStruct.TYPE_IMG.equals(u.msgType)) {
				vh.contentTv.setText("[图片]");
			} else if (ChatMsgStruct.TYPE_VOICE.equals(u.msgType)) {
				vh.contentTv.setText("[语音]");
			} else {
				vh.contentTv.setText(ObjTool.isNotNull(u.msgContent) ? u.msgContent : "");
			}
			vh.numTv.setText(u.msgTotalNum + "");
			vh.numTv.setVisibility(u.msgTotalNum > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	class ViewHolder {
		ImageView thumbIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
		TextView numTv;
	}

	/** 未读消息列表 (用户ID, 联系人类型) → ArrayList<User>, 成功时存入最近联系人 (消息页和首页共用) */
	public static class NoReadMsgTask extends BaseTask {
		Context mContext;
		String uID;

		public NoReadMsgTask(Context context, NetCallBack callback) {
			this.mContext = context;
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object... params) {
			uID = "" + params[0];
			try {
				ResEntity re = HttpUtils.sendGetRequestEntity(ServerPath.NO_READ_MSG_PATH + params[0]);
				if (re.code == ResEntity.S_OK) {
					result = JsonUtil.parseNoReadMsgList(new JSONArray(re.jsonStr), "" + params[1]);
					flag = FLAG_SUCCESS;
				} else {
					flag = FLAG_FAILED;
					result = re.jsonStr;
				}
			} catch (Exception e) {
				trackError(e);
				flag = FLAG_FAILED;
				result = failedStr;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			if (flag == FLAG_SUCCESS && ObjTool.isNotNull(result)) {
				ArrayList<User> users = (ArrayList<User>) result;
				// 服务器给的是当前未读总数: 先清零再存, 避免重复累加
				for (User u : users) {
					int total = u.msgTotalNum;
					DBRecentUserService.setOnePersonMsgCountTo0(mContext, uID, u);
					u.msgTotalNum = total;
				}
				DBRecentUserService.saveUserList(mContext, uID, users);
			}
			super.onPostExecute(result);
		}
	}
}
