package com.brinovio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.CreateAudioVideoActivity;
import com.brinovio.activity.LoginActivity;
import com.brinovio.activity.MainActivity;
import com.brinovio.apps.R;
import com.brinovio.async.BitmapDownTask;
import com.brinovio.common.FromFlag;
import com.brinovio.util.BitmapUtil;
import com.brinovio.util.FileUtil;
import com.brinovio.util.UserUtil;

import java.io.File;

/**
 * Shows the user's head drawn over a body image, with a number badge. Tapping the head opens
 * login, creation or the main screen, depending on login state and the badge number.
 */
public class ThumbHeadView extends FrameLayout
{	
	Context mContext;
	ImageView iv ;
	TextView numTv ;
	int num;
	LayerDrawable layerDrawable;
	
	public ThumbHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//加载视图
		LayoutInflater.from(context).inflate(R.layout.widget_thumb_headview, this);
		iv = (ImageView) findViewById(R.id.iv_head);
		numTv = (TextView) findViewById(R.id.num);
		init(context);
	}

	public ThumbHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//加载视图
		LayoutInflater.from(context).inflate(R.layout.widget_thumb_headview, this);
		iv = (ImageView) findViewById(R.id.iv_head);
		numTv = (TextView) findViewById(R.id.num);
		init(context);
	}
	
	public ThumbHeadView(Context context) {
		super(context);
		//加载视图
		LayoutInflater.from(context).inflate(R.layout.widget_thumb_headview, this);
		iv = (ImageView) findViewById(R.id.iv_head);
		numTv = (TextView) findViewById(R.id.num);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		initLayer();//layer-list加载
		iv.setOnClickListener(headClickListener);
	}
	
	OnClickListener headClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_head:
				{
					if(UserUtil.isLogin())
					{
						// A zero count opens the creation screen. Any other count opens the main
						// screen tagged with WEL_MSG_MAIN.
						if(num==0)
							TranTool.toAct(mContext, CreateAudioVideoActivity.class);
						else
						{
							Bundle b=new Bundle();
							b.putInt("fromFlag", FromFlag.WEL_MSG_MAIN);
							TranTool.toAct(mContext, MainActivity.class, b);
						}
					}else
					{
						TranTool.toAct(mContext, LoginActivity.class);
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Zero hides the badge with GONE, so it takes no space. Any other value, even a negative one,
	 * is shown as text.
	 */
	public void setNum(int num)
	{
		this.num = num;
		if(num!=0)
		{
			numTv.setText(num+"");
			numTv.setVisibility(View.VISIBLE);
		}else
			numTv.setVisibility(View.GONE);
	}
	
	public int getNum()
	{
		return num;
	}
		
	/**
	 * 初始化Layer-list
	 */
	public void initLayer(){
		Resources r=getResources();
		Drawable head=null;
		Drawable[] layers = new Drawable[2];
		layers[0]=r.getDrawable(R.drawable.body1);
		if(FileUtil.isSDExist()){
			File f=new File(FileUtil.getSDpath()+File.separator+"com.brinovio.app"+"/head.png");
			if(f.exists()){
				// Decoded as a 100x100 thumbnail and cropped to a circle of the same size.
				Bitmap s=BitmapUtil.getImageThumbnail(FileUtil.getSDpath()+File.separator+"com.brinovio.app"+"/head.png", 100, 100);
				if(s!=null){
					Bitmap b = BitmapUtil.createCircleImage(s,100);
					layers[1] = new BitmapDrawable(b);
				}else{
					head = r.getDrawable(R.drawable.head1);
					layers[1]=head;
				}
			}else{
				head = r.getDrawable(R.drawable.head1);
				layers[1]=head;
			}
		}else{
			head = r.getDrawable(R.drawable.head1);
			layers[1]=head;
		}
		layerDrawable = new LayerDrawable(layers);
		// Only layer 1, the head, is inset, so it sits inside the body image by the a_*
		// dimensions.
		layerDrawable.setLayerInset(1, r.getDimensionPixelSize(R.dimen.a_left), r.getDimensionPixelSize(R.dimen.a_top), r.getDimensionPixelSize(R.dimen.a_right), r.getDimensionPixelSize(R.dimen.a_bottom));
		iv.setImageDrawable(layerDrawable);
	}
	
	/**
	 * 初始化Layer-list
	 */
	public void initLayer(Bitmap s){
		Resources r=getResources();
		Drawable head=null;
		Drawable[] layers = new Drawable[2];
		layers[0]=r.getDrawable(R.drawable.body1);
		if(s!=null){
			Bitmap b = BitmapUtil.createCircleImage(s,100);
			layers[1] = new BitmapDrawable(b);
		}else{
			head = r.getDrawable(R.drawable.head1);
			layers[1]=head;
		}
		layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(1, r.getDimensionPixelSize(R.dimen.a_left), r.getDimensionPixelSize(R.dimen.a_top), r.getDimensionPixelSize(R.dimen.a_right), r.getDimensionPixelSize(R.dimen.a_bottom));
		iv.setImageDrawable(layerDrawable);
	}
	
	/**
	 * Downloads in the background. The head is replaced only when the result is not null, and its
	 * first element must be a Bitmap.
	 */
	public void setImageUrl(String imgUrl)
	{
		BitmapDownTask bt=new BitmapDownTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				if(ObjTool.isNotNull(obj))
				{
					Bitmap bitmap=(Bitmap)obj[0];
					initLayer(bitmap);
				}
			}
			
			@Override
			public void onError(Object... obj) {
				if(ObjTool.isNotNull(obj))
					AppTool.tsMsg(mContext, obj[0]+"");
			}
		});
		bt.execute(imgUrl);
	}	
}
