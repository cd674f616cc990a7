package com.talretra.electronichouse.activity;

/**
 * 闹钟定时
 */
public final class ActivityAlarm extends BaseActivity {

}
