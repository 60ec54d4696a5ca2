/*
 * A non-clickable section header for the contact list. getView inflates the label layout and puts
 * catName in it.
 */
package com.brinovio.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinovio.apps.R;

//联系人 分类 开头Label
public class CFriendLabel implements IFriend {
	public String catName;
	
	public CFriendLabel(String name){
		this.catName = name;
	}
	
	@Override
	public int getLayout() {
		return R.layout.list_item_contact_label;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public View getView(Context con, View v, LayoutInflater inflater) {
		View view = null;
		view = inflater.inflate(getLayout(), null);
		// The cast requires the label layout's root view to be a TextView itself; any other root
		// type fails here at runtime.
		TextView titTv = (TextView) view;
		titTv.setText(catName);
		return view;
	}
}
