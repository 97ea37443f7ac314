/*
 * Posts the daily fortune notification when its alarm fires, then schedules the same broadcast for
 * the stored time on the next day. onReceive first calls getTodayUnse, which picks a message row
 * from SQL_DB2Handler, marks it, stores its id in dat_noid and sets aconfig. onReceive relies on
 * both: dat_noid chooses the notification id, and aconfig builds the rescheduling query. Tapping
 * the notification opens NotificationLocation with the chosen id as an extra.
 */
package com.alvitia.guideunse;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TodayUnseAlarmReceive extends BroadcastReceiver {

    NotificationCompat.Builder notificationBuilder;
    AppConfig aconfig;
    private final String TAG = "TodayUnseAlarmReceive";
    Cursor cursor;

    /**
     * Holds the id of the row chosen by getTodayUnse. It stays 0 when no row is found, which
     * selects 8999.
     */
    int dat_noid;
    @Override
    public void onReceive(Context ctxt, Intent intent) {
        //NotificationManager 안드로이드 상태바에 메세지 보내는 서비스
        //PendingIntent 일정시간 후에 Intent를 실행해주는 서비스
        //Intent 안드로이드 4대 컴포넌트(Activity, BroadcastReceiver, Service, ContentProvider) 간에 통신을 위한 메신저
        //NotificationCompat.Builder 알림을 만드는 class

        String from = ctxt.getResources().getText(R.string.app_name2).toString();
        // Must run first, because it sets dat_noid and aconfig, both read below; without it
        // aconfig would be null at the rescheduling query.
        String message = getTodayUnse(ctxt);
        String inputNum = "0";

        Intent notificationIntent;
        notificationIntent = new Intent(ctxt, NotificationLocation.class);
        // Rows below id 31 use "8999" and the rest "8997". The same string is the extra and,
        // parsed, the notification id, so a later notification with the same id replaces the one
        // shown.
        if(dat_noid<31){
            inputNum = "8999";
            notificationIntent.putExtra("inputNum", "8999");
        }else{
            inputNum = "8997";
            notificationIntent.putExtra("inputNum", "8997");
        }
        notificationIntent.putExtra("inputNum2", "0");
        //설정한 Intent의 Flag를 지정한다.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(ctxt, (int)System.currentTimeMillis(), //현재 시간을 설정하여 항상 고유값을 제공한다.(시간 중복 없기 위해)
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); //Last argument를 FLAG_UPDATE_CURRENT로 설정하여 pendingIntent.send를 재호출 했을 때 intent의 매개변수가 갱신된다.

        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //NotificationManager 변수에 상태바 메세지 서비스를 넣는다.
        NotificationManager notificationManager =
                (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later require a channel; earlier versions build without one in
        // getNotificationBuilder_old.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            Log.e("#@#","oreo");
            NotificationChannel channel = new NotificationChannel("firstmeccaapp",
                    "오늘의운세",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(ctxt, channel.getId());
        }else{
            getNotificationBuilder_old(ctxt);
        }

        notificationBuilder.setAutoCancel(true)
                .setTicker(message)
                .setContentTitle(from)
                .setContentText(message)
                .setSmallIcon(R.drawable.icon_alarm)
                .setLargeIcon(BitmapFactory.decodeResource(ctxt.getResources(),R.mipmap.ic_launcher))
                .setSound(ringtoneUri)
                .setColor(ContextCompat.getColor(ctxt.getApplicationContext(), R.color.background10))
                .setOngoing(false)
                .setContentIntent(contentIntent);
        notificationManager.notify(Integer.parseInt(inputNum), notificationBuilder.build());

        try {
            SQL_DBHandler sqlDBHandler = SQL_DBHandler.open(ctxt);
            //최초에 저장된 알람 시간을 불러와서 다음 알람을 만든다
            String [] selectData = new String[]{"1"};
            // The defaults of 8 and 0 apply when the settings row is missing. Otherwise column 7
            // is split on ":", so "7:30" gives hour 7 and minute 30.
            String [] firstSettingArgs = new String[]{"8","0"};
            cursor = sqlDBHandler.selectData(aconfig.getSql(selectData, 0));
            if(cursor.moveToNext()){
                firstSettingArgs = cursor.getString(7).split(":");
            }
            cursor.close();
            sqlDBHandler.close();

            AlarmManager am = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(ctxt.getApplicationContext(), TodayUnseAlarmReceive.class);
            // Uses a fixed request code from aconfig.getProjectNum with FLAG_UPDATE_CURRENT, so an
            // equal pending intent is reused and the new alarm replaces any earlier one set with
            // it.
            PendingIntent pi = PendingIntent.getBroadcast(ctxt.getApplicationContext(),
                    Integer.parseInt(aconfig.getProjectNum()),
                    i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            GregorianCalendar c = new GregorianCalendar();
            int nowYear = c.get(Calendar.YEAR);
            int nowMonth = c.get(Calendar.MONTH);
            int nowDay = c.get(Calendar.DAY_OF_MONTH);
            c.set(nowYear ,nowMonth, nowDay , Integer.parseInt(firstSettingArgs[0]), Integer.parseInt(firstSettingArgs[1]), 0);

            // Today's date at the stored hour and minute plus 86,400,000 ms, which is one day, so
            // 8:00 today becomes 8:00 tomorrow whenever this receiver ran.
            long firsttime = c.getTimeInMillis()+86400000L;
            c.setTimeInMillis(firsttime);

            // On 6.0 and later, setExactAndAllowWhileIdle lets the alarm fire at the exact time
            // even in Doze; earlier versions use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firsttime , pi);
            }else{
                am.set(AlarmManager.RTC_WAKEUP, firsttime, pi);
            }
        }catch (Exception e){
            Log.i("Error","Alarm - "+e.getMessage());
        }
    }


    /**
     * Selects a row with statement 30, marks it by running statement 31 with "1" and the row's id,
     * and returns column 1 as the message. With no row it runs statement 31 with "0","0" and
     * selects once more; if that is empty too, the default text is returned.
     */
    public String getTodayUnse(Context ctxt){
        String message = "오늘의 운세를 확인하세요.";
        aconfig = AppConfig.getInstance();
        SQL_DB2Handler sqlDB2Handler;
        try {
            sqlDB2Handler = SQL_DB2Handler.open(ctxt);
        }catch (Exception e){
            // Failures to open or close the database return the two-dot variant of the default,
            // which sets them apart from the one-dot text.
            return "오늘의 운세를 확인하세요..";
        }
        try {
            String [] cData = new String[]{""};
            cursor = sqlDB2Handler.selectData(aconfig.getSql(cData,30));
            if(cursor.moveToNext()){
                dat_noid = cursor.getInt(0);

                String [] cData2 = new String[]{"1",""+dat_noid};
                sqlDB2Handler.cmdExecDB(aconfig.getSql(cData2,31));
                message = cursor.getString(1);
            }else{
                cursor.close();
                String [] cData2 = new String[]{"0","0"};
                sqlDB2Handler.cmdExecDB(aconfig.getSql(cData2,31));

                cursor = sqlDB2Handler.selectData(aconfig.getSql(cData,30));
                if(cursor.moveToNext()){
                    dat_noid = cursor.getInt(0);

                    String [] cData3 = new String[]{"1",""+dat_noid};
                    sqlDB2Handler.cmdExecDB(aconfig.getSql(cData3,31));
                    message = cursor.getString(1);
                }
            }
            cursor.close();
        }catch (Exception e){
            Log.d(TAG,"1 database error");
        }

        try {
            sqlDB2Handler.close();
            return message;
        }catch (Exception e){
            return "오늘의 운세를 확인하세요..";
        }
    }

    /**
     * Builds without a channel id for versions before 8.0. If construction throws, the trace is
     * printed and notificationBuilder keeps its previous value.
     */
    private void getNotificationBuilder_old(Context ctxt){
        try {
            notificationBuilder = new NotificationCompat.Builder(ctxt);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
