/*
 * Keeps a list of PushStruct objects in private SharedPreferences by Java-serializing it and
 * storing the Base64 text, and reads it back the same way; also hides the soft keyboard for an
 * input field. Save and load share the preferences file named base64 and the key erp_dept, so the
 * stored list and its elements must be serializable for both directions to work.
 */
package com.brinovio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinovio.push.PushStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class DataUtils {
	public static void saveNaoNiListBean(List<PushStruct> list,Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("base64", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		try {
			if(list == null){
				editor.putString("erp_dept","");
			}
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 将对象写入字节流
			oos.writeObject(list);
			// 将字节流编码成base64的字符窜

			String listBase64 = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));
			editor.putString("erp_dept", listBase64);
			// commit writes synchronously; an IOException from serialization skips it, so the
			// previous stored value stays.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	public static List<PushStruct> getNaoNiListBean(Context context){
		List<PushStruct> list = null;
		SharedPreferences mSharedPreferences = context.getSharedPreferences("base64", Context.MODE_PRIVATE);  
		try {
			// Any failure in decoding, deserializing or casting is caught, leaving the result
			// null.
			String listBase64 = mSharedPreferences.getString("erp_dept", "");
			byte[] base64Bytes = Base64.decode(listBase64,Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			list = (List<PushStruct>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * Hides the keyboard for the field's window; failures, such as a null field, are only printed.
	 */
	public static void closeSoftInput(EditText name) {
		try {
			InputMethodManager inputManager = (InputMethodManager) name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(name.getWindowToken(),0); 
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
}
