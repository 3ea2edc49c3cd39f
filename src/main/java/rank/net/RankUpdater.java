/*
 * Refreshes the ranking screen. It shows the user's rank, or a no-data message when myRank is
 * negative, then tells the adapter the list changed.
 */
package rank.net;

import android.widget.TextView;

import com.gh.jranking.GRankList;

import resources.ResourceLookup;

public final class RankUpdater implements Runnable {
	public final GRankList rankList;

	public RankUpdater(GRankList rankList) {
		this.rankList = rankList;
	}

	@Override
	public final void run() {
        if(rankList.activity.data.myRank >= 0) ((TextView)rankList.findView(ResourceLookup.getId("gr_rank_myrank"))).setText("Your Ranking is " + rankList.activity.data.myRank);
        else ((TextView)rankList.findView(ResourceLookup.getId("gr_rank_myrank"))).setText("No Ranking Data");
        rankList.adapter.notifyDataSetChanged();
	}
}
