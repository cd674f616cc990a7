/*
 * Empty activity that inherits all of its behaviour from BaseActivity.
 */
package com.talretra.electronichouse.activity;

public final class ActivityCommunity extends BaseActivity {

}
