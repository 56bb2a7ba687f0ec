package com.prisania.dpwechat.wxapi;

/**
 * WeChat starts this activity with its answer to Pay; WXEntryActivity handles it.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
