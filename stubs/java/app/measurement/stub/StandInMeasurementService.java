package app.measurement.stub;

import android.app.Activity;
import android.os.Bundle;

import app.measurement.BundleFuture;
import app.measurement.MeasurementService;
import app.remote.RemoteObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
Stand-in for the analytics (measurement) service, which can't be had here. It keeps what it is told:
the activity lifecycle it hears (in calls), the events, the user attributes and the consent, and it
answers the calls that fill a BundleFuture from what it kept.
*/

public final class StandInMeasurementService implements MeasurementService
    {
    public static final String SCREEN_SERVICE="com.google.app_measurement.screen_service";

    /* "created GMSActivityF", "event level_up", "error <message>", ... in the order heard */
    public final List<String> calls=Collections.synchronizedList(new ArrayList<String>());
    public final List<Bundle> events=new ArrayList<Bundle>();
    public final Bundle attributes=new Bundle();
    public final Bundle consent=new Bundle();
    public final Map<String,Bundle> lastActivity=new HashMap<String,Bundle>();
    public final Map<String,BundleFuture> listeners=new HashMap<String,BundleFuture>();

    private void heard(String what,RemoteObject<Activity> activity,long elapsedTime)
        {
        String name=activity.object==null? null:activity.object.getClass().getSimpleName();
        Bundle bundle=new Bundle();
        bundle.putString("name",name);
        bundle.putLong("time",elapsedTime);
        this.lastActivity.put(what,bundle);
        this.calls.add(what+" "+name);
        }

    @Override
    public void logErrorEvent(String message,RemoteObject<Object> data,RemoteObject<Object> extra1,RemoteObject<Object> extra2)
        {
        this.calls.add("error "+message+": "+data.object);
        }

    @Override
    public void onActivityCreated(RemoteObject<Activity> activity,Bundle savedState,long elapsedTime)
        {
        this.heard("created",activity,elapsedTime);
        }

    @Override
    public void onActivityStarted(RemoteObject<Activity> activity,long elapsedTime)
        {
        this.heard("started",activity,elapsedTime);
        }

    @Override
    public void onActivityResumed(RemoteObject<Activity> activity,long elapsedTime)
        {
        this.heard("resumed",activity,elapsedTime);
        }

    @Override
    public void onActivityPaused(RemoteObject<Activity> activity,long elapsedTime)
        {
        this.heard("paused",activity,elapsedTime);
        }

    @Override
    public void onActivityStopped(RemoteObject<Activity> activity,long elapsedTime)
        {
        this.heard("stopped",activity,elapsedTime);
        }

    @Override
    public void onActivityDestroyed(RemoteObject<Activity> activity,long elapsedTime)
        {
        this.heard("destroyed",activity,elapsedTime);
        }

    /**
     * Answers with the screen service entry, which comes back to onActivityCreated on re-creation.
     */
    @Override
    public void saveActivityState(RemoteObject<Activity> activity,BundleFuture result,long elapsedTime)
        {
        this.heard("saved",activity,elapsedTime);
        Bundle state=new Bundle();
        state.putBundle(SCREEN_SERVICE,this.lastActivity.get("saved"));
        result.setResult(state);
        }

    @Override
    public void getStartedActivityBundle(BundleFuture result)
        {
        result.setResult(this.lastActivity.get("started"));
        }

    @Override
    public void getPausedActivityBundle(BundleFuture result)
        {
        result.setResult(this.lastActivity.get("paused"));
        }

    @Override
    public void getActivityBundle(BundleFuture result)
        {
        result.setResult(this.lastActivity.get("destroyed"));
        }

    /**
     * Keeps the event (its params plus name, origin and time) and hands it to a listener that
     * waits for its name.
     */
    @Override
    public void logEvent(String name,String origin,Bundle params,boolean isEnabled,boolean isNewSession,long time)
        {
        Bundle event=new Bundle(params);
        event.putString("name",name);
        event.putString("origin",origin);
        event.putLong("time",time);
        this.events.add(event);
        this.calls.add("event "+name);
        BundleFuture listener=this.listeners.remove(name);
        if(listener!=null) listener.setResult(event);
        }

    @Override
    public void registerEventListener(String name,BundleFuture result)
        {
        this.listeners.put(name,result);
        }

    @Override
    public void setConsent(Bundle consent,BundleFuture result,long time)
        {
        this.consent.putAll(consent);
        result.setResult(new Bundle(this.consent));
        }

    /**
     * Answers with the attribute under key, or with all of them when key is null.
     */
    @Override
    public void getUserProperties(String key,String origin,boolean persist,BundleFuture result)
        {
        Bundle answer=new Bundle(this.attributes);
        if(key!=null) answer.keySet().retainAll(Collections.singleton(key));
        result.setResult(answer);
        }

    /**
     * A null value removes the attribute; numbers are kept as long or double, the rest as text.
     */
    @Override
    public void setUserAttribute(String key,String origin,RemoteObject<Object> value,boolean persist,long time)
        {
        Object object=value.object;
        if(object==null) this.attributes.remove(key);
        else if(object instanceof Long||object instanceof Integer) this.attributes.putLong(key,((Number)object).longValue());
        else if(object instanceof Number) this.attributes.putDouble(key,((Number)object).doubleValue());
        else this.attributes.putString(key,object.toString());
        }

    @Override
    public void resetAnalyticsData(String name,long elapsedTime)
        {
        this.events.clear();
        this.attributes.clear();
        this.calls.add("reset "+name);
        }
    }
