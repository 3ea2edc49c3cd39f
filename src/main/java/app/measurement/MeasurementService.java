/*
 * Defines the calls that tasks make on the executor thread: an error report, one call per activity
 * lifecycle step, state and bundle queries, event logging, consent, user properties and a data
 * reset. Activities and arbitrary values travel wrapped in RemoteObject. Every call may throw
 * RemoteException, which the calling task's execute passes on. Calls that return data do so only
 * through their BundleFuture argument, and a caller reads it by waiting with a time limit.
 */
package app.measurement;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import app.remote.RemoteObject;

/*
The measurement service every task calls. The calls that take a BundleFuture answer through it.
*/

public interface MeasurementService
    {
    void logErrorEvent(String message,RemoteObject<Object> data,RemoteObject<Object> extra1,RemoteObject<Object> extra2) throws RemoteException;

    /**
     * The lifecycle calls pass the wrapped activity and the time stamp its task took; only
     * creation also passes the saved state bundle, which is null for an activity that has no saved
     * state.
     */
    void onActivityCreated(RemoteObject<Activity> activity,Bundle savedState,long elapsedTime) throws RemoteException;
    void onActivityStarted(RemoteObject<Activity> activity,long elapsedTime) throws RemoteException;
    void onActivityResumed(RemoteObject<Activity> activity,long elapsedTime) throws RemoteException;
    void onActivityPaused(RemoteObject<Activity> activity,long elapsedTime) throws RemoteException;
    void onActivityStopped(RemoteObject<Activity> activity,long elapsedTime) throws RemoteException;
    void onActivityDestroyed(RemoteObject<Activity> activity,long elapsedTime) throws RemoteException;
    /**
     * Unlike the other lifecycle calls, saving state answers with a bundle through the future
     * instead of returning nothing.
     */
    void saveActivityState(RemoteObject<Activity> activity,BundleFuture result,long elapsedTime) throws RemoteException;

    /**
     * The three bundle getters take only the future; the service answers by setting a bundle, or
     * null, on it.
     */
    void getStartedActivityBundle(BundleFuture result) throws RemoteException;
    void getPausedActivityBundle(BundleFuture result) throws RemoteException;
    void getActivityBundle(BundleFuture result) throws RemoteException;

    void logEvent(String name,String origin,Bundle params,boolean isEnabled,boolean isNewSession,long time) throws RemoteException;
    void registerEventListener(String name,BundleFuture result) throws RemoteException;
    void setConsent(Bundle consent,BundleFuture result,long time) throws RemoteException;
    void getUserProperties(String key,String origin,boolean persist,BundleFuture result) throws RemoteException;
    void setUserAttribute(String key,String origin,RemoteObject<Object> value,boolean persist,long time) throws RemoteException;
    void resetAnalyticsData(String name,long elapsedTime) throws RemoteException;
    }
