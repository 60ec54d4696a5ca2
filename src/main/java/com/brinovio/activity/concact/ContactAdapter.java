/*
 * Feeds a contact list of User rows, grouped under letter headers. addDatas appends users and
 * derives each one's header letter from the pinyin initials of its nickname via
 * converterToFirstSpell. It then re-sorts the whole list and refreshes. getView shows a header
 * only when a row's letter differs from the row above, so the list must stay sorted by that letter
 * for each letter to appear once. Tapping a row's avatar opens a NaoNiDialog for that user.
 */
package com.brinovio.activity.concact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.model.UserComparator;
import com.brinovio.model.UserComparatorByFirstWorld;
import com.brinovio.util.StringUtil;
import com.brinovio.view.CircleImageView;
import com.brinovio.view.NaoNiDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private List<User> userList = new ArrayList<User>();
	private Activity context;
	private BitmapUtils bitmapUtils;

	public ContactAdapter(Activity context) {
		this.context = context;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public User getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User user = userList.get(position);
		ViewHolder viewHolder = null;
		String catalog;
		// Child views are looked up once per inflated row and kept in its tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_for_contact, null);

			viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			viewHolder.imgUserHead = (CircleImageView) convertView
					.findViewById(R.id.img_head);
			viewHolder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_sex);
			viewHolder.tvQM = (TextView) convertView
					.findViewById(R.id.tv_gxqm);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 判断性别图标男性或女性
		if ("f".equals(user.male)) {
			viewHolder.imgSex.setImageResource(R.drawable.naoli_female);
		} else if ("m".equals(user.male)) {
			viewHolder.imgSex.setImageResource(R.drawable.naoli_male);
		}
		// A null or empty letter is shown under #.
		catalog = user.firstWord;
		if (StringUtil.isNullOrEmpty(catalog)) {
			catalog = "#";
		}

		// The first row always opens a section. A later row hides its header when it shares
		// firstWord with the row above. Each branch sets visibility explicitly because the view
		// may be recycled from a row in the other state.
		if (position == 0) {
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(catalog);
			viewHolder.tvCatalog.setTag(catalog);
		} else {
			String lastCatalog = userList.get(position - 1).firstWord;
			if (catalog.equals(lastCatalog)) {
				viewHolder.tvCatalog.setVisibility(View.GONE);
				viewHolder.tvCatalog.setTag(catalog);
			} else {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
				viewHolder.tvCatalog.setTag(catalog);
			}
		}
		viewHolder.tvName.setText(user.nickName);
		viewHolder.tvQM.setText(user.signature);
		// The avatar comes from the application-wide image loader, using the shared head options
		// and listener and keyed by the row's thumb.
		CustomApplication
				.instance
				.getImageLoader()
				.displayImage(userList.get(position).thumb,
						viewHolder.imgUserHead,
						CustomApplication.optionsHead,
						CustomApplication.afdListener);
		// The listener captures this row's user, and it is replaced on each bind, so a recycled
		// view opens the current user.
		viewHolder.imgUserHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				turnToUserInfo(user);
			}
		});
		return convertView;
	}

	// 进入好友详情
	private void turnToUserInfo(User user) {
		// A null user shows a short toast instead of the dialog.
		if (user != null) {
			new NaoNiDialog(context, user).show();
		} else {
			Toast.makeText(context, "未获取到用户信息", Toast.LENGTH_SHORT).show();
		}

	}

	// 获取汉语拼音首字母
	public static String converterToFirstSpell(String chinese) {
		// Each character above 128 becomes the uppercase first letter of its first pinyin reading,
		// or # when the library gives none, and a lookup that throws adds nothing. Lower
		// characters are kept, and the result is uppercased unless it starts with a digit: "Li小明"
		// builds "LiXM", then "LIXM". Null or empty input gives "1".
		if (StringUtil.isNullOrEmpty(chinese)) {
			return "1";
		}
		String pinyinName = "";
		char[] nameChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					pinyinName += pinyin == null || pinyin.length == 0 ? '#' : pinyin[0].charAt(0); // 非汉字归入 #
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		if (!Character.isDigit(pinyinName.charAt(0))) {
			pinyinName = pinyinName.toUpperCase();
		}
		return pinyinName;
	}

	public void addDatas(List<User> rows) {
		userList.addAll(rows);
		// The branch depends on the total size after appending, so an empty list plus empty rows
		// only refreshes.
		if (userList.size() > 1) {
			for (User user : rows) {
				// Only the new rows get a letter. A leading digit, including the "1" returned for
				// an empty nickname, becomes #.
				String first = converterToFirstSpell(user.nickName).substring(0, 1);
				user.firstWord = Character.isDigit(first.charAt(0)) ? "#" : first;
			}
			// Collections.sort is stable, so the second sort decides the final order, and rows it
			// ranks equal keep the order from the first sort.
			Collections.sort(userList, new UserComparator());
			Collections.sort(userList, new UserComparatorByFirstWorld());
		} else if (userList.size() == 1) {
			userList.get(0).firstWord = converterToFirstSpell(
					userList.get(0).nickName).substring(0, 1);
		}
		notifyDataSetChanged();
	}

	public void clearDatas() {
		userList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Every section index and position maps to 0, and no sections array is given.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class ViewHolder {
		TextView tvCatalog;
		TextView tvName, tvQM;
		CircleImageView imgUserHead;
		ImageView imgSex;
	}
}
