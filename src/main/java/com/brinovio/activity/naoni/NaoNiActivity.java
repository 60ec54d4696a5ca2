/*
 * Shows the stored user's profile header (avatar, nickname, signature, sex, number and a
 * do-not-disturb toggle) above a paged list of that user's posts inside a pull-to-refresh scroll
 * view. onCreate binds the views, wires the handlers and requests page one. Pull-down resets
 * currPage to 1 and uses the refresh callback, which replaces conList; pull-up advances currPage
 * and uses the load-more callback, which appends. Profile edits for sex, signature, nickname and
 * avatar each send a map keyed by the user id to UserInfoModifyTask. On success they save the
 * returned User locally and redraw the header through freshUserPane. Leaving returns resultFlag,
 * which becomes RESULT_OK only after a successful avatar change.
 */
package com.brinovio.activity.naoni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.PhoneUtil;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.AbstractPhotoActivity;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.activity.rqb.MyTalkActivity;
import com.brinovio.adapter.NaoNiListAdapter;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.NaoNiListTask;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserInfoModifyTask;
import com.brinovio.async.VoiceDownTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.NaoNiStruct;
import com.brinovio.model.PyqStruct;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.util.DpUtils;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;
import com.brinovio.view.PopupWindowSelectPic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends AbstractPhotoActivity. Its takePhoto and pickPhoto are used by the picture popup, and
 * its donePhoto hook is overridden here to upload the chosen image.
 */
public class NaoNiActivity extends AbstractPhotoActivity {
	PullToRefreshScrollView	pullToRefreshListView;
	NoScrollListView	listView;
	ImageView			thumbIv;
	TextView			nickNameTv;
	/**
	 * Copy of the stored user, reassigned from UserUtil.readUser() in initPaneData, freshUserPane
	 * and both popup builders. Its id keys every list request and profile update sent from this
	 * screen.
	 */
	User				user;
	private View		view;
	private ImageView sexImg;//性别
	private TextView singnTv;//个性签名
	private TextView naonaoHoaTv;//闹闹号
	private FrameLayout layout_top;
	private LinearLayout.LayoutParams topLayoutParams;//顶部布局大小
	RelativeLayout.LayoutParams defaultBgLp;
	FrameLayout.LayoutParams defaultBgConLp;
	RelativeLayout	bgCon;
	private TextView privateTv;
	private TextView blackListTv;
	private TextView miandaraoTv;//免打扰
	private ImageView miandaraoImg;
	private LinearLayout miandaraoLayout;
	/**
	 * Signature editor popup. initPopupWindow builds a new one on every open, and it is set to
	 * null after a successful save.
	 */
	private PopupWindow		mPopupWindow;
	/**
	 * Nickname editor popup. It has the same lifecycle as mPopupWindow but is cleared only by
	 * submitUserNickName.
	 */
	private PopupWindow		mPopupWindowNickName;

	/**
	 * 声音播放弹窗
	 ****/
	private PopupWindowAudioPlay choosePopWin;

	/**
	 * 帖子列表
	 ****/
	private int currPage = 1;// 当前帖子列表页
	/**
	 * Backing list handed to NaoNiListAdapter. Refresh clears and refills it and load-more appends
	 * to it. currPage counts pages of ten, because both callbacks compare conList.size() with
	 * currPage * 10 to decide whether more pages remain.
	 */
	private List<NaoNiStruct> conList = new ArrayList<NaoNiStruct>();
	private NaoNiListAdapter conListAdapter = null;

	public boolean isLoading = false;
	/**
	 * Passed to setResult in onBackPressed. It starts at 0, which is RESULT_CANCELED, and is set
	 * to RESULT_OK only by a successful submitUserInfo.
	 */
	int				resultFlag	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.naoni);
		mContext = this;
		// Views must be bound before initPaneData, which attaches listeners to them and calls
		// freshUserPane to fill them.
		findViews();
		initPaneData();
		// 加载帖子列表数据
		loadData(conListRefreshCallBack);
		initTitle();
	}

	private void initTitle() {
		//left click
		ImageView titleLeftImg = (ImageView) findViewById(R.id.title_left);
		titleLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//设置
		ImageView titleRightImg = (ImageView) findViewById(R.id.title_right_home);
		// The settings icon is hidden, so its listener stays attached but cannot fire while the
		// view is GONE.
		titleRightImg.setVisibility(View.GONE);
		titleRightImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				turnToActivity(NaoNaoSettingActivity.class,false);
			}});

		//标题
		TextView titleCenterTv = (TextView) findViewById(R.id.title_center);
		titleCenterTv.setText("");
		//我发起的话题
		ImageButton imgNearRight = (ImageButton) findViewById(R.id.title_nearright_icon);
		imgNearRight.setVisibility(View.GONE);
		imgNearRight.setImageResource(R.drawable.naoli_myhd);
		imgNearRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				turnToActivity(MyTalkActivity.class,false);
			}});
	}

	@Override
	protected void findViews() {
		pullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.scroll_v);
		listView = (NoScrollListView) findViewById(R.id.listview);
		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		bgCon = (RelativeLayout) findViewById(R.id.bg_con);
		nickNameTv = (TextView) findViewById(R.id.nickname_tv);
		sexImg = (ImageView) findViewById(R.id.img_sex);
		singnTv = (TextView) findViewById(R.id.tv_singn);
		naonaoHoaTv = (TextView) findViewById(R.id.tv_naonaohao);
		layout_top = (FrameLayout) findViewById(R.id.layout_top);
		// Header height is three quarters of the screen width, truncated by integer division. For
		// example, a 1080 px width gives 1080 * 3 / 4 = 810 px.
		int width = PhoneUtil.getDMWidth(mContext);//3:4 高
		int height = width * 3 / 4;
		defaultBgLp = new RelativeLayout.LayoutParams(width,height);
		topLayoutParams = new LinearLayout.LayoutParams(width, height);
		layout_top.setLayoutParams(topLayoutParams);
		privateTv = (TextView) findViewById(R.id.tv_my_private);
		blackListTv = (TextView) findViewById(R.id.tv_my_blacklist);
		miandaraoTv = (TextView) findViewById(R.id.tv_miandarao);
		miandaraoImg = (ImageView) findViewById(R.id.img_miandarao);
		miandaraoLayout = (LinearLayout) findViewById(R.id.layout_miandarao);
		miandaraoLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				doMianDaRao();
			}});
		sexImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				doFixSex();
			}});
		privateTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NaoNiActivity.this, NaoNaoSettingActivity.class);
				// Request code 1000 is matched in onActivityResult, which reloads page one when
				// this screen returns RESULT_OK.
				startActivityForResult(intent, 1000);
			}});
		blackListTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				turnToActivity(MyTalkActivity.class,false);
			}});
		miandaraoTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				doMianDaRao();
			}});
		thumbIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showChosPop_img();
			}});
	}

	/**
	 * Toggles sex using the stored user: "f" becomes "m", and any other value, including null,
	 * becomes "f". The header changes only after the server returns the updated User and it has
	 * been saved.
	 */
	protected void doFixSex() {
		// 性别[m:男，f:女]
		String sex = UserUtil.readUser().male;
		if("f".equals(sex)){
			sex = "m";
		}else{
			sex = "f";
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);// 用户编号
		map.put("sex", sex);
		showProgressDialog();
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					freshUserPane();
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();// 隐藏输入弹框
						mPopupWindow = null;
					}
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					String error = (String) obj[0];
					AppTool.tsMsg(mContext, "" + error);
				}
			}
		}).execute(map);
	}

	/**
	 * Flips the do-not-disturb flag held by SpUserUtil; no server request is made. The toast names
	 * the new state, so a previous true reports normal mode. freshUserPane then swaps the checkbox
	 * image.
	 */
	protected void doMianDaRao() {
		boolean isDistrib = SpUserUtil.getIsDistrib();
		SpUserUtil.setIsDistrib(!isDistrib);
		if(isDistrib){
			Toast.makeText(mContext, "设为正常",Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, "设为免打扰",Toast.LENGTH_SHORT).show();
		}
		freshUserPane();//刷新数据
	}

	@Override
	public void initPaneData() {
		// Loaded first because onCreate's loadData and the later freshUserPane both read user.
		user = UserUtil.readUser();//我的信息
		singnTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showWindowFixSingn();
			}});
		nickNameTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showWindowNickName();
			}});
		// 设置拉动监听
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String mLabel = android.text.format.DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),
						android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE
								| android.text.format.DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
				// Pull-down always restarts at page 1 and pairs with the refresh callback, so
				// results replace the list instead of being appended to it.
				currPage = 1;
				loadData(conListRefreshCallBack);
				System.out.println("-----------------------onPullDownToRefresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// currPage advances before the request. The load-more error callback decrements it
				// again, so the same page is requested on the next pull.
				currPage++;
				loadData(conListLoadMoreCallBack);
				System.out.println("-----------------------onPullUpToRefresh");
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// pos is used as an index into conList, the list the adapter was constructed with.
				NaoNiStruct data = conList.get(pos);
				//点击事件
				if(data.type.equals(PyqStruct.TYPE_VIDEO)){
					// The video player receives the thumbnail, media url, description and time,
					// with the post owner passed separately as fUser.
					UserVAudio uvData = new UserVAudio("video", data.thumbnailsUrl, data.url, data.desc, data.time);
					Bundle b = new Bundle();
					b.putSerializable("uvData", uvData);
					b.putSerializable("fUser", data.tUser);//消息所属人
					TranTool.toAct(mContext, VideoPlayerUserActivity.class, b);
				}else if(data.type.equals(PyqStruct.TYPE_AUDIO)){
					if(ObjTool.isNotNull(data.url)){
						// The local name is the url's last path segment appended to the audio save
						// directory, so "a/b/clip.amr" maps to "clip.amr" there. A url with no '/'
						// gives lastIndexOf -1, which keeps the whole url as the name.
						String voiceLocalPath = FileSavePathHelper.getAudioSavePath() + data.url.substring(data.url.lastIndexOf("/")+1);
						File f = new File(voiceLocalPath);
						if(f.exists()){
							// 文件存在,加载播放窗口
							showChosPop(voiceLocalPath,data.url,data.desc,data.tUser);
						}else{
							// A missing file starts a background download and asks the user to tap
							// again. Playback does not start when the download finishes, because
							// downVoice's success callback only dismisses the progress dialog.
							downVoice(data.url);
							AppTool.tsMsg(mContext, "正在下载音频资源，请稍后再试!");
						}
					}else{
						AppTool.tsMsg(mContext, "音频地址为空");
					}
				}else if(data.type.equals(PyqStruct.TYPE_IMAGE)){
					Bundle b = new Bundle();
					// The image viewer receives thumbnailsUrl, not url.
					b.putString("imgUrl", data.thumbnailsUrl);
					TranTool.toAct(mContext, ViewImgActivity.class, b);
				}
			}
		});
		freshUserPane();//刷新我的数据信息
	}

	protected void showWindowFixSingn() {
		initPopupWindow(R.layout.naoni_fix_sign);
		showPopupWindow(findViewById(R.id.main));
	}

	protected void showWindowNickName() {
		initPopupWindow_Nickname(R.layout.naoni_fix_sign);
		showPopupWindow_nickname(findViewById(R.id.main));
	}

	/**
	 * 显示播放窗口
	 * @param localPath 本地文件路径
	 * @param url 文件url
	 * @param desc 描述
	 * @param fuser 消息所属人
	 */
	private void showChosPop(String localPath,String url,String desc,User fuser) {
		// Compares the post owner's id with the stored user's id. The user's own posts give the
		// player a null owner, and posts by others pass that owner.
		if (fuser.id.equals(UserUtil.readUser().id)) {// 自己的消息
			choosePopWin = new PopupWindowAudioPlay(this, localPath,url,desc, null);
		} else {
			choosePopWin = new PopupWindowAudioPlay(this, localPath,url,desc, fuser);
		}
		choosePopWin.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	private void downVoice(String downUrl){
		if(!ObjTool.isNotNull(downUrl)){
			AppTool.tsMsg(mContext, "音频文件为空,播放失败;");
			onBackPressed();
		}
		// VoiceDownTask takes a list of urls; this call always supplies exactly one.
		ArrayList<String> list = new ArrayList<String>();
		list.add(downUrl);

		VoiceDownTask task = new VoiceDownTask(new NetCallBack(){
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				ObjTool.isNotNull(obj);
			}
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}});
		task.execute(list);
	}
	/**
	 * Rereads the stored user and redraws every header field from it. For that reason, callers
	 * save the new User through UserUtil before calling this.
	 */
	void freshUserPane() {
		user = UserUtil.readUser();//我的信息
		//性别[m:男，f:女]
		if("f".equals(user.male)){
			sexImg.setImageResource(R.drawable.naoli_female);
		}else{
			sexImg.setImageResource(R.drawable.naoli_male);	//默认男
		}
		// Null nickname or signature is shown as a placeholder label rather than the text "null".
		nickNameTv.setText(user.nickName==null?"昵称":user.nickName);
		singnTv.setText(user.signature==null?"我的签名":user.signature);
		// The displayed number falls back to the user id when iyrNum is null, empty or the literal
		// string "null".
		if(StringUtil.isNullOrEmpty(user.iyrNum) || "null".equals(user.iyrNum)){
			naonaoHoaTv.setText("闹你号：" +user.id);
		}else{
			naonaoHoaTv.setText("闹你号：" +user.iyrNum);
		}
		CustomApplication.instance.getImageLoader().displayImage(user.avatar, thumbIv,
				CustomApplication.optionsHead1, CustomApplication.afdListener);
		// The checkbox image reflects the same flag that doMianDaRao toggles.
		boolean isDistrib = SpUserUtil.getIsDistrib();
		if(isDistrib){
			miandaraoImg.setImageResource(R.drawable.login_passselected_h);
		}else{
			miandaraoImg.setImageResource(R.drawable.login_passselected);
		}
	}

	/**************************************************
	 **************** 帖子   列表  分页处理 方法体 ****************
	 *************************************************/
	// 重新刷新列表--回调
	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			// Called before the data checks, so the pull indicator stops even when the result is
			// empty.
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				// Cleared before adding, so a refresh never keeps entries from earlier pages.
				conList.clear();
				conList.addAll((List<NaoNiStruct>) obj[0]);
				for (int i = 0; i < ((List<NaoNiStruct>) obj[0]).size(); i++) {
					Log.i("xmq", ((List<NaoNiStruct>) obj[0]).get(i).toString());
				}
				showList();
			}
			// With ten items per page, fewer than currPage * 10 items means the last page was
			// short, so pull-up is switched off. For example, page 1 returning 7 items gives 7 <
			// 10 and only pull-down stays enabled, while 10 items enable both directions again.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};

	// 加载更多 列表--回调
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();

			if (ObjTool.isNotNull(obj)) {
				conList.addAll((List<NaoNiStruct>) obj[0]);
				showList();
			}

			// Load-more only ever narrows the mode, because pull-up can fire only while the mode
			// is already BOTH. For example, reaching 25 items on page 3 gives 25 < 30, so pull-up
			// is disabled.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

		}

		@Override
		public void onError(Object... obj) {
			// Undoes the increment from onPullUpToRefresh, so the failed page is requested again
			// on the next pull-up.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};

	// 加载列表
	private void loadData(NetCallBack netCallBack) {
		// Each call starts a new task with the current user id and currPage. The callback passed
		// in decides whether the results replace conList or extend it.
		NaoNiListTask task = new NaoNiListTask(netCallBack);
		task.execute(user.id, currPage);
	}

	// 展示列表
	public void showList() {
		// The first call with data creates and attaches the adapter over conList. Later calls only
		// notify it, which works because it was built over that same list.
		if (ObjTool.isNotNull(conList)) {
			if (conListAdapter == null) {
				conListAdapter = new NaoNiListAdapter(conList, this);
				listView.setAdapter(conListAdapter);
			} else {
				conListAdapter.notifyDataSetChanged();
			}
		} else {
			AppTool.tsMsg(mContext, "无数据");
		}
	}

	private void initPopupWindow(int resId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mLayoutInflater.inflate(resId, null);
		// Popup width is two thirds of the screen width, for example 1080 * 2 / 3 = 720 px, and
		// its height wraps the inflated content.
		mPopupWindow = new PopupWindow(view, DpUtils.getScreenWidth(this)*2/3, ViewGroup.LayoutParams.WRAP_CONTENT);

		// some other visual settings
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.conner_naoni_balck));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		// Focusable lets the EditText inside the popup take input and show the soft keyboard.
		mPopupWindow.setFocusable(true);
		Button btn = (Button) view.findViewById(R.id.btn_send);
		final EditText contentEt = (EditText) view.findViewById(R.id.et_content);
		
		// Rereads the stored user so the field opens with the current signature, or empty when
		// none is set.
		user = UserUtil.readUser();//我的信息
		String originSign = user.signature==null?"":user.signature;
		contentEt.setText(originSign);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString().trim();
				// Input is trimmed, so whitespace-only text is rejected before any request is
				// sent.
				if (StringUtil.isNullOrEmpty(content)) {
					Toast.makeText(mContext, "请先输入签名", Toast.LENGTH_SHORT).show();
				} else {
					submitUserSign(content);
				}
			}
		});
	}

	private void showPopupWindow(View view) {
		// show a popup window
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * On success, saves the returned User, redraws the header and drops the popup reference so the
	 * next open builds a fresh one. On error, the popup stays open with the typed text.
	 */
	private void submitUserSign(String sign) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);// 用户编号
		map.put("signature", sign);
		showProgressDialog();
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					freshUserPane();
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();// 隐藏输入弹框
						mPopupWindow = null;
					}
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		}).execute(map);
	}

	private void initPopupWindow_Nickname(int resId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mLayoutInflater.inflate(resId, null);
		mPopupWindowNickName = new PopupWindow(view, DpUtils.getScreenWidth(this)*2/3, ViewGroup.LayoutParams.WRAP_CONTENT);

		// some other visual settings
		mPopupWindowNickName.setBackgroundDrawable(getResources().getDrawable(R.drawable.conner_naoni_balck));
		mPopupWindowNickName.setOutsideTouchable(true);
		mPopupWindowNickName.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindowNickName.update();
		mPopupWindowNickName.setTouchable(true);
		mPopupWindowNickName.setFocusable(true);

		// Reuses the signature layout, so the title hint is rewritten to mark the popup as the
		// nickname editor.
		TextView hintTv = (TextView) view.findViewById(R.id.tv_title_hint);
		hintTv.setText("修改昵称");

		Button btn = (Button) view.findViewById(R.id.btn_send);
		final EditText contentEt = (EditText) view.findViewById(R.id.et_content);

		user = UserUtil.readUser();//我的信息
		String originSign = user.nickName==null?"":user.nickName;
		contentEt.setText(originSign);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString().trim();
				if (StringUtil.isNullOrEmpty(content)) {
					Toast.makeText(mContext, "请先输入昵称", Toast.LENGTH_SHORT).show();
				} else {
					submitUserNickName(content);
				}
			}
		});
	}

	private void showPopupWindow_nickname(View view) {
		// show a popup window
		if (!mPopupWindowNickName.isShowing()) {
			mPopupWindowNickName.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	private void submitUserNickName(String sign) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);// 用户编号
		// Same request shape as submitUserSign, but the value goes under the "nickname" key.
		map.put("nickname", sign);
		showProgressDialog();
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					freshUserPane();
					if (mPopupWindowNickName != null) {
						mPopupWindowNickName.dismiss();// 隐藏输入弹框
						mPopupWindowNickName = null;
					}
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					String error = (String) obj[0];
					AppTool.tsMsg(mContext, "" + error);
				}
			}
		}).execute(map);
	}


	/**
	 * 显示修改用户信息弹窗
	 */ 
	private PopupWindowSelectPic choosePopWin_img;
	private void showChosPop_img() {
		// The popup is given the click listener below, which reacts to the photo_con and
		// local_img_con ids.
		choosePopWin_img = new PopupWindowSelectPic(this, click);
		choosePopWin_img.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void dismisPop_Img() {
		if (choosePopWin_img != null && choosePopWin_img.isShowing()) {
			choosePopWin_img.dismiss();
		}
	}
	// 照相，上传图片
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup reports the tapped option by view id. It is dismissed before the camera or
			// the gallery picker opens.
			switch (v.getId()) {
			case R.id.photo_con:// 照相
				dismisPop_Img();
				takePhoto();
				break;
			case R.id.local_img_con:// 本地照片
				dismisPop_Img();
				pickPhoto();
				break;
			}
		}

	};
	@Override
	protected void donePhoto(String photoPath) {
		dismissProgressDialog();
		uploadFile(photoPath);
	}

	// 上传文件
	void uploadFile(String fullPathName) {
		showProgressDialog("上传文件中");
		UploadFileTask1 task = new UploadFileTask1(this, new NetCallBack() {// 上传文件
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// The upload result is a path fragment. Prefixed with
					// ServerPath.IMG_PATH_UPYUN, it becomes the avatar url sent in the profile
					// update.
					String url = ServerPath.IMG_PATH_UPYUN + obj[0].toString();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", user.id);// 修改id
					map.put("avatar", url);// 修改头像地址
					submitUserInfo(map);
				} else {
					AppTool.tsMsg(mContext, "上传不成功！");
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		});
		// Task arguments are the full path, the file name StringTool derives from it, and the
		// literal "img".
		task.execute(new String[] { fullPathName, StringTool.getLocalFileName(fullPathName), "img" });
	}

	private void submitUserInfo(HashMap<String, Object> map) {
		showProgressDialog("用户信息更新中...");
		UserInfoModifyTask task = new UserInfoModifyTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					System.out.println("---------------UserInfoModifyTask:onSuccess:"+System.currentTimeMillis());
					User data = (User) obj[0];
					// user is set straight from the response as well as saved, before
					// freshUserPane rereads it from storage.
					user = data;
					UserUtil.saveUser(data);
					freshUserPane();
					// Marks the change for the caller through onBackPressed, and sets
					// CustomApplication.isNeedRefresh for other screens that check it.
					resultFlag = RESULT_OK;
					CustomApplication.isNeedRefresh = true;
					
					// 重新请求帖子列表
					conListAdapter = null;					
					// Together with clearing conListAdapter, this makes showList build and attach
					// a new adapter once page 1 arrives.
					currPage = 1;
					loadData(conListRefreshCallBack);
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		});
		task.execute(map);
	}

	@Override
	public void onBackPressed() {
		// Every exit path here, including the title back icon, reports resultFlag to the caller.
		setResult(resultFlag);
		finish();
	}

	protected Handler	mHanlder	= new Handler();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			// Only request 1000, the settings screen opened from privateTv, triggers a reload, and
			// only when it returns RESULT_OK.
			if(requestCode == 1000){
				currPage = 1;
				loadData(conListRefreshCallBack);
			}
		}
	}
}
