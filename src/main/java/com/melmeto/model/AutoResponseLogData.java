/*
 * Keeps an ordered, serializable list of sender/reply entries. insert adds at the front and caps
 * the list at five, while addFile appends with no cap.
 */
package com.melmeto.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AutoResponseLogData implements Serializable
{
	private ArrayList<AutoResponseData> filelist = new ArrayList<AutoResponseData>();
	
	public ArrayList<AutoResponseData> getFileList()
	{
		return filelist;
	}
	
	public void setFileList(ArrayList<AutoResponseData> FileList)
	{
		// The given list is stored itself, not copied, so later changes made through either
		// reference affect both.
		filelist = FileList;
	}
	
	public void addFile (AutoResponseData fildes)
	{
		filelist.add(fildes);
	}
	
	public void removeFile (int position)
	{
		filelist.remove(position);
	}
	
	/**
	 * Example: with five entries, inserting a sixth puts it at index 0 and the loop removes index
	 * 5, which is the oldest; removing from the end keeps the indexes valid.
	 */
	public void insert (AutoResponseData fildes)
	{
		filelist.add(0, fildes);
		if(filelist.size() > 5)
		{
			for(int i = filelist.size() - 1; i >= 5; i--)
			{
				filelist.remove(i);
			}
		}
	}
}
