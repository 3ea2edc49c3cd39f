/*
 * Abstract ActivityGroup base whose only addition is a check for network connectivity.
 */
package com.gh.jranking;

import android.app.ActivityGroup;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class JMainGame extends ActivityGroup
{
	/**
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * connected; any missing piece gives false.
	 */
	public final boolean isNetworkConnected()
	{
		ConnectivityManager mgr = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
		if (mgr == null)
			return false;

		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info == null)
			return false;

		return info.isConnected();
	}
}
