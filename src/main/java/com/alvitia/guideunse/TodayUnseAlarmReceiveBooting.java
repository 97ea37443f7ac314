/*
 * After the device finishes booting, reads the stored alarm settings row. When column 4 equals 1,
 * it re-registers the daily fortune alarm through AppConfig.setTodayUnseAlarm at the saved hour
 * and minute, since AlarmManager alarms do not survive a reboot. Broadcasts with any other action
 * are ignored.
 */
package com.alvitia.guideunse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class TodayUnseAlarmReceiveBooting extends BroadcastReceiver {

    AppConfig aconfig;
    private final String TAG = "TodayUnseArmRecvBooting";
    Cursor cursor;

    @Override
    public void onReceive(Context ctxt, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //최초에 저장된 알람 시간을 불러와서 다음 알람을 만든다
            aconfig = AppConfig.getInstance();
            SQL_DBHandler sqlDBHandler = SQL_DBHandler.open(ctxt);
            try {
                String [] selectData = new String[]{"1"};
                String [] firstSetting;
                cursor = sqlDBHandler.selectData(aconfig.getSql(selectData, 0));
                if(cursor.moveToNext()){
                    int alarmOnOff = cursor.getInt(4);
                    // Column 7 holds the time as "hour:minute", so "8:0" gives 8 and 0.
                    firstSetting = cursor.getString(7).split(":");

                    if (alarmOnOff == 1){
                        aconfig.setTodayUnseAlarm("repeat",Integer.parseInt(firstSetting[0]),Integer.parseInt(firstSetting[1]),ctxt);
                    }
                }
                cursor.close();
            }catch (Exception e){
                Log.d(TAG,"1 todayunse alarm error");
            }

            sqlDBHandler.close();
        }
    }


}
