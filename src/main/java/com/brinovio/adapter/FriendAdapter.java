/*
 * Adapts a list of IFriend items where each item builds its own row view; the adapter only routes
 * view recycling and row enablement by each item's clickable flag.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinovio.model.IFriend;

import java.util.ArrayList;

/**
 * 好友列表适配器: 分类标签 + 好友行, 各行自己生成 View
 */
public class FriendAdapter extends CurAdapter {
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private ArrayList<IFriend> list;

	public FriendAdapter(ArrayList<IFriend> list, Context mContext) {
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Clickable items get type 1 and the others type 0, both below the count of 2, so a
		// recycled view handed to an item came from an item of the same kind.
		return list.get(position).isClickable() ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return list.get(position).isClickable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return list.get(position).getView(mContext, convertView, LayoutInflater.from(mContext));
	}
}
