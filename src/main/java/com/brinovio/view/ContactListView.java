/*
 * A plain ListView subclass whose only addition is the constructor that layout inflation uses to
 * build it from XML.
 */
package com.brinovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 联系人列表 (通讯录 / 最近联系人)
 */
public class ContactListView extends ListView {

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
