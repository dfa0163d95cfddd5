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
		// Starts with an empty list, so addRank and getRankList never meet a null list.
		rankList = new ArrayList<WARankObject>();
	}
	
	public void addRank( WARankObject rank ){
		// Null entries are dropped.
		if( rank != null ){
			rankList.add( rank );
		}
	}

    public void setRankList(List<WARankObject> rankList) {
        // Clears the current list first. A non-empty argument is then kept as the list itself,
        // while an empty one leaves the cleared list. A null argument throws from isEmpty.
        this.rankList.clear();
        if (!rankList.isEmpty())
            this.rankList = rankList;
    }

    public void addRank( List<WARankObject> ranks ) {
        // A null or empty list is ignored.
        if( ranks != null && !ranks.isEmpty() ){
            rankList.addAll(ranks);
        }
    }

    public void WARankResult() {
        this.rankList = new ArrayList<WARankObject>();
    }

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
