package com.talnefen.popuprate;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.talnefen.popuprate.Libs.Adlaba;
import com.talnefen.popuprate.dialogParameters.ContextSingleton;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Keeps the run count and first-run time in prefs and decides when to start the rating flow.
 */
public class PopUpRateChecker {


    SharedPreferences sharedPref;
    private Application app;
    private WeakReference<Context> context;
    private WeakReference<FragmentManager> fragmentManager;
    private PopUpDialogsParams popUpDialogsParams;
    private static PopUpRateChecker instance = null;

    /**
     * Only the first call builds the instance. Later calls ignore their app, hand the cached object
     * their own activity, and return it. The activity is held weakly, so a destroyed one is not
     * kept. The context must be an Activity, and checkFinish also needs it to be an
     * AppCompatActivity.
     */
    public static PopUpRateChecker getInstance(Context context, Application app){

        if(instance == null){
            instance = new PopUpRateChecker(context, ((Activity)context).getFragmentManager());
            instance.sharedPref = context.getSharedPreferences(context.getPackageName() +  "PopUpRate", Context.MODE_PRIVATE);
            Adlaba.init(app);
            instance.app = app;
            ContextSingleton.getInstance(context);
        } else {
            instance.fragmentManager = new WeakReference<>(((Activity)context).getFragmentManager());
            instance.context = new WeakReference<>(context);
        }
        return instance;

    }

    private PopUpRateChecker(Context tmpContext, FragmentManager tmpFragmentManager){
        fragmentManager = new WeakReference<>(tmpFragmentManager);
        context = new WeakReference<>(tmpContext);
    }

    public void setPopUpDialogsParams(PopUpDialogsParams params){
        popUpDialogsParams = params;
    }

    public void check(){

        SharedPreferences.Editor editor = sharedPref.edit();

        // Once this flag is true, check() does nothing.
        if(sharedPref.getBoolean("popUpDialogDone", false))
            return;



        // A value of 0 means no first-run time has been stored yet.
        if(sharedPref.getLong("FirstRunDate", 0) == 0){

            editor.putLong("FirstRunDate", new Date().getTime());
            editor.apply();
        }
        int runsCount = sharedPref.getInt("RunsCount", 0);

        // apply() updates the in-memory value at once, so this reads the time just stored.
        // 432000000 ms = 5 × 24 × 3600 × 1000, which is five days.
        Long firstRunDate = sharedPref.getLong("FirstRunDate", new Date().getTime());

        // at least two earlier runs and five days since the first one
        if(runsCount >= 2 && new Date().getTime() - firstRunDate >= 432000000){
            // If the activity is finishing, nothing is reset and the next check tries again.
            if(checkFinish()) {
                PopUpDialog popUpDialog = new PopUpDialog(context.get(), app);
                // Without params from the caller, the dialog keeps its default ones.
                if (popUpDialogsParams != null)
                    popUpDialog.setParams(popUpDialogsParams);
                popUpDialog.show();
                // After a prompt, the count and start time begin again, so another prompt needs
                // three more checks and five more days.
                editor.putInt("RunsCount", 0);
                editor.putLong("FirstRunDate", new Date().getTime());

                editor.apply();
            }
        }
        else{
            runsCount++;

            editor.putInt("RunsCount", runsCount);
            editor.apply();
        }
    }

    private boolean checkFinish(){
        // An activity that is no longer held is gone, like a destroyed one.
        if (context.get() == null)
            return false;
        // isDestroyed() exists only from API 17.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return !((AppCompatActivity) context.get()).isFinishing() && !((AppCompatActivity) context.get()).isDestroyed();
        else
            return !((AppCompatActivity) context.get()).isFinishing();
    }
}
