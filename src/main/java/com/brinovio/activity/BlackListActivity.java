/*
 * Shows a user's blacklist, filters it locally by nickname and removes entries after a long press
 * and a confirmation. onCreate resolves which user to load, then init wires the views, and
 * findViews ends by starting the network load. The full fetched list stays in dataList; search
 * builds a separate resultList, but deletions always index into dataList, so the long-press
 * handler maps the tapped row back to it with indexOf. Every redraw goes through fillList, which
 * installs a new adapter each time and sets or clears the container background.
 */
package com.brinovio.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.brinovio.adapter.BlackListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.BlackDelTask;
import com.brinovio.async.BlackListTask;
import com.brinovio.model.BlackStruct;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;

/**
 * 我的设置->黑名单
 * 
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener {

	ListView listView;
	
	BlackListAdapter adapter;
	/**
	 * Full, unfiltered blacklist: replaced on each successful load and shrunk on each confirmed
	 * delete; search reads from it but never changes it.
	 */
	ArrayList<BlackStruct> dataList = new ArrayList<BlackStruct>();
	/**
	 * Last search result; stays null until a non-empty keyword is searched.
	 */
	ArrayList<BlackStruct> resultList=null;
	EditText keywordsEt;
	Button searBtn;
	LinearLayout l1;
	String userID ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_black_list);
		
		// An absent or empty "userID" extra falls back to the id of the user stored by UserUtil.
		userID = getIntent().getStringExtra("userID");
		if(userID==null||"".equals(userID)){
			userID = UserUtil.readUser().id;
		}
		init();
	}
	
	@Override
	void init() {
		mContext = this;
		findViews();
		initTitle();
	}
	
	private void initTitle() {
		ImageButton imgLeft = (ImageButton) findViewById(R.id.title_left);
		ImageButton iButton = (ImageButton) findViewById(R.id.title_right_home);
		iButton.setVisibility(View.GONE);
		TextView textView = (TextView) findViewById(R.id.title_center);
		textView.setText("黑名单");
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void findViews() {
		l1 = (LinearLayout) findViewById(R.id.l1);
		keywordsEt = (EditText) findViewById(R.id.keywords_et);
		searBtn = (Button) findViewById(R.id.submit_btn);
		searBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter may be showing resultList, so the tapped item is looked up in
				// dataList to get the index blackDel needs; e.g. row 0 of a filtered list can be
				// entry 3 of dataList.
				final int delPos = dataList.indexOf(parent.getAdapter().getItem(pos));
				DialogHelper.Confirm(mContext,"确定删除?", null, "确定", 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						blackDel(delPos);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		// The load starts only after listView and l1 are bound, because its callback fills them.
		loadData();
	}

	private void loadData() {
		showProgressDialog();
		new BlackListTask(new NetCallBack() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)) {
					// Replacing the field means later searches and deletes work against the
					// freshly loaded list.
					dataList = (ArrayList<BlackStruct>)obj[0];
					fillList(dataList);
				}
			}
			
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0]+"");
				}
			}
		}).execute(userID);
	}

	/**
	 * The parameter shadows the field, so this draws whichever list it is given: the full list or
	 * a search result.
	 */
	private void fillList(ArrayList<BlackStruct> dataList) {
		if(ObjTool.isNotNull(dataList)) {
			adapter = new BlackListAdapter(dataList, mContext);
			listView.setAdapter(adapter);
			l1.setBackgroundResource(R.drawable.oval_bg);
		} else {
			// In the other branch an empty adapter is still set, so rows from an earlier list do
			// not stay on screen.
			AppTool.tsMsg(mContext, "无数据");
			adapter = new BlackListAdapter(new ArrayList<BlackStruct>(), mContext);
			listView.setAdapter(adapter);
			l1.setBackgroundDrawable(null);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			search();
			break;
		default:
			break;
		}
	}
	
	private void search() {
		String keywords = keywordsEt.getText().toString();
		// A non-blank keyword keeps entries whose nickname contains it. The match is
		// case-sensitive, so "li" matches "alice" but not "Li". Otherwise the full list is shown
		// again.
		if(ObjTool.isNotNull(keywords)) {
			resultList = new ArrayList<BlackStruct>();
			for(int i = 0;i<dataList.size();i++) {
				if(dataList.get(i).nickname.contains(keywords)) {
					resultList.add(dataList.get(i));
				}
			}
			fillList(resultList);
		} else {
			fillList(dataList);
		}
	}

	private void blackDel(final int pos) {
		showProgressDialog();
		// The entry's bid is sent to the server, and the same pos is removed from dataList only
		// after success.
		new BlackDelTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0]+"");
					dataList.remove(pos);
					// After a delete the full list is redrawn, so any active filter is dropped.
					fillList(dataList);
				}
			}
			
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0]+"");
				}
			}
		}).execute(dataList.get(pos).bid);
	}
	
}
