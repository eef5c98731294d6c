/*
 * Supplies the step dialogs with fixed looks and localized texts. The three look values are set at
 * construction and returned as they are. Each text getter maps one step and role to a string
 * resource and reads it anew through text on every call, with nothing cached.
 */
package com.talnefen.popuprate;

import android.content.Context;
import android.graphics.Color;

import com.talnefen.popuprate.dialogParameters.ContextSingleton;

/**
 * Look and texts of the rating steps: the button shape (RECT or ROUNDED), the button and button
 * text colours, and for each step its title, description, positive and negative texts. The texts
 * default to the library's string resources, read through ContextSingleton.
 */
public class PopUpDialogsParams {
    /**
     * Shape codes compared by StepDialog.build: RECT picks the rectangular drawable, and any other
     * value, ROUNDED included, picks the rounded one.
     */
    public static final int RECT = 0;
    public static final int ROUNDED = 1;

    private int buttonsShape = ROUNDED;
    /**
     * Parsed once from its hex string. StepDialog tints the positive button's background with it
     * in SRC_ATOP mode, so the drawable keeps its shape and only its colour is replaced.
     */
    private int buttonsColor = Color.parseColor("#2b7bff");
    private int buttonTextColor = Color.WHITE;

    /**
     * Returns an empty string instead of failing while ContextSingleton.getInstance has not been
     * called yet, so a dialog built that early shows blank texts. Calls made after getInstance get
     * the resource.
     */
    private String text(int id) {
        Context context = ContextSingleton.getContext();
        return context == null ? "" : context.getString(id);
    }

    public int getButtonsShape() {
        return buttonsShape;
    }

    public int getButtonsColor() {
        return buttonsColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    /**
     * Each group of four getters serves one step, in the order title, description, positive,
     * negative, which matches the argument order of StepDialog.build.
     */
    public String getLikeNotTitle() {
        return text(R.string.popup_like_not_title);
    }

    public String getLikeNotDescription() {
        return text(R.string.popup_like_not_description);
    }

    public String getLikeNotPositive() {
        return text(R.string.popup_like_not_positive);
    }

    public String getLikeNotNegative() {
        return text(R.string.popup_like_not_negative);
    }

    public String getRateTitle() {
        return text(R.string.popup_rate_title);
    }

    public String getRateDescription() {
        return text(R.string.popup_rate_description);
    }

    public String getRatePositive() {
        return text(R.string.popup_rate_positive);
    }

    public String getRateNegative() {
        return text(R.string.popup_rate_negative);
    }

    public String getGiveAsFiveTitle() {
        return text(R.string.popup_give_five_title);
    }

    public String getGiveAsFiveDescription() {
        return text(R.string.popup_give_five_description);
    }

    public String getGiveAsFivePositive() {
        return text(R.string.popup_give_five_positive);
    }

    public String getGiveAsFiveNegative() {
        return text(R.string.popup_give_five_negative);
    }

    public String getSendReviewTitle() {
        return text(R.string.popup_send_review_title);
    }

    public String getSendReviewDescription() {
        return text(R.string.popup_send_review_description);
    }

    public String getSendReviewPositive() {
        return text(R.string.popup_send_review_positive);
    }

    public String getSendReviewNegative() {
        return text(R.string.popup_send_review_negative);
    }

    public String getCorrectionTitle() {
        return text(R.string.popup_correction_title);
    }

    public String getCorrectionDescription() {
        return text(R.string.popup_correction_description);
    }

    public String getCorrectionPositive() {
        return text(R.string.popup_correction_positive);
    }

    public String getCorrectionNegative() {
        return text(R.string.popup_correction_negative);
    }
}
