/*
 * Declares an empty, package-private Activity subclass with no behavior of its own.
 */
package com.belrevan.helpers.xfearmode;

import android.app.Activity;

class GraphicsActivity extends Activity {
}
