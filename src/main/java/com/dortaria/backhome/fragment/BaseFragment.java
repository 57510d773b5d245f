/*
 * Gives the app's fragments a short-toast helper that passes the message on to the framework
 * base's text toast.
 */
package com.dortaria.backhome.fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends com.dortaria.frame.androidframe.base.BaseFragment {

    protected void showShortToast(String msg) {
        showShortToastText(msg);
    }
}
