/*
 * Declares an empty Activity subclass that adds nothing to the platform Activity behaviour.
 */
package com.cyveza;

import android.app.Activity;

public class BlankActivity extends Activity {

}
