// Stand-in for the support library's ViewCompat, as far as hellocharts calls it: hands on to the platform.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
