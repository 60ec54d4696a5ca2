/*
 * Collects search criteria and launches the result screen. The criteria are keywords, a number, a
 * place and a sex radio choice. submit packs only the filled-in values into a serializable map
 * passed under "conditionMap" to UserSearResListActivity. Tapping the place field opens the nearby
 * list instead of a search. When the activity is reused, onNewIntent fills the place field from
 * the "placeStr" or "GPS" extras.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.util.StringUtil;

import java.util.HashMap;

public class UserSearchActivity extends BaseActivity implements View.OnClickListener {

	EditText yrNumEt;
	EditText keyWordsEt;
	TextView livePlaceTv;

	RadioButton rdMale;
	RadioButton rdFemale;

	Button submitBtn;
	/**
	 * These strings are overwritten from the widgets on every submit, so they only hold the values
	 * of the latest attempt.
	 */
	String keywords;
	
	String livePlaceStr;
	String yrNumStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_search);
		init();
	}

	@Override
	void init() {
		mContext = this;

		findViews();
		initPaneData();
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		submitBtn.setOnClickListener(this);
		header.headTitleTv.setText("搜索好友");
		livePlaceTv.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		super.findViews();

		yrNumEt = (EditText) findViewById(R.id.yrnum_et);
		keyWordsEt = (EditText) findViewById(R.id.keywords_et);

		livePlaceTv = (TextView) findViewById(R.id.place_tv);

		rdMale = (RadioButton) findViewById(R.id.rd_male);
		rdFemale = (RadioButton) findViewById(R.id.rd_fmale);

		submitBtn = (Button) findViewById(R.id.submit_btn);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		// An intent without extras leaves the place field unchanged.
		if (b != null) {
			String placeStr = b.getString("placeStr");
			if (ObjTool.isNotNull(placeStr)) {
				livePlaceTv.setText(placeStr);
			}

			// This check runs after "placeStr", so when both extras are present the GPS text is
			// the one that stays shown.
			String gpsPlaceStr = b.getString("GPS");
			if (ObjTool.isNotNull(gpsPlaceStr)) {
				livePlaceTv.setText(gpsPlaceStr);
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			submit();
			break;
		case R.id.place_tv:
			// The place field does not open a picker here; it navigates straight to the
			// nearby-users list.
			TranTool.toAct(mContext, UserSearResNearbyListActivity.class);
			break;

		default:
			break;
		}
	}

	private void submit() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		keywords = keyWordsEt.getText().toString();
		livePlaceStr = livePlaceTv.getText().toString();
		yrNumStr = yrNumEt.getText().toString();
		// any one filled-in condition is enough to search
		if (StringUtil.isNullOrEmpty(keywords)
				&& StringUtil.isNullOrEmpty(livePlaceStr)
				&& StringUtil.isNullOrEmpty(yrNumStr)) {
			Toast.makeText(getApplicationContext(), "请先输入闹闹号或关键字",
					Toast.LENGTH_SHORT).show();
		} else {
			// Each value is added only if ObjTool.isNotNull passes it. The keys "keyword",
			// "systemNum" and "liveplace" are the names the result list receives.
			if (ObjTool.isNotNull(keywords)) {
				map.put("keyword", keywords);
			}
			if (ObjTool.isNotNull(yrNumStr)) {
				map.put("systemNum", yrNumStr);
			}
			if (ObjTool.isNotNull(livePlaceStr)) {
				map.put("liveplace", livePlaceStr);
			}
			// A sex entry is added only when a radio is checked. For example, with neither checked
			// and only keywords typed, the map holds the single "keyword" entry.
			if (rdMale.isChecked()) {
				map.put("sex", "m");
			} else if (rdFemale.isChecked()) {
				map.put("sex", "f");
			}
			Bundle b = new Bundle();
			// The key "conditionMap" must match the one UserSearResListActivity reads with
			// getSerializableExtra.
			b.putSerializable("conditionMap", map);
			TranTool.toAct(mContext, UserSearResListActivity.class, b);
		}
	}

}
