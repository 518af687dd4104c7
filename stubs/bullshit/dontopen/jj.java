// Stand-in for the rating-dialog library: a dialog with a title, a text and five stars. A rating
// at or above the bound opens this app's store page (the web page when no store app answers);
// a lower one goes to the jk callback. The jl callback hears every rating.
package bullshit.dontopen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

public class jj {
    private final Context context;
    private String title = "";
    private String text = "";
    private boolean cancelable = true;
    private int bound = 1;
    private jk lowRatingListener;
    private jl ratingListener;

    /** The account name is the one the library would sign feedback with; nothing uses it here. */
    public jj(Context context, String accountName) {
        this.context = context;
    }

    public jj b(String title) {
        this.title = title;
        return this;
    }

    public jj a(String text) {
        this.text = text;
        return this;
    }

    public jj a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public jj b(int bound) {
        this.bound = bound;
        return this;
    }

    public jj a(jk lowRatingListener) {
        this.lowRatingListener = lowRatingListener;
        return this;
    }

    public jj a(jl ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    /** Shows the dialog in the given theme; 0 is the default one. */
    public void a(int theme) {
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        final AlertDialog dialog = new AlertDialog.Builder(context, theme).setTitle(title).setMessage(text)
                .setView(stars).setCancelable(cancelable).setNegativeButton("Later", null).show();
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                dialog.dismiss();
                rate((int) rating);
            }
        });
    }

    private void rate(int rating) {
        if (ratingListener != null) ratingListener.a(rating);
        if (rating < bound) {
            if (lowRatingListener != null) lowRatingListener.b(rating);
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
