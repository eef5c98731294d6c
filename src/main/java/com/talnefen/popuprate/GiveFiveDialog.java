/*
 * Shows a dialog that asks the user to give five, styled from a PopUpDialogsParams, and passes the
 * answer back to the PopUpDialog that opened it. The PopUpDialog sets popUp and params before
 * showing it, and onCreateDialog then fills the buttons and texts from those params. A click
 * stores the next step's ID in the PopUpDialog, dismisses this dialog and calls popUp.show(),
 * which opens the next dialog.
 */
package com.talnefen.popuprate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnefen.popuprate.Libs.Adlaba;

public class GiveFiveDialog extends DialogFragment implements View.OnClickListener {
	PopUpDialog popUp;
	/**
	 * Default params, used unless setParams replaces them before onCreateDialog runs.
	 */
	PopUpDialogsParams params = new PopUpDialogsParams();
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.give_us_5_layout, null);
		Button mark = view.findViewById(R.id.markButton);

		if(params.getButtonsShape() == PopUpDialogsParams.RECT){
			mark.setBackground(getResources().getDrawable(R.drawable.rect_button));
		}
		else{
			mark.setBackground(getResources().getDrawable(R.drawable.rounded_button));
		}
		// SRC_ATOP paints the colour only over the drawable's opaque pixels, so the button keeps
		// its rect or rounded shape and takes the params colour.
		mark.getBackground().setColorFilter(params.getButtonsColor(), PorterDuff.Mode.SRC_ATOP);
		mark.setTextColor(params.getButtonTextColor());
		mark.setText(params.getGiveAsFivePositive());

		mark.setOnClickListener(this);

		view.findViewById(R.id.refuseButton).setOnClickListener(this);
		((TextView) view.findViewById(R.id.refuseButton)).setText(params.getGiveAsFiveNegative());
		((TextView)view.findViewById(R.id.thanksTitle)).setText(params.getGiveAsFiveTitle());
		((TextView)view.findViewById(R.id.giveUsFiveText)).setText(params.getGiveAsFiveDescription());
		adb.setView(view);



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
		// Agreeing moves the flow to the send-review step and reports an event; refusing moves it
		// to the corrections step.
		if (id == R.id.markButton) {
			popUp.setCurrentID(PopUpDialog.SendReviewDialogID);
                if(Adlaba.sAdverlaba != null) {
                    Adlaba.sAdverlaba.sendEvent("AGREED_TO_PUT_5");
                }
		} else if (id == R.id.refuseButton) {
			popUp.setCurrentID(PopUpDialog.CorrectionsDialogID);
		}
		// The dialog is dismissed before the next one is shown, and popUp must already be set or
		// these calls throw a NullPointerException.
		dismiss();
		popUp.show();
	}
}
