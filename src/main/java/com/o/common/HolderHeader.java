/*
 * Holds references to a header's container and its left, right, title and short-title text views.
 */
package com.o.common;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class HolderHeader {
		
		public RelativeLayout hContainer;
		/** 头左按钮 */
		public TextView headLeftTv;
		/** 头右按钮 */
		public TextView headRightTv;
		/** 头部标题 */
		public TextView headTitleTv;
		/** 头部短标题 */
		public TextView headShotTitleTv;
}
