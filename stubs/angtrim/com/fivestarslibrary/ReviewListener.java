// Stand-in for the Five Stars library's review listener: onReview(stars) hears every rating.
package angtrim.com.fivestarslibrary;

public interface ReviewListener {
    void onReview(int stars);
}
