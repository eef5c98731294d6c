/*
 * Shows the review step through StepDialog.build. The positive button opens this app's store
 * listing, found by its own package name, and any click marks the rating flow done before closing.
 */
package com.talnefen.popuprate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The last step for a happy user: opens the app's store page, or closes. Either way the flow ends.
 */
public class SendReviewDialog extends StepDialog {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(R.layout.send_review_layout, params.getSendReviewTitle(), params.getSendReviewDescription(),
				params.getSendReviewPositive(), params.getSendReviewNegative());
	}

	public void onClick(View v) {
		if (v.getId() == R.id.positiveButton) {
			String packageName = popUp.getContext().getPackageName();
			try {
				// The market scheme opens the store app directly; when no app handles it, the
				// catch below opens the same listing as a web page instead.
				popUp.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				popUp.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		}
		popUp.setDone();
		dismiss();
	}
}
