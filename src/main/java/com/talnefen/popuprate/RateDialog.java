package com.talnefen.popuprate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * Asks a user who likes the app to rate it: yes leads to GiveFive, no ends the flow.
 */
public class RateDialog extends StepDialog {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(R.layout.rate_layout, params.getRateTitle(), params.getRateDescription(),
				params.getRatePositive(), params.getRateNegative());
	}

	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.positiveButton) {
			popUp.setCurrentID(PopUpDialog.GiveFiveDialogID);
			popUp.show();
		} else
			popUp.setDone();
	}
}
