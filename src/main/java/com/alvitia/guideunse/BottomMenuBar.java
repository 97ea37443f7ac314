/*
 * Builds a five-slot bottom menu bar by inflating a layout into this TableLayout. Each slot holds
 * an integer menu code as its view tag, and that code picks both the slot's icon and what a tap
 * does. cmdSetVisibleButton sets the codes and the off-state images through getImgSrc. Taps on
 * slots 2–5 go through cmdOnClick, which switches on the tag to start activities, run JavaScript
 * in the WebView given to setWebView, load server pages, or open a mail dialog. The flags set by
 * cmdSetAcitivityFinish and cmdSetActivityResult decide whether a tap also sets RESULT_OK or
 * finishes the host activity, so these setters must run before the taps that depend on them.
 */
package com.alvitia.guideunse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

public class BottomMenuBar extends TableLayout {

    /**
     * When true, taps on slot 1 and on codes 2–5 finish the context cast to AppCompatActivity;
     * codes 6–10 never finish it.
     */
    boolean activityFinish =  false;
    /**
     * When true, handlers call setResult(RESULT_OK) on the activity stored by
     * cmdSetActivityResult, so that activity must be set before any tap.
     */
    boolean setResult = false;
    AppConfig aconfig;
    ImageView iv_bottom_icon1;
    ImageView iv_bottom_icon2;
    ImageView iv_bottom_icon3;
    ImageView iv_bottom_icon4;
    ImageView iv_bottom_icon5;
    AppCompatActivity activity;
    Context context;
    /**
     * mWeb receives the JavaScript calls for codes 6 and 7 and the page loads for codes 9 and 10;
     * wvWebviewBackground is used only by code 8 to send the mail request, and the mail dialog is
     * refused while it is null.
     */
    WebView mWeb,wvWebviewBackground;
    View view;
    /**
     * Re-read from the config on every code-8 tap; index 0 must be non-empty and is sent as
     * gupl_noid, and index 1 is sent as gm_noid.
     */
    String[] mailInfo;
    /**
     * Rebuilt on every code-6 or code-7 tap from the current config key and IV.
     */
    StringEncrypter se;

    public void setWvWebviewBackground(WebView wvWebviewBackground) {
        this.wvWebviewBackground = wvWebviewBackground;
    }

    /**
     * Used by the else branches of cmdOnClick; the if branches declare a local intent that hides
     * this field.
     */
    Intent intent;

    /**
     * One instance is shared by all five icons; ButtonDownTouchListener has no fields, so sharing
     * carries no per-icon state.
     */
    private View.OnTouchListener btnTouchListener = new ButtonDownTouchListener();
    public BottomMenuBar(Context context) {
        super(context);
        // The context is stored before init() because init uses it to look up the layout inflater.
        this.context = context;
        init();
    }

    public BottomMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        aconfig = AppConfig.getInstance();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added to this bar and the bar itself
        // is returned, so view.findViewById searches this bar.
        view = inflater.inflate(R.layout.bottommenubar,this,true);

        iv_bottom_icon1 = (ImageView) view.findViewById(R.id.iv_bottom_icon1);
        iv_bottom_icon2 = (ImageView) view.findViewById(R.id.iv_bottom_icon2);
        iv_bottom_icon3 = (ImageView) view.findViewById(R.id.iv_bottom_icon3);
        iv_bottom_icon4 = (ImageView) view.findViewById(R.id.iv_bottom_icon4);
        iv_bottom_icon5 = (ImageView) view.findViewById(R.id.iv_bottom_icon5);
        imageButtonListener();

        // The touch listener returns false, so the click listeners set just above still receive
        // taps.
        iv_bottom_icon1.setOnTouchListener(btnTouchListener);
        iv_bottom_icon2.setOnTouchListener(btnTouchListener);
        iv_bottom_icon3.setOnTouchListener(btnTouchListener);
        iv_bottom_icon4.setOnTouchListener(btnTouchListener);
        iv_bottom_icon5.setOnTouchListener(btnTouchListener);
    }

    /**
     * Each argument is a menu code, stored as an Integer tag that cmdOnClick parses back. For
     * example, cmdSetVisibleButton(1,2,3,4,8) makes slot 5 show gnb_mail_off, and tapping it opens
     * the mail dialog.
     */
    public void cmdSetVisibleButton(int menu1, int menu2, int menu3, int menu4, int menu5){
        int src1 = getImgSrc(menu1);
        int src2 = getImgSrc(menu2);
        int src3 = getImgSrc(menu3);
        int src4 = getImgSrc(menu4);
        int src5 = getImgSrc(menu5);

        iv_bottom_icon1.setImageResource(src1);
        iv_bottom_icon2.setImageResource(src2);
        iv_bottom_icon3.setImageResource(src3);
        iv_bottom_icon4.setImageResource(src4);
        iv_bottom_icon5.setImageResource(src5);

        iv_bottom_icon1.setTag(menu1);
        iv_bottom_icon2.setTag(menu2);
        iv_bottom_icon3.setTag(menu3);
        iv_bottom_icon4.setTag(menu4);
        iv_bottom_icon5.setTag(menu5);

    }

    /**
     * Highlights by slot position, not by menu code, using a fixed "on" image per position
     * whatever the slot's tag is. Only slot 1 is reset to off first, and an id outside 1–5 changes
     * nothing beyond that reset.
     */
    public void cmdSetButtonOn(int id){
        iv_bottom_icon1.setImageResource(R.drawable.gnb_home_off);
        iv_bottom_icon1.setBackgroundResource(R.drawable.transparent);

        switch (id){
            case 1:
                iv_bottom_icon1.setImageResource(R.drawable.gnb_home_on);
                iv_bottom_icon1.setBackgroundResource(R.drawable.gnb_on_bg);
                break;
            case 2:
                iv_bottom_icon2.setImageResource(R.drawable.gnb_user_on);
                iv_bottom_icon2.setBackgroundResource(R.drawable.gnb_on_bg);
                break;
            case 3:
                iv_bottom_icon3.setImageResource(R.drawable.gnb_charge_on);
                iv_bottom_icon3.setBackgroundResource(R.drawable.gnb_on_bg);
                break;
            case 4:
                iv_bottom_icon4.setImageResource(R.drawable.gnb_setting_on);
                iv_bottom_icon4.setBackgroundResource(R.drawable.gnb_on_bg);
                break;
            case 5:
                iv_bottom_icon5.setImageResource(R.drawable.gnb_hope_on);
                iv_bottom_icon5.setBackgroundResource(R.drawable.gnb_on_bg);
                break;
        }
        // Replaces each icon's click listener with an equivalent new one.
        imageButtonListener();
    }


    public void cmdSetAcitivityFinish(Boolean b){
        activityFinish = b;
    }

    /**
     * The activity stored here receives setResult, while the context is the one finished, so the
     * two may be different objects.
     */
    public void cmdSetActivityResult(Boolean b, AppCompatActivity activity){
        setResult = b;
        this.activity = activity;
    }

    public void setWebView(WebView WebView){
        mWeb = WebView;
    }

    /**
     *function name : imageButtonListener
     * description : 이미지 버튼의 이벤트를 처리한다.
     */
    private void imageButtonListener() {

        // Slot 1 ignores its tag and never navigates; with both flags false, a tap on it does
        // nothing.
        iv_bottom_icon1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(setResult){
                    activity.setResult(Activity.RESULT_OK);
                }
                if(activityFinish){
                    ((AppCompatActivity)context).finish();
                }
            }
        });

        iv_bottom_icon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cmdOnClick(arg0);
            }
        });

        iv_bottom_icon3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cmdOnClick(arg0);
            }
        });

        iv_bottom_icon4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cmdOnClick(arg0);
            }
        });

        iv_bottom_icon5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cmdOnClick(arg0);
            }
        });

    }

    /**
     * The tag must be present and parse as an int. Codes 2–5 navigate, 6–7 call page JavaScript, 8
     * opens the mail dialog, and 9–10 load pages; code 1 and unknown codes do nothing here.
     */
    public void cmdOnClick(View arg0){
        switch (Integer.parseInt(arg0.getTag().toString())){
            case 2:
                // While getMemberZero is true, every navigation code from 2 to 5 opens
                // GuideUnseUserAdd with memberCount 0 and shows message1 instead of reaching its
                // own target.
                if(aconfig.getMemberZero()){
                    Intent intent = new Intent(context, GuideUnseUserAdd.class);
                    intent.putExtra("memberCount", 0);
                    context.startActivity(intent);
                    Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();

                } else {
                    intent = new Intent(context, GuideUnseUserList.class);
                    context.startActivity(intent);
                }

                // setResult is called before finish so that the result is attached when the
                // activity closes.
                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                if(activityFinish){((AppCompatActivity)context).finish();}
                break;
            case 3:
                if(aconfig.getMemberZero()){
                    Intent intent = new Intent(context, GuideUnseUserAdd.class);
                    intent.putExtra("memberCount", 0);
                    context.startActivity(intent);
                    Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(context, GuideUnsePointCharge.class);
                    context.startActivity(intent);
                }

                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                if(activityFinish){((AppCompatActivity)context).finish();}

                break;
            case 4:
                if(aconfig.getMemberZero()){
                    Intent intent = new Intent(context, GuideUnseUserAdd.class);
                    intent.putExtra("memberCount", 0);
                    context.startActivity(intent);
                    Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(context, GuideUnseSetting.class);
                    context.startActivity(intent);
                }

                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                if(activityFinish){((AppCompatActivity)context).finish();}
                break;
            case 5:

                if(aconfig.getMemberZero()){
                    Intent intent = new Intent(context, GuideUnseUserAdd.class);
                    intent.putExtra("memberCount", 0);
                    context.startActivity(intent);
                    Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(context, GuideUnseSub.class);
                    // GuideUnseSub is started with the mode extra set to "46".
                    intent.putExtra("mode", "46");
                    context.startActivity(intent);
                }

                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                if(activityFinish){((AppCompatActivity)context).finish();}
                break;
            case 6:
                try{
                    // The device id is encrypted with the config key and IV, escaped, and passed
                    // with the content code to the page's cmdLike. Any exception is printed and
                    // the JavaScript is skipped, but setResult still runs.
                    String deviceId = aconfig.getUserInfoDeviceId();
                    EscapeUnescape eu = new EscapeUnescape();
                    se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
                    mWeb.loadUrl("javascript:cmdLike('"+aconfig.getContentCode()+"','" + eu.escape(se.encrypt(deviceId)) + "')");
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                break;
            case 7:
                try{
                    String deviceId = aconfig.getUserInfoDeviceId();
                    EscapeUnescape eu = new EscapeUnescape();
                    se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
                    // Same steps as code 6, but calls the page's cmdBookmark.
                    mWeb.loadUrl("javascript:cmdBookmark('"+aconfig.getContentCode()+"','" + eu.escape(se.encrypt(deviceId)) + "')");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                break;
            case 8:


                mailInfo = aconfig.getSendMailInfo();
                final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.edittext, (ViewGroup)findViewById(R.id.popup_root));
                final EditText input = (EditText)dialogView.findViewById(R.id.toolEvent_popup_input);
                // The field is prefilled with the address saved by the last successful send.
                input.setText(aconfig.getSendMail());
                // The dialog opens only when mailInfo[0] is non-empty and a background WebView has
                // been set; otherwise only a toast is shown.
                if(!TextUtils.isEmpty(mailInfo[0]) && wvWebviewBackground != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialogView);
                    builder.setPositiveButton("보내기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A valid address sets the send flag, saves the address for the next
                            // prefill, and loads the request. An invalid address only shows a
                            // toast, and the dialog still closes because the positive button
                            // dismisses it.
                            if(AppConfig.isValidEmail(input.getText().toString())) {
                                aconfig.setSendMailFlag(true);
                                aconfig.setSendMail(input.getText().toString());
                                Toast.makeText(context, getResources().getString(R.string.message46), Toast.LENGTH_LONG).show();
                                wvWebviewBackground.loadUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "include/sendmail.asp?gm_noid=" + mailInfo[1] + "&gupl_noid=" + mailInfo[0] + "&send_email=" + Uri.encode(input.getText().toString()));
                            }
                            else {
                                Toast.makeText(context,"정확한 이메일 주소를 입력 해 주세요.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "메일 보내기가 취소 되었습니다.", Toast.LENGTH_LONG).show();
                        }
                    });

                    builder.setCancelable(true);
                    builder.setTitle("메일 보내기");
                    builder.setMessage("보낼 메일 주소를 입력해 주세요");
                    builder.show();
                }
                else
                {
                    Toast.makeText(context,"메일을 보낼 수가 없습니다.", Toast.LENGTH_LONG).show();
                }
                // Runs right after show() returns, before the user answers, so the result is set
                // whether or not mail is sent.
                if(setResult) {activity.setResult(Activity.RESULT_OK);}


                break;
            case 9:
                // Codes 9 and 10 load server pages on mWeb, differing only in the mode query;
                // neither finishes the activity.
                mWeb.loadUrl("https://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"?mode=3&code2=2");
                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                break;
            case 10:
                mWeb.loadUrl("https://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"?mode=62");
                if(setResult) {activity.setResult(Activity.RESULT_OK);}
                break;
        }
    }

    /**
     * param : int(Case 값)
     * description : Case에 따팔 메뉴바에 리소스 값을 리턴 해주는 함수
     */
    public int getImgSrc(int caseNumber) {
        // Code 2 and every unmatched code, such as 0 or 99, keep this default, so getImgSrc(2) and
        // getImgSrc(99) both return gnb_user_off.
        int src = R.drawable.gnb_user_off; // Default Case
        switch (caseNumber) {
            case 1:
                src =  R.drawable.gnb_home_off;
                break;
            case 3:
                src =  R.drawable.gnb_charge_off;
                break;
            case 4:
                src =  R.drawable.gnb_setting_off;
                break;
            case 5:
                src =  R.drawable.gnb_hope_off;
                break;
            case 6:
                src =  R.drawable.gnb_good_off;
                break;
            case 7:
                src =  R.drawable.gnb_book_mark_off;
                break;
            case 8:
                src =  R.drawable.gnb_mail_off;
                break;
            case 9:
                src =  R.drawable.gnb_recommend_off;
                break;
            case 10:
                src =  R.drawable.gnb_call_off;
                break;
        }
        return src;
    }
}
