// Stand-in for the Umeng SDK (not served): nothing is sent anywhere.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
