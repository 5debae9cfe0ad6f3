/*
 * Gives NewStartActivity a second class name without adding code.
 */
package com.belrevan;

public class BeginActivity extends NewStartActivity {
}
