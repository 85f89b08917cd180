/*
 * Holds one auto-response rule as an id, a sender number and the reply text. CallBlocking receives
 * a list of these from AutoresponseDb. Unlike AutoResponseData, it is not serializable.
 */
package com.melmeto.model;

public class AutoResponseDataNew 
{
	 public String sender;
	 public String responsemessage;
	 public String id;
	 
	 /**
	  * The argument order is id, sender, then message, while the fields are assigned in a
	  * different order.
	  */
	 public AutoResponseDataNew(String Id,String Sender,String ResponseMessage)
	 {
	  sender = Sender;
	  responsemessage = ResponseMessage;
	  id=Id;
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
	 
	 public String getId()
	 {
	  return id;
	 }
	 
	 public void setId(String id)
	 {
		 this.id = id;
	 }
}
