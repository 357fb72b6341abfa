// Stand-in for the support library's FragmentActivity: the platform's Activity (fragments through getFragmentManager()).
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
