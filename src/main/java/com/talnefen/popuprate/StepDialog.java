package com.talnefen.popuprate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The common part of the Rate, SendReview and Correction steps: the step's own layout with a
 * title, a description, a shaped and coloured positive button and a plain negative one, built
 * like LikeNotDialog and GiveFiveDialog build theirs.
 */
abstract class StepDialog extends DialogFragment implements View.OnClickListener {
	PopUpDialog popUp;
	PopUpDialogsParams params = new PopUpDialogsParams();
	View view;

	public void setParams(PopUpDialogsParams tmpParams) {
		params = tmpParams;
	}

	public void setPopUp(PopUpDialog tmpPopUp) {
		popUp = tmpPopUp;
	}

	Dialog build(int layout, String title, String description, String positive, String negative) {
		view = getActivity().getLayoutInflater().inflate(layout, null);
		Button positiveButton = view.findViewById(R.id.positiveButton);
		positiveButton.setBackground(getResources().getDrawable(params.getButtonsShape() == PopUpDialogsParams.RECT ? R.drawable.rect_button : R.drawable.rounded_button));
		positiveButton.getBackground().setColorFilter(params.getButtonsColor(), PorterDuff.Mode.SRC_ATOP);
		positiveButton.setTextColor(params.getButtonTextColor());
		positiveButton.setText(positive);
		positiveButton.setOnClickListener(this);
		TextView negativeButton = view.findViewById(R.id.negativeButton);
		negativeButton.setText(negative);
		negativeButton.setOnClickListener(this);
		((TextView) view.findViewById(R.id.stepTitle)).setText(title);
		((TextView) view.findViewById(R.id.stepDescription)).setText(description);
		return new AlertDialog.Builder(getActivity()).setView(view).create();
	}
}
