package com.callero.youdao.fragment;

import android.support.v4.app.Fragment;

/**
 * Declares no members and adds nothing to the support Fragment it extends.
 */
public class ShopOrderFragment extends Fragment {

}
