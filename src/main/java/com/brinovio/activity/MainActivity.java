/*
 * Main screen that hosts five child activities as tabs of a TabHost and switches between them
 * through a radio group. The launching intent's "fromFlag" extra picks which radio button starts
 * checked, and that check opens the first tab shown. A Handler opens the push audio screen with
 * test push data when it gets message 1. A GPS check can prompt the user to open the location
 * settings.
 */
package com.brinovio.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.o.util.DialogHelper;
import com.o.util.GpsUtil;
import com.o.util.TranTool;
import com.brinovio.activity.concact.ContactActivity;
import com.brinovio.apps.R;
import com.brinovio.common.FromFlag;
import com.brinovio.push.PushStruct;
import com.brinovio.util.TestUtil;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseTabActivity {
	String TAG = "MainActivity";
    TabHost tabHost;
    RadioGroup radioGroup;
    RadioButton msgRd,msgNao;
    TabHost.TabSpec tabSpec ;  
	
    /**
     * Each tag is both the tab's key and its indicator label, and the radio listener selects tabs
     * by these same strings, so both places must change together.
     */
    final String TAB_NAONAO = "TAB_NAONAO";
    final String TAB_MSG = "TAB_MSG";
    final String TAB_FRIEND = "TAB_FRIEND";
    final String TAB_PYQ = "TAB_PYQ";
    final String TAB_ME="TAB_ME";
    
    int fromFlag=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        mContext=this;
        
        tabHost=getTabHost();
        
        tabHost.addTab(tabHost.newTabSpec(TAB_NAONAO).setIndicator(TAB_NAONAO)
        		.setContent(new Intent(this, TabNaoNaoListActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_MSG).setIndicator(TAB_MSG)
        		.setContent(new Intent(this, TabRecentIyrActivity.class)));  
        tabHost.addTab(tabHost.newTabSpec(TAB_FRIEND).setIndicator(TAB_FRIEND)
        		.setContent(new Intent(this, ContactActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_PYQ).setIndicator(TAB_PYQ)
        		.setContent(new Intent(this, TabPyqActivity.class)));  
        tabHost.addTab(tabHost.newTabSpec(TAB_ME).setIndicator(TAB_ME)
        		.setContent(new Intent(this, TabMeActivity.class)));
       radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
       msgRd=(RadioButton)findViewById(R.id.rd_msg);
       msgNao=(RadioButton)findViewById(R.id.rd_naonao);
       // The listener is set before a button is checked below, so the initial check also switches
       // the TabHost to the matching tab.
       radioGroup.setOnCheckedChangeListener(checkedChangeListener);
       
       // The extra defaults to 0 when absent, and any value other than WEL_MSG_MAIN opens the
       // naonao tab.
       fromFlag=getIntent().getIntExtra("fromFlag", 0);
       if(fromFlag==FromFlag.WEL_MSG_MAIN){
    	   msgRd.setChecked(true);
       }else{
    	   msgNao.setChecked(true);
       }
    }
    /**
     * Message what 1 puts a test PushStruct in a Bundle under the key "pStruct" and opens
     * PushAudioScreenActivity through TranTool; other values are ignored.
     */
    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			PushStruct pStruct=TestUtil.getTestPushStruct();
    			Bundle b=new Bundle();
    			b.putSerializable("pStruct", pStruct);
				TranTool.toPushAct(mContext, PushAudioScreenActivity.class, b);
				break;

			default:
				break;
			}
    	}
    	
    };
     /**
      * Maps each radio button id to its tab tag; an id not listed leaves the current tab
      * unchanged.
      */
     private OnCheckedChangeListener checkedChangeListener= new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rd_msg:
				tabHost.setCurrentTabByTag(TAB_MSG);
				break;
			case R.id.rd_naonao:
				tabHost.setCurrentTabByTag(TAB_NAONAO);
				break;	
			case R.id.rd_friend:
				tabHost.setCurrentTabByTag(TAB_FRIEND);
				break;	
			case R.id.rd_pyq:
				tabHost.setCurrentTabByTag(TAB_PYQ);
				break;	
			case R.id.rd_me:
				tabHost.setCurrentTabByTag(TAB_ME);
				break;	

			default:
				break;
			}

		}
	};
    /**
     * Shows the confirm dialog only when GpsUtil reports GPS off: "开启" opens the system location
     * settings, and "取消" only closes the dialog.
     */
    private void checkGps(){
    	if(!GpsUtil.isOPen(mContext)){
    		DialogHelper.Confirm(mContext, null, "为增强体验,强烈建议打开GPS,亲", "开启", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent();
	    			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			mContext.startActivity(intent);
				}
			}, "取消", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
    	}
    }
    /**
     * Only defers to the superclass; nothing of this class is released here.
     */
    @Override
    public void onDestroy() {
    	
    	super.onDestroy();
    }
}
