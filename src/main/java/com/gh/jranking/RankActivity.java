/*
 * Shows a ranking screen whose form depends on the TYPE extra. Mode 0 builds a ranking list with
 * spinners for rank type and tournament, and any other mode builds a score submission form filled
 * with the passed score, nickname and comment. onCreate reads every setting from the launching
 * intent before it builds views, creates the socket client and starts address resolution on a new
 * thread. The spinner listeners store the chosen division or tournament in fields and then reload
 * and request the list, guarded by rankList.requesting. CALLBACK processes the client's inbox,
 * onDestroy closes the socket and drops the client's queues, and finishWithResult hands the
 * nickname, selected user and tournament back to the caller.
 */
package com.gh.jranking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import callbacks.ResultListener;

import player.Player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import rank.net.AddressResolver;
import rank.net.Message;
import rank.net.RankAdapter;
import rank.net.RankList;
import rank.net.SocketClient;
import rank.net.ToastTask;

import resource.Res;

public class RankActivity extends JMainGame
{  
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static RankActivity instance = null;
	
	public Intent intent;
	
	/**
	 * Intent extra keys; NICK_NAME, USER_ID and TOURNAMENT_ID are also written back by
	 * finishWithResult.
	 */
	public final static String NICK_NAME = "NICK";
	public final static String USER_ID = "UID";
	public final static String TOURNAMENT_ID = "TID";
	public final static String DIVISION_ID = "DID";
	public final static String BG_ID = "BGID";
	public final static String CMT = "CMT";
	
	/**
	 * 0 shows the ranking list; any other value shows the submission form.
	 */
	public int mode;
	
	public String dialogTitle;
	public String dialogMessage;
	
	/**
	 * Dialog id that onCreateDialog turns into an alert showing dialogTitle and dialogMessage with
	 * an OK button.
	 */
	public final static int SHOW_ALERT_DIALOG = 2;

	public LayoutInflater inflater;
	
	public RelativeLayout rootLayout;
	public GRankList rankList;
	  
	/**
	 * Defaults that onCreate restores when the GID or VER extra is absent.
	 */
	public String gameId = "savebird", version = "1.0.0";
	public Player player;
	public int tournamentId, divisionId, userId, backgroundId;
	public String country = null, comment = null;
	  
	public RankList data;
	  
	/**
	 * Replaced, together with port, only when the intent carries an IP extra; in that case a
	 * missing PORT extra gives 5060 rather than 8081.
	 */
	public String host = "rank-server.example"; 
	public int port = 8081;
	
	public SocketClient client;
	
	public Spinner rankTypeSpinner;
	public Spinner tidSpinner;
	public TidList tidList;
	/**
	 * Tournament names taken from the second comma field of each TIDS entry, in the same order as
	 * tidList.ids, so one spinner position indexes both.
	 */
	public ArrayList<String> tidNames = new ArrayList<String>();
	
	public Menu menu;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RankActivity.instance = this;
		intent = getIntent();
		mode = intent.getIntExtra("TYPE", 0);

		gameId = intent.getStringExtra("GID");
		if(gameId == null)
			gameId = "savebird";
		
		version = intent.getStringExtra("VER");
		if(version == null)
			version = "1.0.0";
		
		divisionId = intent.getIntExtra(DIVISION_ID, 0);
		tournamentId = intent.getIntExtra(TOURNAMENT_ID, 0);
		// -1 means no selected user; it becomes data.selectedId and is returned by
		// finishWithResult.
		userId = intent.getIntExtra(USER_ID, -1);
		if(intent.hasExtra(BG_ID))
		{
			// BG_ID arrives as a string and is parsed here, so a non-numeric value throws
			// NumberFormatException; 0 keeps the layout's own background.
			backgroundId = Integer.parseInt(intent.getStringExtra(BG_ID));
		}
		else
		{
			backgroundId = 0;
		}
		
		if(intent.hasExtra("IP"))
		{
			host = intent.getStringExtra("IP");
			port = intent.getIntExtra("PORT", 5060);
		}
		
		if(intent.hasExtra("ORT"))
		{
			setRequestedOrientation(intent.getIntExtra("ORT", 0));
		}
		
		// position extras are read but not used
		intent.getIntExtra("X", -999);
		intent.getIntExtra("Y", -999);
		
		int score = intent.getIntExtra("SCORE", 0);
		int level = intent.getIntExtra("LV", 0);
		
		comment = intent.getStringExtra(CMT);
		if(comment == null)
			comment = "LV " + level;
		
		//country
		country = getResources().getConfiguration().locale.getISO3Country();
		
		inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParam_main = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rlParam_main);
        // The spinner layout becomes the outer content and rootLayout sits inside it; the
        // submission branch later detaches rootLayout and makes it the content view on its own.
        ViewGroup loadingView = (ViewGroup) LayoutInflater.from(this).inflate(Res.getIdentifier("gr_spin", "layout"), null);
        loadingView.addView(rootLayout);
        setContentView(loadingView);
        //net, player, data
        client = new SocketClient(this);
        player = new Player(this);
        data = new RankList();
		
		player.name = intent.getStringExtra(NICK_NAME);
		if(player.name == null) 
			player.name = "";
		data.selectedId = userId;
		
		client.host = host;
		client.port = port;
		client.address = null;
		// client.address starts as null and the resolver runs on its own thread, so onCreate
		// continues without waiting for it.
		new Thread(new AddressResolver(client, host, port)).start();
    
		if(mode == 0)
		{
			// Rank Type및 Tournament List//
			rankTypeSpinner = (Spinner)findViewById(Res.getId("spinner1"));
			ArrayAdapter<CharSequence> rankTypeAdatper = ArrayAdapter.createFromResource(this, Res.getIdentifier("rank_type", "array"), android.R.layout.simple_spinner_item);
			rankTypeAdatper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			rankTypeSpinner.setAdapter(rankTypeAdatper);
			rankTypeSpinner.setOnItemSelectedListener(rankTypeListener);
			// The rank-type spinner position is the division id, so the DIVISION_ID extra picks
			// the first item shown; a selection later reaches rankTypeListener.
			rankTypeSpinner.setSelection(divisionId);
			tidSpinner = (Spinner)findViewById(Res.getId("spinner2"));
			if(intent.hasExtra("TIDS")) // 대회별순위일 때만 대회리스트 출력
			{
				// TIDS is a slash-separated list of id,name pairs; for example "3,Spring/7,Summer"
				// gives the entries "3,Spring" and "7,Summer" and the names Spring and Summer.
				tidList = new TidList(intent.getStringExtra("TIDS").trim());
				for(int i=0;i<(tidList.ids == null ? 0 : tidList.ids.length);i++)
				{
					String[] items = tidList.ids[i].split(",");
					tidNames.add(items[1]);
				}
				ArrayAdapter<String> tidAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tidNames);
				tidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				tidSpinner.setAdapter(tidAdapter);
				tidSpinner.setOnItemSelectedListener(tidSelectListener);
				// Looks for the entry whose id equals tournamentId; with the list above,
				// tournamentId 7 gives index 1, and an id with no match leaves -1.
				int index = -1;
				for(int i=0;i<tidList.ids.length;i++)
				{
					if(Integer.parseInt(tidList.ids[i].split(",")[0]) == tournamentId)
					{
						index = i;
						break;
					}
				}
				tidSpinner.setSelection(index);
			}
			else
			{
				// Without TIDS the tournament spinner is disabled and removed, and the rank-type
				// spinner's layout params are set to full width.
				tidSpinner.setEnabled(false);
				ViewGroup vg = (ViewGroup)tidSpinner.getParent();
				vg.removeView(tidSpinner);
				ViewGroup.LayoutParams tempParam = rankTypeSpinner.getLayoutParams();
				rankTypeSpinner.getLayoutParams();
				tempParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
				
			}
			
			RankActivity.this.setTitle( gameId + " Ranking");
	        View view = inflater.inflate(Res.getIdentifier("gr_ranklist", "layout"), null);
	        rankList = (GRankList) view.findViewById(Res.getId("gr_rank_root"));
	        rankList.activity = RankActivity.this;
	        rankList.rootView = rankList;
	        // Each button found in the list layout is passed to rankList.bindButton.
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_t_st")));
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_t_st1")));
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_t_st2")));
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_t_st3")));
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_t_st4")));
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_rank_bt0")));
	        rankList.bindButton((Button) rankList.findView(Res.getId("gr_rank_bt1")));
	        if(backgroundId != 0)
	        {
	        	rankList.setBackgroundResource(backgroundId);
	        }
	        // rankList holds CALLBACK, whose result code 1 handles the replies in the client's
	        // inbox.
	        rankList.callback = CALLBACK;
	        rankList.items = new ArrayList<>();
	        // listView is looked up only if it has not been set on rankList already.
	        if(rankList.listView == null)
	        {
	        	rankList.listView = (ListView) rankList.findView(Res.getId("gr_rank_list"));
	        }
	        // The adapter shares rankList.items, so changes to that list show up through
	        // setNotifyOnChange.
	        RankAdapter rankAdapter = rankList.adapter = new RankAdapter(RankActivity.this, Res.getIdentifier("gr_rankitem", "layout"), rankList.items, RankActivity.this);
	        rankList.listView.setAdapter(rankAdapter);
	        rankList.listView.setOnItemClickListener(rankList.itemClickListener);
	        rankList.adapter.setNotifyOnChange(true);
	        // loadedCount restarts at 0 to match the new, empty items list.
	        rankList.loadedCount = 0;
	        TextView myRankView = (TextView) rankList.findView(Res.getId("gr_rank_myrank"));
	        // A negative myRank means there is no rank to show; a rank of 0 or more also makes the
	        // label clickable through rankList.buttonListener.
	        if(data.myRank >= 0)
	        {
	        	myRankView.setText("Your Ranking is " + data.myRank);
	        	myRankView.setOnClickListener(rankList.buttonListener);
	        }
	        else
	        {
	        	myRankView.setText("No Ranking Data");
	        }
	        rootLayout.addView(rankList);
		}
		else
		{
			// The form replaces the loading layout: rootLayout is taken out of it and becomes the
			// whole content view.
			loadingView.removeView(rootLayout);
			setContentView(rootLayout);
			View view = inflater.inflate(Res.getIdentifier("gr_rankview", "layout"), null);
			GRankView appdLayout = (GRankView) view.findViewById(Res.getId("gr_appd_root"));
			appdLayout.activity = RankActivity.this;
			appdLayout.selfView = appdLayout;
			((Button) appdLayout.selfView.findViewById(Res.getId("gr_appd_reset"))).setOnClickListener(appdLayout.submitListener);
			((Button) appdLayout.selfView.findViewById(Res.getId("gr_appd_bt2"))).setOnClickListener(appdLayout.submitListener);
			appdLayout.setupEditText((EditText) appdLayout.selfView.findViewById(Res.getId("gr_appd_et")));
			appdLayout.setupEditText((EditText) appdLayout.selfView.findViewById(Res.getId("gr_appd_etcoment")));
			if(backgroundId != 0)
			{
				appdLayout.selfView.setBackgroundResource(backgroundId);
			}
			// Marks player with mode 1 and stores the score from the SCORE extra, which is also
			// shown in the score label.
			player.mode = 1;
			appdLayout.callback = CALLBACK;
			appdLayout.rankTypeId = tournamentId;
			player.score = score;
			((TextView) appdLayout.selfView.findViewById(Res.getId("gr_appd_score"))).setText(getString(Res.getStringId("gr_score")) + " " + score);
			// An empty nickname, including one from a missing NICK extra, shows as no_name in the
			// name field.
			if(player.name.equals(""))
			{
				appdLayout.nameInput.setText("no_name");
			}
			else
			{
				appdLayout.nameInput.setText(player.name);
			}
			// The comment is the CMT extra or, without it, "LV " plus the LV extra, for example
			// "LV 5"; the field is disabled so it cannot be edited.
			appdLayout.commentInput.setText(comment);
			appdLayout.commentInput.setEnabled(false);
			rootLayout.addView(appdLayout);
		}
		 
	}
	
	@Override
	public final Dialog onCreateDialog(int id)
	{
	    // Any id other than SHOW_ALERT_DIALOG returns a dialog built from a bare builder, with no
	    // title, message or button.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch(id)
	    {
	        case SHOW_ALERT_DIALOG :
	            builder.setTitle(dialogTitle).setMessage(dialogMessage);
	            builder.setPositiveButton("OK", new DismissClickListener());
	            break;
	    }
	    return builder.create();
	}
	
	public final void showMessage(RankActivity activity, String message)
	{
		// runOnUiThread posts the toast to the UI thread, so this can be called from another
		// thread.
		runOnUiThread(new ToastTask(activity, message));
	}
	
	public final AdapterView.OnItemSelectedListener rankTypeListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			// While a request is pending, the spinner is moved back to the current divisionId, so
			// the new choice is undone rather than queued.
			if(rankList.requesting)
			{
				rankTypeSpinner.setSelection(divisionId);
				return;
			}
			// The item position itself becomes divisionId, in the order of the rank_type array.
			divisionId = position;
			if(!rankList.requesting)
			{
				rankList.reload();
				rankList.requestRank();
				// requesting is left true, so later selections are undone until it becomes false
				// again.
				rankList.requesting = true;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	public final AdapterView.OnItemSelectedListener tidSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			if(rankList.requesting)
			{
				// Puts the spinner back on the tournament in use, with the same id lookup as
				// onCreate.
				int index = -1;
				for(int i=0;i<tidList.ids.length;i++)
				{
					if(Integer.parseInt(tidList.ids[i].split(",")[0]) == tournamentId)
					{
						index = i;
						break;
					}
				}
				tidSpinner.setSelection(index);
				return;
			}
			// The first comma field of the chosen entry is the tournament id; for example position
			// 0 of "3,Spring/7,Summer" gives 3.
			tournamentId = Integer.parseInt(tidList.ids[position].split(",")[0]);
			if(!rankList.requesting)
			{
				rankList.reload();
				rankList.requestRank();
				rankList.requesting = true;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	public final ResultListener CALLBACK = new ResultListener()
	{
		@Override
		public void onResult(int i)
		{
			// Only result code 1 is handled; any other code does nothing.
			switch(i)
			{
				case 1:    //request rank complete
				{
					int i2 = 0;
					// Scans the inbox by index; after each removal i2 is stepped back, so the i2++
					// below lands on the message that moved into the same slot.
					while(i2 < client.inbox.size())
					{
						Message message = client.inbox.get(i2);
						if(message != null)
						{
							if(message.command.equals("RRG"))
							{
								client.inbox.remove(i2);
								i2--;
								// MAX gives the number of score entries in the message; each pass
								// of the loop below reads one SC and removes one NM and one NT.
								int resultCount = message.removeInt("MAX");
								data.secondList.clear();
								data.secondList = null;
								// The list is rebuilt with 11 placeholder entries of score -1
								// before the received scores are added.
								data.secondList = new ArrayList<>(11);
								for(int i3 = 0; i3 < 11; i3++)
								{
									data.secondList.add(new RankList.ScoreEntry(-1));
								}
								for(int i3 = 0; i3 < resultCount; i3++)
								{
									int score = message.removeInt("SC");
									// the NM and NT values are read but not kept
									message.remove("NM");
									message.remove("NT");
									// Scores are capped, so 12000000 is stored as 9999999.
									if(score > 9999999)
									{
										score = 9999999;
									}
									data.secondList.add(new RankList.ScoreEntry(score));
									// The list is sorted with RankList.ScoreComparator after each
									// insert, so the trim below works on sorted order.
									Collections.sort(data.secondList, new RankList.ScoreComparator());
									// keep at most 20 entries
									if(data.secondList.size() > 20)
									{
										for(int i4 = 20; i4 < data.secondList.size(); i4++)
										{
											data.secondList.remove(i4);
										}
									}
								}
							}
							else if(message.command.equals("XUX"))
							{
								// XUX messages are removed unread, and NOT, ADG and ERR below are
								// handled the same way; a message with any other command stays in
								// the inbox.
								client.inbox.remove(i2);
								i2--;
							}
							else if(message.command.equals("NOT"))
							{
								client.inbox.remove(i2);
								i2--;
							}
							else if(message.command.equals("ADG"))
							{
								client.inbox.remove(i2);
								i2--;
							}
							else if(message.command.equals("ERR"))
							{
								client.inbox.remove(i2);
								i2--;
							}
							// disconnect is called after each non-null message, whatever its
							// command.
							client.disconnect();
						}
						i2++;
					}
				}
				break;
			}  
		}
	};
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(Res.getIdentifier("activity_rank", "menu"), menu);
		this.menu = menu;
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// The client is disconnected first, then the output stream, input stream and socket are
		// closed in that order; an IOException from any close is logged and skips the closes after
		// it.
		client.disconnect();
		client.game = null;
		try
		{
			if(client.socket != null)
			{
				OutputStream output = client.output;
				if(output != null)
				{
					output.close();
				}
				InputStream input = client.input;
				if(input != null)
				{
					input.close();
				}
				client.socket.close();
				client.socket = null;
			}
		}
		catch(IOException e)
		{
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
		}
		// The client's buffers, queues and thread references are dropped here, so inbox and outbox
		// are null after onDestroy and CALLBACK must not run after it.
		client.receiveBuffer.data = null;
		client.sendBuffer.data = null;
		client.readBuffer = null;
		client.outbox.clear();
		client.outbox = null;
		client.inbox.clear();
		client.inbox = null;
		client.thread = null;
		client.listener = null;
		tidNames.clear();
		tidNames = null;
		rankTypeSpinner = null;
		tidSpinner = null;
		Log.d("this", "finish");
	}
	
	public final void finishWithResult()
	{
		// Writes into the launching intent itself and returns it with RESULT_OK, so the caller
		// gets back the extras it sent plus the current nickname, selected user id and tournament
		// id.
		Intent i = getIntent();
		i.putExtra(RankActivity.NICK_NAME, player.name);
		i.putExtra(RankActivity.USER_ID, data.selectedId);
		i.putExtra(RankActivity.TOURNAMENT_ID, tournamentId);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Holds the TIDS entries in the form id,name; the name loop and both id lookups in this class
	 * split each entry on the comma.
	 */
	public final class TidList
	{
		public final String[] ids;
		
		public TidList(String str)
		{
			ids = str.split("/");
		}
	}
}
