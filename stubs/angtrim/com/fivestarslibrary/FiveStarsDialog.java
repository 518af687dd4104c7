// Stand-in for the Five Stars rating-dialog library (served only from JitPack, which this build
// can't reach): a dialog with a title, a text and five stars. A rating at or above the upper bound
// opens this app's store page (the web page when no store app answers); a lower one goes to the
// negative-review listener. The review listener hears every rating.
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

public class FiveStarsDialog {
    private final Context context;
    private String title = "";
    private String rateText = "";
    private int upperBound = 1;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    /** The library would send a low rating's feedback to supportEmail; nothing uses it here. */
    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    /**
     * True sends the user straight to the store in the library; this stand-in opens the store for a
     * high rating either way, so the flag changes nothing here.
     */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }

    /**
     * Shows the dialog until it is answered or put off. This stand-in keeps no count of earlier
     * openings, so any count shows it.
     */
    public void showAfter(int numberOfAccess) {
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(rateText)
                .setView(stars).setCancelable(false).setNegativeButton("Later", null).show();
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                dialog.dismiss();
                rate((int) rating);
            }
        });
    }

    private void rate(int stars) {
        if (reviewListener != null) reviewListener.onReview(stars);
        if (stars < upperBound) {
            if (negativeReviewListener != null) negativeReviewListener.onNegativeReview(stars);
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
