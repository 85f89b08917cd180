/*
 * Writes an AutoResponseLogData to an object stream as just its list of entries, and reads such a
 * list back into a new AutoResponseLogData, so the two methods must be used as a pair on one
 * stream format.
 */
package com.melmeto.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class AutoResponseDataHandler 
{
	AutoResponseLogData filedetails;
	
	public AutoResponseDataHandler(AutoResponseLogData file_details)
	{
		filedetails = file_details;
	}
	public void writeObject (ObjectOutputStream out) throws IOException
	{
		out.writeObject (filedetails.getFileList());
	}

	/**
	 * If the next object in the stream is not an ArrayList, the cast throws ClassCastException;
	 * the element types are not checked here.
	 */
	@SuppressWarnings("unchecked")
	public AutoResponseLogData readObject (ObjectInputStream in)throws IOException, ClassNotFoundException
	{
		AutoResponseLogData dtls = new AutoResponseLogData();
		dtls.setFileList((ArrayList<AutoResponseData>)in.readObject());
		return dtls;
	}
	
}
