/*
 * Score submission form with a name field and a comment field; the name is stripped of =, &, $ and
 * ? and cut to ten characters. The submit button sends CID, either with the known user id or
 * without one. The CID reply triggers an RRS message carrying the name, comment, country, score
 * and rankTypeId. The RRS reply stores the new rank and calls code 4, which saves the player's
 * name, hides the keyboard, reports 0 to callback and finishes the activity. Both buttons do
 * nothing once player.attempts has dropped below 1.
 */
package com.gh.jranking;

import res.ResourceLookup;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import callbacks.ResultListener;

import rank.net.Message;

public class GRankView extends JRelativeLayout
{
	public EditText nameInput;
	public EditText commentInput;
	
	public int nameLength = 0;
	/**
	 * Text beyond index maxNameLength is deleted, so at most 10 characters remain; pasting 14
	 * characters keeps the first 10.
	 */
	public final int maxNameLength = 10;
	/**
	 * Sent as TID with the score.
	 */
	public int rankTypeId;

	public ResultListener callback;
	
	public GRankView selfView;
	public RankActivity activity;
	
	/**
	 * Applies the IME settings to any EditText, then recognises the two form fields by resource id
	 * and stores each one; only the name field gets the filtering watcher.
	 */
	public final void setupEditText(EditText editText) {
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// ORs the Done action into the flag just set, so both the no-extract flag and Done apply.
		editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		if (editText.getId() == ResourceLookup.id("gr_appd_et")) {
			nameInput = editText;
			editText.addTextChangedListener(nameWatcher);
		} else if (editText.getId() == ResourceLookup.id("gr_appd_etcoment")) {
			commentInput = editText;
		}
	}
	
	public TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
		
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			// The pattern is a union of single characters, so every =, &, $ and ? is removed; for
			// example "a=b?c" becomes "abc". setText is called only when the text changes, because
			// setText fires this watcher again.
			str = str.replaceAll("[[=][&][$][?]]", "");
			if (!nameInput.getText().toString().equals(str.toString())) {
				Log.e(nameInput.getText().toString(), str.toString());
				nameInput.setText(str);
			}
        }
		
        @Override
        public void afterTextChanged(Editable s) {
			// For example, 12 characters give nameLength 12, so delete(10, 12) keeps the first 10.
			nameLength = s.toString().length();

			if (nameLength >= maxNameLength) {
				s.delete(maxNameLength, nameLength);
				nameLength = maxNameLength - 1;
			}
		}
	};

	public View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
        	// Sending a submission sets attempts to 0, so after that both buttons are ignored.
        	if (activity.player.attempts < 1) {
				return;
        	}
        	
			if (v.getId() == ResourceLookup.id("gr_appd_reset")) {
				activity.finish();
			} else if (v.getId() == ResourceLookup.id("gr_appd_bt2")) {
				
				// An empty name is sent as NoName.
				if (nameInput.getText().toString().equals(""))
					nameInput.setText("NoName");
				
				if(activity.client.connect()==false)
				{
					activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_sever")));
				}
				else
				{
					Message msg = new Message();
					
					// Both branches send CID; when no id is known yet (selectedId negative), the
					// request has no UID.
					if (activity.data.selectedId < 0)
					{
						msg.setCommand("CID");
						msg.put("GID", activity.gameId);
						msg.put("VER", activity.version);
						activity.client.send(msg, requestCallback);
						msg.clear();
					}
					else
					{
						msg.setCommand("CID");
						msg.put("UID", ("" + activity.data.selectedId));
						msg.put("GID", activity.gameId);
						msg.put("VER", activity.version);
						activity.client.send(msg, requestCallback);
						msg.clear();
					}
					msg.pairs = null;
					msg.body = null;
					
					activity.player.attempts = 0;
				}
			}
		}
	};

	/**
	 * Code 1 handles one reply, 3 saves the name and hides the keyboard, and 4 does the same, then
	 * reports 0 to callback and finishes the activity.
	 */
	public ResultListener requestCallback = new ResultListener()
	{
		@Override
		public final void onResult(int command)
		{
			switch(command)
			{
				case 0:
				{
					break;
				}
					
				case 1:
				{
					// Only the head of the inbox is handled on each call; a reply of any other
					// command is appended back at the end.
					Message msg = activity.client.inbox.get(0);
					activity.client.inbox.remove(msg);
					
					if (msg.command.equals("CID"))
					{
						// A negative id stops the flow with a message; otherwise the score is
						// submitted as RRS.
						activity.data.selectedId = msg.getInt("UID");
						
						if (nameInput.getText().toString().equals(""))
							nameInput.setText("NoName");
						
						if(activity.client.connect()==false)
						{
							activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_sever")));
						}
						else if (activity.data.selectedId < 0)
						{
				        	activity.showMessage(activity, "Not found User ID");
						}
						else
						{
							Message ms = new Message();
							ms.clear();
							ms.setCommand("RRS");
							ms.putInt("UID", activity.data.selectedId);
							ms.put("GID", activity.gameId);
							ms.put("NAME", nameInput.getText().toString());
							ms.put("CMT", commentInput.getText().toString());
							ms.put("NATION", activity.country);
							ms.putInt("SCORE", activity.player.score);
							ms.putInt("TID", rankTypeId);
							ms.put("VER", activity.version);
							if (activity.client.send(ms, requestCallback) == false)
							{
								activity.showMessage(activity, activity.getString(ResourceLookup.stringId("gr_info_sever")));
								activity.client.disconnect();
							}
							ms.clear();
						}
					}
					else if (msg.command.equals("RRS"))
					{
						// NRK, the rank that the new score earned, becomes myRank, which GRankList
						// uses for its jump to the player.
						activity.data.myRank = msg.getInt("NRK");
						
						// Code 4 finishes the activity before the client is disconnected.
						requestCallback.onResult(4);
						activity.client.disconnect();
					}
					else if (msg.command.equals("RRG"))
					{	
					}
					else
					{
						activity.client.inbox.add(msg);
					}
					break;
				}
					
				case 3:
				{
					if (nameInput.getText().toString().equals(""))
						nameInput.setText("NoName");
					
					// The saved name is the filtered text, or NoName when the field was empty.
					activity.player.name = nameInput.getText().toString();
					
					if (nameInput != null)
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
					break;
				}
					
				case 4:
				{
					if (nameInput.getText().toString().equals(""))
						nameInput.setText("NoName");

					activity.player.name = nameInput.getText().toString();
					
					if (nameInput != null)
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
					// callback must be set before the RRS reply arrives, because it is called
					// without a null check.
					callback.onResult(0);
					activity.finishWithResult();
					break;
				}
			}
		}
	};
	
	public GRankView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The listener is built but never attached to an animation
		new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Setting lifecycleState to -1 stops this teardown from running twice.
				if (lifecycleState >= 0) {
					lifecycleState = -1;

					callback = null;
					removeAllViews();
					
					submitListener = null;
					
					nameWatcher = null;
					requestCallback = null;
					
					nameInput = null;
					commentInput = null;
					
					if ((activity.client != null) && (activity.client.connected)) {
						activity.client.disconnect();
					}
					
					try {
						ViewGroup parent = (ViewGroup)getParent();
						if (parent != null) {
							parent.removeView(GRankView.this);
						}
					} catch (Exception ex) {
						Log.e("del", "" + ex);
					}
				}
			}
		};
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	public final void onDraw(Canvas g)
	{
		super.onDraw(g);
	}
	
	@Override
	public final void draw(Canvas canvas)
	{
		super.draw(canvas);
	}

	
	
	@Override
	public final void finalize() throws Throwable {
		super.finalize();
	}
}
