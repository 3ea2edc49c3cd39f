package rank.net;

import android.widget.TextView;

import com.gh.jranking.GRankList;

import resources.ResourceLookup;

/**
 * Runnable that refreshes the own-rank label and the list rows from the activity data.
 */
public final class RankUpdater implements Runnable {
	public final GRankList rankList;

	public RankUpdater(GRankList paramGRankList) {
		this.rankList = paramGRankList;
	}

	@Override
	public final void run() {
         GRankList localGRankList = this.rankList;
        // A negative myRank means no rank is known; zero and above is shown as the number.
        if(localGRankList.activity.data.myRank >= 0) ((TextView)localGRankList.findView(ResourceLookup.getId("gr_rank_myrank"))).setText("Your Ranking is " + localGRankList.activity.data.myRank);
        else ((TextView)localGRankList.findView(ResourceLookup.getId("gr_rank_myrank"))).setText("No Ranking Data");
        localGRankList.adapter.notifyDataSetChanged();
	}
}
