/*
 * Turns a downloaded update list into Good objects, in document order, with an XML pull parser.
 * The update element's size and apk attributes go into static fields, which every parse
 * overwrites. Each file element becomes one Good. An update with no files, such as <update
 * size="0K" apk="0"></update>, yields an empty list.
 */
package org.dalnotor.lib;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads DownloadList.xml:
 * <update size="12K" apk="0"><file id="1" name="a.png"/>...</update>
 */
public class XMLParser 
{
	public static String totalSize = "";	//此次更新大小
	public static int ifloadapk = 0;		//1 下载商店包
	
	public List<Good> parse(InputStream is) throws Exception
	{
		List<Good> goods = new ArrayList<Good>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				if ("update".equals(parser.getName()))
				{
					totalSize = parser.getAttributeValue(null, "size");
					// parseInt throws NumberFormatException when apk is absent, ending the whole
					// parse.
					ifloadapk = Integer.parseInt(parser.getAttributeValue(null, "apk"));
				}
				else if ("file".equals(parser.getName()))
				{
					Good good = new Good();
					good.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					good.filename = parser.getAttributeValue(null, "name");
					goods.add(good);
				}
			}
			eventType = parser.next();
		}
		is.close();
		return goods;
	}
}
