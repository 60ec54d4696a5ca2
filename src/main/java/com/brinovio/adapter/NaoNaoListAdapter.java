/*
 * Adapter for the user's alarm list: time, date or weekday, title and mode name, with a toggle
 * reflecting the enabled state. A long press on the left area asks for confirmation. It then runs
 * the nested NaoNaoDelTask with the alarm id and the current user id. On success the item is
 * removed from the shared list and the view refreshed; on error the reply text is toasted.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.apps.R;
import com.brinovio.async.BaseTask;
import com.brinovio.common.CommonData;
import com.brinovio.common.ServerPath;
import com.brinovio.model.NaoNaoStruct;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 闹闹(闹钟)列表适配器: 时间、日期或星期、标题、方式; 长按删除
 */
public class NaoNaoListAdapter extends CurAdapter {
	private List<NaoNaoStruct> list;

	public NaoNaoListAdapter(List<NaoNaoStruct> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_naonao, null);
			vh = new ViewHolder();
			vh.leftLayout = view.findViewById(R.id.leftlayout);
			vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
			vh.dateTv = (TextView) view.findViewById(R.id.tv_date);
			vh.titleTv = (TextView) view.findViewById(R.id.title_tv);
			vh.modeTv = (TextView) view.findViewById(R.id.mode_tv);
			vh.tgTb = (ToggleButton) view.findViewById(R.id.tg_tb);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		NaoNaoStruct data = list.get(position);
		vh.timeTv.setText(data.time);
		// One-off alarms show their date; when the date is empty the weekday text is shown
		// instead.
		vh.dateTv.setText(ObjTool.isNotNull(data.date) ? data.date : data.week);
		vh.titleTv.setText(data.title);
		vh.modeTv.setText(modeName(data.toType));
		// Set on every bind because views are recycled; no change listener is attached here.
		vh.tgTb.setChecked(data.enabled);
		// The tag carries the row's current item, so the long-press handler deletes whatever the
		// recycled view shows now.
		vh.leftLayout.setTag(data);
		vh.leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final NaoNaoStruct del = (NaoNaoStruct) v.getTag();
				DialogHelper.Confirm(mContext, "确定删除?", null, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delNaoNao(del);
					}
				}, "取消", null);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		return view;
	}

	/** 闹闹方式的中文名 */
	private String modeName(String toType) {
		// naoModeArrayValue and naoModeArray are parallel arrays: the index of the matching code
		// picks the display name. A null or unknown code never matches and yields an empty string.
		for (int i = 0; i < CommonData.naoModeArrayValue.length; i++) {
			if (CommonData.naoModeArrayValue[i].equals(toType))
				return CommonData.naoModeArray[i];
		}
		return "";
	}

	class ViewHolder {
		View leftLayout;
		TextView timeTv;
		TextView dateTv;
		TextView titleTv;
		TextView modeTv;
		ToggleButton tgTb;
	}

	private void delNaoNao(final NaoNaoStruct data) {
		showProgressDialog("删除中");
		// Sends the alarm id and the current user id; the dialog started above is dismissed in
		// both callbacks.
		new NaoNaoDelTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// Removal happens only after the server confirms, so a failed delete leaves the
				// row in place.
				list.remove(data);
				notifyDataSetChanged();
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		}).execute(data.id, UserUtil.getUserID());
	}

	/** 删除闹闹 (闹闹ID, 用户ID) */
	private static class NaoNaoDelTask extends BaseTask {
		/**
		 * Static nested task, so it holds no reference to the adapter; results reach it only
		 * through the callback.
		 */
		NaoNaoDelTask(NetCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				// The user id travels as the "uid" parameter, while the alarm id is appended to
				// the NAONAO_DEL path.
				paramsList.add(new BasicNameValuePair("uid", "" + params[1]));
				ResEntity re = new HttpUtils().url(ServerPath.NAONAO_DEL + params[0]).p(paramsList).send();
				result = StringTool.unicodeToString(re.jsonStr);
				// The decoded reply body is the result in both outcomes; only the response code
				// decides the flag.
				flag = re.code == ResEntity.S_OK ? FLAG_SUCCESS : FLAG_FAILED;
			} catch (Exception e) {
				trackError(e);
				flag = FLAG_FAILED;
				// Any exception, including a missing parameter, ends as a failure carrying
				// failedStr.
				result = failedStr;
			}
			return result;
		}
	}
}
