/*
 * Shows the correction step through StepDialog.build with the correction texts. Any click ends the
 * rating flow, and the positive button first hands the typed text to an e-mail app.
 */
package com.talnefen.popuprate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * Asks an unhappy user what to correct and hands the text to the device's e-mail app. Sending or
 * closing ends the flow.
 */
public class CorrectionDialog extends StepDialog {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(R.layout.correction_layout, params.getCorrectionTitle(), params.getCorrectionDescription(),
				params.getCorrectionPositive(), params.getCorrectionNegative());
	}

	public void onClick(View v) {
		if (v.getId() == R.id.positiveButton) {
			// ACTION_SENDTO with a mailto URI limits the choice to e-mail apps. The address comes
			// from a string resource, and the subject reuses the step title.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.popup_correction_email)));
			intent.putExtra(Intent.EXTRA_SUBJECT, params.getCorrectionTitle());
			intent.putExtra(Intent.EXTRA_TEXT, ((EditText) view.findViewById(R.id.correctionText)).getText().toString());
			try {
				popUp.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("CorrectionDialog", "no e-mail app");
			}
		}
		// Runs for both buttons, including when no e-mail app was found above.
		popUp.setDone();
		dismiss();
	}
}
