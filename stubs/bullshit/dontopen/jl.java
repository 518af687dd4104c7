// Stand-in for the rating-dialog library's rating callback: a(stars) hears every rating.
package bullshit.dontopen;

public interface jl {
    void a(int which);
}
