/*
 * One file entry of an update list: numeric id, name, log-friendly toString.
 */
package org.dalnotor.lib;

//更新列表里的一个文件
public class Good 
{
	public int id;
	public String filename;
	
	@Override
	public String toString()
	{
		return "Good[id=" + id + ",filename=" + filename + "]";
	}
}
