/*
 * Empty activity class that takes all of its behaviour from BaseActivity.
 */
package com.talretra.electronichouse.activity;

public final class ActivityHelpResistance extends BaseActivity {
}
