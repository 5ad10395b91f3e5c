/*
 * Static checks for user-entered text (blank strings, password strength, 11-digit numbers starting
 * with 1, six-digit codes, 1 to 16 character names), a list check and a click throttle; only the
 * throttle keeps state, a shared timestamp.
 */
package com.dravevex.guardian.tools;

import android.util.Log;

import java.util.List;
import java.util.regex.Pattern;

public class ValidateUtils {

	private static final String TAG = ValidateUtils.class.getSimpleName();
	private static final int PWD_MIN_LENGTH = 6;
	private static final int PWD_MAX_LENGTH = 16;
	private static long lastClickTime;

	/**
	 * 不能全部是空格（空字符串）
	 */
	public static boolean isEmpty(String text){
		// Null or "" gives true; otherwise the loop returns false at the first character other
		// than space, tab, CR or LF.
		boolean result = true;
		if(text != null && !"".equals(text)){
			int i = 0;
			for(; i < text.length();){
				char c = text.charAt(i);
				if(c == ' ' || c == '\t' ||  c == '\r' || c == '\n'){
					i++;
				}else{
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	public static boolean isStrNotEmpty(String txt){
		return txt != null && !txt.equals("");
	}
	
	/**
	 *	password
	 * Length : between 6 and 16
	 * Strong : must not consist of digits only or of letters only
	 * 
	 * return true if is valid password.
	 * 			   false else.
	 */
	public static boolean isPassword(String password){
		boolean result = false;
		
		// E.g. "abc123" has length 6 and matches neither pattern, so it passes; "123456" matches
		// the digits-only pattern and fails.
		if(password.length() >= PWD_MIN_LENGTH && password.length() <= PWD_MAX_LENGTH){
			Pattern pattern1 = Pattern.compile("^[0-9]+$");
			Pattern pattern2 = Pattern.compile("^[a-zA-Z]+$");
			
			Log.d(TAG, "pattern1 = " + pattern1.matcher(password).matches());
			Log.d(TAG, "pattern2 = " + pattern2.matcher(password).matches());
			
			if(!pattern1.matcher(password).matches() && !pattern2.matcher(password).matches()){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * phone number
	 * Length : 11
	 * Rule :	first char is '1'
	 * 			others is number
	 * 
	 * return true if is valid phone number.
	 * 			   false else.
	 */
	public static boolean isPhoneNumber(String phoneNumber){
		Pattern pattern = Pattern.compile("^1[0-9]{10}$");
		return pattern.matcher(phoneNumber).matches();
	}
	
	public static boolean isVcode(String vCode){
		Pattern pattern = Pattern.compile("^[0-9]{6}$");
		return pattern.matcher(vCode).matches();
	}
	
	public static boolean isName(String name){
		// [\\s\\S] matches any character, newlines included, so any 1 to 16 characters pass.
		Pattern pattern = Pattern.compile("[\\s\\S]{1,16}");
		return pattern.matcher(name).matches();
	}

	public static boolean listEmpty(List list){
		// True only for a non-null list with at least one element.
		return list != null && list.size() != 0;
	}

	public static synchronized boolean isFastClick(){
		long curTime = System.currentTimeMillis();
		// A call within 500 ms of the last accepted one returns true without updating
		// lastClickTime, so the window counts from the last accepted call.
		if(curTime - lastClickTime < 500){
			return true;
		}
		lastClickTime = curTime;
		return false;
	}
}
