/*
 * Keeps activities in a map keyed by the integer that addActivity returns, so a caller can later
 * drop one by that key or finish every registered activity at once.
 */
package com.sybetia.byapps;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class ActivityRegistry {
    String tag = "*>FunActivityList";
    HashMap<Integer, Activity> activities = new HashMap<>();

    public ActivityRegistry(){

    }

    public int addActivity(Activity activity){
        int activityNo = ByappsUtils.getTimeStampInt();
        Log.d(tag, "no:"+activityNo);
        activities.put(activityNo, activity);
        return activityNo;
    }

    public void removeActivity(int no){
        if (activities.containsKey(no)) {
            activities.remove(no);
        }
    }

    public void finishAll(){
        if(activities.size() > 0){
            // Finishing leaves the entries in the map; only removeActivity takes one out.
            for(final int no: activities.keySet()){
                activities.get(no).finish();
            }
        }
    }
}
