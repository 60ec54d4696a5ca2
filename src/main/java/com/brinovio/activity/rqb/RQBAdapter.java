/*
 * Binds a list of Rqb entries into rqb_item rows showing nickname, signature, avatar and a sex
 * icon. The avatar is loaded through the application's shared image loader. Rows are recycled
 * through a ViewHolder kept in the view's tag. addDatas appends rows and clearDatas empties them,
 * and each notifies the list to redraw.
 */
package com.brinovio.activity.rqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.Rqb;
import com.brinovio.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RQBAdapter extends BaseAdapter{
	private List<Rqb> userList = new ArrayList<Rqb>();
	private Context context;
	private BitmapUtils bitmapUtils;

	public RQBAdapter(Context context){
		this.context = context;
		if(bitmapUtils == null){
			bitmapUtils =new BitmapUtils(context);
		}
	}
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Rqb getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Rqb user = userList.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.rqb_item, null);
			holder = new ViewHolder();
			//勋章
			holder.imgMedal = (ImageView)convertView.findViewById(R.id.img_medal);
			//头像
			holder.imgUserHead = (CircleImageView)convertView.findViewById(R.id.img_head);
			//性别
			holder.imgSex = (ImageView)convertView.findViewById(R.id.img_sex);
			//签名
			holder.tvQM = (TextView)convertView.findViewById(R.id.tv_gxqm);
			//昵称
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			// A recycled row reuses the holder saved when its view was first inflated, so
			// findViewById runs only for new views.
			holder = (ViewHolder)convertView.getTag();
		}
		// The icon is set only for "f" or "m". Any other value leaves whatever image the recycled
		// view already had.
		if("f".equals(user.getSex())){
			holder.imgSex.setImageResource(R.drawable.naoli_female);
		}else if("m".equals(user.getSex())){
			holder.imgSex.setImageResource(R.drawable.naoli_male);	
		}
		 
		user.getReadAmount();
		// Positions 0 to 2 pick the first, second and third medal drawables. Every branch sets the
		// medal to GONE, so no medal is displayed at any position.
		if(position == 0){
			holder.imgMedal.setVisibility(View.GONE);
			holder.imgMedal.setImageResource(R.drawable.popularity_no1);
		}else if(position == 1){
			holder.imgMedal.setVisibility(View.GONE);
			holder.imgMedal.setImageResource(R.drawable.popularity_no2);
		}else if(position == 2){
			holder.imgMedal.setVisibility(View.GONE);
			holder.imgMedal.setImageResource(R.drawable.popularity_no3);
		}else{
			holder.imgMedal.setVisibility(View.GONE);
		}
		holder.tvName.setText(user.getNickname());
		holder.tvQM.setText(user.getSignature());
		CustomApplication.instance.getImageLoader().displayImage(user.getAvatar(), holder.imgUserHead,CustomApplication.optionsHead,CustomApplication.afdListener);
		return convertView;
	}
	
	class ViewHolder{
		ImageView imgMedal;
		CircleImageView imgUserHead;
		ImageView imgSex;
		TextView tvName;
		TextView tvQM;
	}
	

	
	/**
	 * 添加数据
	 * @param rows
	 */
	public void addDatas(List<Rqb> rows) {
		// New rows go after the existing ones. Passing null makes addAll throw.
		this.userList.addAll(rows);
		this.notifyDataSetChanged();
		
	}
	//清空数据
	public void clearDatas(){
		this.userList.clear();
		notifyDataSetChanged();
	}
}
