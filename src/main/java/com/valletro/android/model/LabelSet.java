/*
 * Holds a title, subtitle and caption as plain strings; each starts null and each setter
 * overwrites it unchecked.
 */
package com.valletro.android.model;

public class LabelSet
{
	private String title;
	private String subtitle;
	private String caption;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}
	
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	
	public String getCaption()
	{
		return caption;
	}
	
	public void setCaption(String caption)
	{
		this.caption = caption;
	}
}
