/*
 * Static holder for the app Context and screen size, filled through setters; both sizes start at
 * zero.
 */
package org.dalnotor.lib;

import android.content.Context;

public class PrivateApplication 
{
	private static Context mContext;
	private static int mWidth = 0;
	private static int mHeight = 0;
	
	public static void setContext(Context context)
	{
		mContext = context;
	}
	
	public static void setWidth(int width)
	{
		mWidth = width;
	}
	
	public static void setHeight(int height)
	{
		mHeight = height;
	}
}
