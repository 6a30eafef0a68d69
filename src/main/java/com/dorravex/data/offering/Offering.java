/*
 * Holds one category of offering: its title, its icon, three addresses for listing, paging and
 * detail pages, and three untyped record lists for current, past and proposed items. The tracker
 * list sort type kept here is the value that OFSSection and RightIssues read in compareTo, so
 * changing it changes how those records sort the next time a list is sorted.
 */
package com.dorravex.data.offering;

import java.util.ArrayList;

public class Offering 
{
	private int id;
	private String title;
	private String icon;
	private String listUrl;
	private String pagingUrl;
	private String detailUrl;
	@SuppressWarnings("rawtypes")
	private ArrayList records;
	@SuppressWarnings("rawtypes")
	private ArrayList pastRecords;
	@SuppressWarnings("rawtypes")
	private ArrayList proposedRecords;
    private int trackerListSortType;
    
	@SuppressWarnings("rawtypes")
	public Offering()
	{
		this.id = -1;
		this.detailUrl = "";
		this.pagingUrl = "";
		this.listUrl = "";
		this.icon = "";
		this.title = "";
		this.records = new ArrayList();
		this.pastRecords = new ArrayList();
		this.proposedRecords = new ArrayList();
	    // Defaults to 3, which the comparators in this package treat as ordering by end date.
	    this.trackerListSortType = 3;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getListUrl() {
		return listUrl;
	}
	public void setListUrl(String listUrl) {
		this.listUrl = listUrl;
	}

	public String getPagingUrl() {
		return pagingUrl;
	}
	public void setPagingUrl(String pagingUrl) {
		this.pagingUrl = pagingUrl;
	}
	
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getRecords()
	{
		return this.records;
	}
	@SuppressWarnings("rawtypes")
	public ArrayList getPastRecords()
	{
		return this.pastRecords;
	}
	@SuppressWarnings("rawtypes")
	public ArrayList getProposedRecords()
	{
		return this.proposedRecords;
	}
	public int getTrackerListSortType() {
		return trackerListSortType;
	}
	public void setTrackerListSortType(int trackerListSortType) {
		this.trackerListSortType = trackerListSortType;
	}
	
	/**
	 * Empties all three record lists but keeps the id, title, icon, addresses and sort type as
	 * they were.
	 */
	public void clear()
	{
		this.records.clear();
		this.pastRecords.clear();
		this.proposedRecords.clear();
	}
}
