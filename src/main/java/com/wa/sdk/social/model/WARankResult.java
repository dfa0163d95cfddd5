/*
 * Gathers a ranking query's outcome: a WAResult code and description, the list of WARankObject
 * entries and the caller's own entry.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WARankResult extends WAResult{
	private WARankObject	self = null;
	private List<WARankObject> rankList = null;
	public WARankResult (int code, String desc)
	{
		super(code, desc);
		// Starting empty lets both addRank overloads append without a null check.
		rankList = new ArrayList<WARankObject>();
	}
	
	public void addRank( WARankObject rank ){
		// A null entry is skipped.
		if( rank != null ){
			rankList.add( rank );
		}
	}

    public void setRankList(List<WARankObject> rankList) {
        // Keeps a copy, so neither this result nor the caller's list empties the other. A null
        // argument throws.
        this.rankList = new ArrayList<WARankObject>(rankList);
    }

    public void addRank( List<WARankObject> ranks ) {
        // A null or empty list is ignored; entries are appended, and nulls inside the list are
        // added too.
        if( ranks != null && !ranks.isEmpty() ){
            rankList.addAll(ranks);
        }
    }

    /**
     * Declared void, so this is an ordinary method, not a constructor; calling it drops all
     * entries.
     */
    public void WARankResult() {
        this.rankList = new ArrayList<WARankObject>();
    }

	/**
	 * Returns the live list, so caller edits show here.
	 */
	public List<WARankObject> getRankList() {
		return rankList;
	}

	public WARankObject getSelf() {
		return self;
	}

	public void setSelf(WARankObject myrank){
		this.self = myrank;
	}

}
