package com.alririo.team.dialogs;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks Google Play for its in-app review flow and launches it when it comes.
 */
public class GoogleReviewDialog {

    public GoogleReviewDialog(Context context, Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) manager.launchReviewFlow(activity, task.getResult());
        });
    }

}
