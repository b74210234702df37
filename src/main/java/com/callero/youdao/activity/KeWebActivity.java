package com.callero.youdao.activity;

/**
 * An institution's page (the "url" extra), shown and bridged like every other site page.
 */
public class KeWebActivity extends ShopWebActivity {
}
