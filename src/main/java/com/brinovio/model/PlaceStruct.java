/*
 * A tree node for places: a name plus child places of the same type.
 */
package com.brinovio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceStruct implements Serializable{
	public String name;
	/**
	 * Neither constructor creates this list, so it stays null until set; leaf nodes may keep it
	 * null.
	 */
	public ArrayList<PlaceStruct> childList; 
	
	private static final long serialVersionUID = 5162725439871515941L;

	public PlaceStruct(String name){
		super();
		this.name = name;
	}

	public PlaceStruct() {
		super();
	}
}
