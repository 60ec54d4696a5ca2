/*
 * Comparator that moves users whose firstWord is "#" after all others; every other pair compares
 * equal, so a stable sort keeps their order.
 */
package com.brinovio.model;

import java.util.Comparator;

public class UserComparatorByFirstWorld implements Comparator<User> {

	@Override
	public int compare(User lhs, User rhs) {
		if (lhs.firstWord.equals("#") && !rhs.firstWord.equals("#")) {
			return 1; // 正数，"#" 排在后面
		} else if (!lhs.firstWord.equals("#") && rhs.firstWord.equals("#")) {
			return -1;// 负数
		} else {
			return 0;
		}
	}

}
