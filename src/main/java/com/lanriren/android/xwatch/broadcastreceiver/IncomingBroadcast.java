/*
 * Forwards incoming-call numbers as an in-app broadcast. When the ringing state arrives and
 * AppContext.phoneListener is true, it sends "broadcast_phone_push" carrying the number and clears
 * the flag. The idle state sets the flag again, so each call produces one push. The static
 * listener and that flag are the state shared across broadcasts.
 */
package com.lanriren.android.xwatch.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.utils.MyLog;

/**
 * Each broadcast registers a fresh PhoneStateListener in place of the previous one, so one
 * listener stays active.
 */
public class IncomingBroadcast extends BroadcastReceiver {
	/**
	 * It is static so a later onReceive, on whatever receiver instance, can reach and unregister
	 * the listener registered before it.
	 */
	private static PhoneStateListener listener;
	private Intent intentPhonenumber;
	private int INCOMING_CALL = TelephonyManager.CALL_STATE_RINGING; //呼入电话状态
	private int HUNG_UP = TelephonyManager.CALL_STATE_IDLE;//空闲电话
    private static final String TAG = "IncomingBroadcast";
	@Override
	public void onReceive(final Context context, Intent intent) {

        MyLog.e(TAG,"开启来电监听广播");
        TelephonyManager tm =
                (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Unregistering first keeps two listeners from both firing and sending duplicate pushes.
        if (listener != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        tm.listen(listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if(state == INCOMING_CALL && AppContext.phoneListener) {
                    //创建Action
                    intentPhonenumber = new Intent("broadcast_phone_push");
                    // setPackage limits delivery to receivers in this app's own package.
                    intentPhonenumber.setPackage(context.getPackageName());
                    //创建Bundle数据
                    intentPhonenumber.putExtra("phonenumber", incomingNumber);
                    // 发送无序广播
                    context.sendBroadcast(intentPhonenumber);
                    AppContext.phoneListener = false;
                    MyLog.e(TAG,"电话号码：" + incomingNumber + "状态参数" + state);
                }else if(state == HUNG_UP){
                    AppContext.phoneListener = true;
                }
            }
        },PhoneStateListener.LISTEN_CALL_STATE);
	}

}
