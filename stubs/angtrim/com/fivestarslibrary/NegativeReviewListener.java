// Stand-in for the Five Stars library's negative-review listener: onNegativeReview(stars) hears a
// rating below the dialog's upper bound.
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
