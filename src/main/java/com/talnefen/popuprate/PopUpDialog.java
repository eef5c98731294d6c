/*
 * Drives the rating flow: it keeps the ID of the dialog to show, and show() builds the matching
 * DialogFragment, links it back to this object and hands it the shared PopUpDialogsParams. Each
 * dialog's click handler sets the next ID and calls show() again, so every step runs through this
 * one instance. currentID starts at LikeNotDialogID, so the first show opens the like-or-not
 * dialog. setDone records in shared preferences that the flow has ended.
 */
package com.talnefen.popuprate;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.talnefen.popuprate.Libs.Adlaba;
import com.talnefen.popuprate.dialogParameters.ContextSingleton;

public class PopUpDialog {

	FragmentManager fragmentManager;
	PopUpDialogsParams popUpDialogsParams = new PopUpDialogsParams();
	private int currentID = 0;

	private Context context;

	public Context getContext(){
		return context;
	}

	/**
	 * The context is cast to AppCompatActivity to get its support FragmentManager, so any other
	 * context throws ClassCastException; this constructor also starts Adlaba and passes the
	 * context to ContextSingleton.
	 */
	public PopUpDialog(Context tmpContext, Application app){
        Adlaba.init(app);
		fragmentManager = ((AppCompatActivity)tmpContext).getSupportFragmentManager();
		context = tmpContext;
        ContextSingleton.getInstance(tmpContext);
	}

    /**
     * Takes the params up front; unlike the other constructor it does not call
     * ContextSingleton.getInstance.
     */
    public PopUpDialog(Context tmpContext, PopUpDialogsParams params, Application app){
        Adlaba.init(app);
        fragmentManager = ((AppCompatActivity)tmpContext).getSupportFragmentManager();
        popUpDialogsParams = params;
        context = tmpContext;
    }

    /**
     * Values for currentID that show() switches on; any other value shows nothing.
     */
    public static final int LikeNotDialogID = 0;
    public static final int GiveFiveDialogID = 1;
	public static final int RateDialogID = 2;
	public static final int SendReviewDialogID = 3;
    public static final int CorrectionsDialogID = 4;

	public int getCurrentID() {
		return currentID;
	}

	public void setCurrentID(int currentID) {
		this.currentID = currentID;
	}

	public void setParams(PopUpDialogsParams tmpParams){
		popUpDialogsParams=tmpParams;
	}

	/**
	 * Called by the steps that end the flow: PopUpRateChecker asks no more after this.
	 */
	public void setDone(){
		// The preference file name and key match the ones PopUpRateChecker reads, so this flag is
		// the one its check() tests before asking again.
		context.getSharedPreferences(context.getPackageName() + "PopUpRate", Context.MODE_PRIVATE)
				.edit().putBoolean("popUpDialogDone", true).apply();
	}


	public void show(){
		switch (currentID){
			case LikeNotDialogID:
				LikeNotDialog likeNotDialog = new LikeNotDialog();
				likeNotDialog.setPopUp(this);
				likeNotDialog.setParams(popUpDialogsParams);

				// Only the first dialog is added with state loss allowed; the other steps use the
				// plain show().
				likeNotDialog.showAllowingStateLoss(fragmentManager, null);
				break;
			case GiveFiveDialogID:
				GiveFiveDialog giveFiveDialog = new GiveFiveDialog();
				giveFiveDialog.setPopUp(this);
				giveFiveDialog.setParams(popUpDialogsParams);
				giveFiveDialog.show(fragmentManager,null);

				break;
			case RateDialogID:
				RateDialog rateDialog = new RateDialog();
				rateDialog.setPopUp(this);
				rateDialog.setParams(popUpDialogsParams);
                rateDialog.show(fragmentManager, null);

                // RATE_DIALOG_SHOWN is reported as soon as the rate dialog is shown, not when the
                // user rates.
                if(Adlaba.sAdverlaba != null) {
                    Adlaba.sAdverlaba.sendEvent("RATE_DIALOG_SHOWN");
                }
				break;
			case SendReviewDialogID:
				SendReviewDialog sendReviewDialog = new SendReviewDialog();
				sendReviewDialog.setPopUp(this);
				sendReviewDialog.setParams(popUpDialogsParams);

				sendReviewDialog.show(fragmentManager, null);
				break;
            case CorrectionsDialogID:
                CorrectionDialog correctionDialog = new CorrectionDialog();
				correctionDialog.setPopUp(this);
				correctionDialog.setParams(popUpDialogsParams);
				correctionDialog.show(fragmentManager, null);
                break;
		}

	}
}
