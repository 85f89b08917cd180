/*
 * Holds a number series with its operator and location as strings. The no-argument constructor
 * leaves all three as empty strings rather than null, so the getters return null only after a
 * setter stores null.
 */
package com.melmeto.model;

public class LocDetails
{
	String iSeries = "";
	String iOperator = "";
	String iLocation = "";
	
	public LocDetails()
	{
		
	}
	
	public LocDetails(String series,String operator,String location)
	{
		iSeries = series;
		iOperator = operator;
		iLocation = location;
	}
	
	public String getSeries()
	{
		return iSeries;
	}
	
	public void setSeries(String iSeries)
	{
		this.iSeries = iSeries;
	}
	
	public String getOperator()
	{
		return iOperator;
	}
	
	public void setOperator(String iOperator)
	{
		this.iOperator = iOperator;
	}
	
	public String getLocation()
	{
		return iLocation;
	}
	
	public void setLocation(String iLocation)
	{
		this.iLocation = iLocation;
	}	
}
