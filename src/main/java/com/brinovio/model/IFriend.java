/*
 * The contract every contact-list row fulfils: its layout id, whether it reacts to taps, and how
 * to build its view.
 */
package com.brinovio.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.io.Serializable;

public interface IFriend extends Serializable{
	int getLayout();
	boolean isClickable();
	View getView(Context con,View v,LayoutInflater inflate);
}
