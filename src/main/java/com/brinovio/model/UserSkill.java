/*
 * Serializable skill node with an id and a name; childList nests further skills, forming a tree.
 */
package com.brinovio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSkill implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserSkill() {

	}

	public String id;
	public String skill;// 技能
	public ArrayList<UserSkill> childList;//儿子列表
}
