/*
 * Stand-in for the outside splash-screen library's listener (the library itself is not at hand).
 * Only the member the game calls.
 */
package splash;

public interface SplashListener {
    void onSplashEnd();
}
