/*
 * Shows the first question of the rating flow, whether the user likes the app, styled from a
 * PopUpDialogsParams. The PopUpDialog sets popUp and params, then adds this fragment through
 * showAllowingStateLoss. A like leads on to the rate dialog, a dislike to the corrections dialog,
 * and each choice is reported as an event first. After a click the choice is stored in the
 * PopUpDialog, this dialog is dismissed and popUp.show() opens the next one.
 */
package com.talnefen.popuprate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnefen.popuprate.Libs.Adlaba;

public class LikeNotDialog extends DialogFragment implements View.OnClickListener {
	PopUpDialog popUp;
	/**
	 * Default params, kept unless setParams is called before the dialog is created.
	 */
	PopUpDialogsParams params = new PopUpDialogsParams();



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.like_not_layout, null);
		adb.setView(view);
		Button likeButton = view.findViewById(R.id.likeButton);

		if(params.getButtonsShape() == PopUpDialogsParams.RECT){
			likeButton.setBackground(getResources().getDrawable(R.drawable.rect_button));
		}
		else{
			likeButton.setBackground(getResources().getDrawable(R.drawable.rounded_button));
		}
		// SRC_ATOP tints only the drawable's opaque pixels, so the chosen shape stays visible in
		// the params colour.
		likeButton.getBackground().setColorFilter(params.getButtonsColor(), PorterDuff.Mode.SRC_ATOP);
		likeButton.setTextColor(params.getButtonTextColor());
		likeButton.setOnClickListener(this);
		likeButton.setText(params.getLikeNotPositive());
		((TextView)view.findViewById(R.id.rateAppTextTitle)).setText(params.getLikeNotTitle());
		((TextView)view.findViewById(R.id.doYouLikeOurAppText)).setText(params.getLikeNotDescription());
		TextView disLikeButton = view.findViewById(R.id.dislikeButton);
		disLikeButton.setText(params.getLikeNotNegative());
		disLikeButton.setOnClickListener(this);
		return adb.create();
	}

	public void setParams(PopUpDialogsParams tmpParams){
		params=tmpParams;
	}
	public void setPopUp(PopUpDialog tmpPopUp){
		popUp=tmpPopUp;
	}
	public void onClick(View v) {
		// library resource ids are not constants, so no switch here
		int id = v.getId();
		// Each branch sends its event, then sets the next ID; an ID set here decides which dialog
		// popUp.show() builds below.
		if (id == R.id.likeButton) {
                if(Adlaba.sAdverlaba != null) {
                    Adlaba.sAdverlaba.sendEvent("LIKE_BOTTON");
                }
				popUp.setCurrentID(PopUpDialog.RateDialogID);
		} else if (id == R.id.dislikeButton) {
                if(Adlaba.sAdverlaba != null) {
                    Adlaba.sAdverlaba.sendEvent("DISLIKE_BOTTON");
                }
				popUp.setCurrentID(PopUpDialog.CorrectionsDialogID);
		}
		dismiss();
		popUp.show();
	}

	/**
	 * Commits with commitAllowingStateLoss, so adding the dialog after the activity has saved its
	 * state does not throw IllegalStateException as DialogFragment.show would; the fragment may
	 * then be missing if that state is restored.
	 */
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
