/*
 * Holds one serializable pair of a sender and the reply message for it. The fields are public and
 * also reachable through getters and setters, so either path changes the same state.
 */
package com.melmeto.model;

import java.io.Serializable;

public class AutoResponseData implements Serializable
{
	 public String sender;
	 public String responsemessage;
	 
	 public AutoResponseData(String Sender,String ResponseMessage)
	 {
	  sender = Sender;
	  responsemessage = ResponseMessage;
	 }
	 
	 public String getSender()
	 {
	  return sender;
	 }
	 
	 public void setSender(String sender)
	 {
		 this.sender = sender;
	 }
	 
	 public String getResponsemessage()
	 {
	  return responsemessage;
	 }
	 
	 public void setResponsemessage(String responsemessage)
	 {
		 this.responsemessage = responsemessage;
	 }
	 
}
