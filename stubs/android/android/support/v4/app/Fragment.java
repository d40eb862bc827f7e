package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (not served by any registry): the framework's
 * android.app.Fragment under the support name.
 */
public class Fragment extends android.app.Fragment {
}
