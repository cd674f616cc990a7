/*
 * Empty class with no members and no superclass other than Object.
 */
package com.talretra.electronichouse.activity;

public final class ActivityLogin {
}
