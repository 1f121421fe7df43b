/*
 * Inflates the watchface layout as this activity's whole content, with no other setup or state.
 */
package ixvanor.vmless.com;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchface);
    }
}
