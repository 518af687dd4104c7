// Stand-in for the rating-dialog library's low-rating callback: b(stars) hears a rating below
// the dialog's bound.
package bullshit.dontopen;

public interface jk {
    void b(int which);
}
