/*
 * Shows an HTML page whose title and address arrive as intent extras. initPaneData reads them,
 * sets the header and enables JavaScript; loadData then fetches the page text with
 * SimpleStringTask, and setContent renders that string in the WebView.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.SimpleStringTask;

/**
 * 简易网页显示
 */
public class SimpleWebViewActivity extends BaseActivity {
	WebView wv;
	/**
	 * Both values are replaced from the intent; getStringExtra gives null for a missing extra.
	 */
	String title="",url=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg_pro);
		init();
	}
	@Override
	protected void init() {
		mContext = this;
		findViews();
		initPaneData();
	}
	@Override
	public void initPaneData() {
		super.initPaneData();
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		header.headTitleTv.setText(title);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);   
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		loadData();
	}
	void loadData(){
		showProgressDialog("数据加载中...");
		new SimpleStringTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					setContent(""+obj[0]);
				}
			}
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}
		}).execute(url);
	}
	@Override
	protected void findViews() {
		super.findViews();
		wv = (WebView) findViewById(R.id.wv);
	}
	void setContent(String content){
		// The fetched text is loaded as data with a null base URL, so relative links and resources
		// in it have no page address to resolve against.
		wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		wv.requestFocus();
	}
}
