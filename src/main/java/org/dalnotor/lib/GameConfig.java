/*
 * One mutable static field naming this package's platform, readable anywhere.
 */
package org.dalnotor.lib;

public class GameConfig 
{
	//本包的平台名
	public static String platFormName = "all_480";
}
