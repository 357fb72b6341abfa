// Stand-in for the support library's Fragment: the platform's own android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
