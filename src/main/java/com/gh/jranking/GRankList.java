/*
 * Ranking list view that pages leaderboard entries from a server, ten at a time. Button clicks
 * change the board type, load more entries, jump near the player's rank, or exit. requestRank
 * sends an RRGP message through activity.client with requestCallback as the reply handler. Code 1
 * empties the client inbox: CID replies set the user id, and RRGP replies append RankEntry rows,
 * advance loadedCount, update myRank and refresh the list on the UI thread. Codes 3 and 4 set and
 * clear loading, and every button is ignored while it is set. The exit id tears the view down.
 */
package com.gh.jranking;

import res.ResourceLookup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import callbacks.ResultListener;

import java.util.ArrayList;
import java.util.regex.Pattern;

import rank.net.Message;
import rank.net.RankAdapter;
import rank.net.RankEntry;
import rank.net.RankUpdater;

public class GRankList extends SubRelativeLay
{
	// RankList
	public GRankList rootView;
	public ListView listView;
	/**
	 * Holds RankEntry objects only, since item clicks cast each element to RankEntry.
	 */
	public ArrayList<Object> items;
	public RankAdapter adapter;
	
	/**
	 * Offset of the next page: it is sent as STT, and each new entry's rank is this value plus its
	 * index plus one.
	 */
	public int loadedCount = 0;
	/**
	 * Set by callback code 3 and cleared by code 4 or by an empty page.
	 */
	public boolean loading = false;
	
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Indexes items by the row id rather than by the position.
			final RankEntry entry = (RankEntry) items.get((int) id);
			activity.dialogTitle = entry.name;
			activity.dialogMessage = entry.comment;
			// Removing managed dialog 2 before showing it makes the activity rebuild it with the
			// new title and message instead of reusing the cached one.
			activity.removeDialog(2);
			activity.showDialog(2);
		}
	};
	
    
	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public boolean requesting = false;
	/**
	 * Board being shown, 0 to 3 for the four tab buttons; it is sent as OID.
	 */
	public int rankType = 0;

	
	public final View findView(int id)
	{
		// rootView must be set before this is called.
		return rootView.findViewById(id);
	}
	
	public View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// Every button is ignored while a page is loading, so requests do not overlap.
			if (loading) return;


			if (v.getId() == ResourceLookup.id("gr_rank_bt0")) {
				// Exit passes the button's own id to requestCallback, whose onResult treats that
				// id as the teardown command.
				requestCallback.onResult(ResourceLookup.id("gr_rank_bt0"));
			}
			else if (v.getId() == ResourceLookup.id("gr_rank_bt1")) {
				requestRank();
			}
			else if (v.getId() == ResourceLookup.id("gr_t_st1")) {
				// Tapping the tab already shown does nothing; any other tab clears the list and
				// restarts paging from offset 0.
				if (rankType == 0) return;
				rankType = 0;
				reload();
				requestRank();
			}
			else if (v.getId() == ResourceLookup.id("gr_t_st2")) {
				if (rankType == 1) return;
				rankType = 1;
				reload();
				requestRank();
			}
			else if (v.getId() == ResourceLookup.id("gr_t_st3")) {
				if (rankType == 2) return;
				rankType = 2;
				reload();
				requestRank();
			}
			else if (v.getId() == ResourceLookup.id("gr_t_st4")) {
				if (rankType == 3) return;
				rankType = 3;
				reload();
				requestRank();
			}
			else if (v.getId() == ResourceLookup.id("gr_rank_myrank")) {
				// A negative myRank means no rank is known yet.
				if (activity.data.myRank < 0) return;
				reload();
				// Starts the page five places above the player. myRank 23 gives STT 18, so ranks
				// 19 to 28 are returned with the player fifth; a myRank of 5 or less leaves the
				// offset at 0.
				int t = activity.data.myRank - 5;
				if (t > 0) loadedCount = t;
				requestRank();
			}
		}
	};
	
	@Override
	public final void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Clears the adapter and backing list, resets the offset to 0, then queues a RankUpdater on
	 * the UI thread and a redraw.
	 */
	public final void reload() {
		loadedCount = 0;
		adapter.clear();
		items.clear();
		activity.runOnUiThread(new RankUpdater(this));
		postInvalidate();
		requesting = false;
	}


	// Request
	public final void requestRank()
	{
		// Each failed check shows a localized message and returns before any message is built.
		if( activity.isNetworkConnected() == false )
		{
			activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_net")));
			return;
		}

		if( activity.client.connect() == false )
		{
			activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_sever")));
			return;
		}

		// Asks for up to 10 entries of board rankType starting at loadedCount; UID is included
		// only once selectedId is 0 or more.
		Message msg = new Message();
		msg.clear();
		msg.setCommand("RRGP");
		msg.put("GID", activity.gameId);
		msg.put("NATION", activity.country);
		msg.put("TID", ("" + activity.tournamentId));
		msg.put("OID", ("" + rankType));
		msg.putInt("STT", loadedCount);
		msg.putInt("MAX", 10);
		if (activity.data.selectedId >= 0) msg.putInt("UID", activity.data.selectedId);
		msg.put("VER", activity.version);
		msg.putInt("DID", activity.divisionId);
		if (activity.client.send(msg, requestCallback) == false)
		{
			activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_sever")));
			activity.client.disconnect();
		}
		msg.clear();
	}
	
	/**
	 * Dispatches by code: 0 is ignored, the exit button id tears the view down, 1 handles queued
	 * replies, and 3 and 4 set and clear loading.
	 */
	public ResultListener requestCallback = new ResultListener() {
		
		@Override
		public final void onResult(int what)
		{
			if (what == 0)
				return;

			if (what == ResourceLookup.id("gr_rank_bt0")) { // Exit
				// The outer listener receives 10 before teardown nulls it.
				if (callback != null) callback.onResult(10);
				
				Log.d("rank","del()");
				// Setting state to -1 makes any later exit skip teardown.
				if (state >= 0) {	
					state = -1;
					ViewGroup parent = (ViewGroup)getParent();
					if (parent != null) {
						try {
							// A failed removal is ignored so that teardown goes on.
							parent.removeView(GRankList.this);
						} catch (Exception ex) {
						}
					}
					removeAllViews();

					buttonListener = null;
					itemClickListener = null;
					
					if (listView != null) {
						adapter.clear();
						adapter = null;
						listView.destroyDrawingCache();
						items.clear();
					}
					listView = null;
					items = null;
					
					requestCallback = null;
					callback = null;
				
					if ((activity.client != null) && (activity.client.connected)) {
						activity.client.disconnect();
					}

					// The hosting activity is finished last, after the client connection is
					// closed.
					activity.finishWithResult();
				}
				return;
			}

			switch(what)
			{
				case 1:
				{
					Message head = activity.client.inbox.get(0);

					// Each reply is removed from the inbox before it is handled; a return inside
					// the loop leaves any later replies queued.
					while (activity.client.inbox.size() > 0)
					{
						Message msg = activity.client.inbox.get(0);
						activity.client.inbox.remove(msg);
						
						RankEntry entry;

						if (msg.command.equals("CID"))
						{
							// The id stored here is sent as UID by later RRGP requests.
							activity.data.selectedId = msg.getInt("UID");

							if ( !activity.isNetworkConnected() )
								activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_net")));
						}
						else if (msg.command.equals("RRGP"))
						{
							requesting = false;
							
							// Drops a page older than the current offset, for example a reply with
							// STT 10 arriving after a reload and a new request have moved
							// loadedCount to 20; removeInt also takes STT out of the message.
							if (loadedCount > msg.removeInt("STT")) {
								return;
							}
							
							// A count below 1 means no rows are left; loading is cleared here
							// because the code 4 call further down is never reached.
							int count = msg.removeInt("MAX");
							if (count < 1) {
								activity.showMessage(activity, "No More Data");
								loading = false;
								return;
							}
							
							
							// serialize runs once before the loop and again after each entry, and
							// each entry takes its SC, NM, NT and CMT by removing them; offset 10
							// with count 10 numbers the new rows 11 to 20.
							msg.serialize();
							for (int i = 0; i < count; ++i) {
								entry = new RankEntry(loadedCount + i + 1, msg.remove("SC"), msg.remove("NM"), msg.remove("NT"), msg.remove("CMT"));
								items.add(entry);
								msg.serialize();
							}
							loadedCount += count;
							// MRK is the rank that the my-rank button later jumps to.
							activity.data.myRank = msg.getInt("MRK");

							activity.runOnUiThread(new RankUpdater(GRankList.this));
							
							postInvalidate();
							
							requesting = false;
							// Calls itself with code 4 to clear loading, which lets the buttons
							// respond again.
							requestCallback.onResult(4);
						}
					}
					break;
				}

				case 3: {
					loading = true;
					break;
				}
					
				case 4: {
					loading = false;
					break;
				}
			}
		}
	};
	
	/**
	 * Receives 10 on exit; it may be null.
	 */
	public ResultListener callback;
	
	/**
	 * Attaches the shared button listener; after teardown that listener is null.
	 */
	public final void bindButton(Button button) {
		button.setOnClickListener(buttonListener);
	}

	
	
	public GRankList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		Pattern.compile("[a-zA-Z_0-9]*");

	}
}
