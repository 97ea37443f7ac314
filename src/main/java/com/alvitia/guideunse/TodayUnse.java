/*
 * Shows today's fortune for the selected user and hosts a slide-out menu. onCreate finds the
 * views, reads the current date from AppConfig and calls setUnseData. setUnseData runs a chain of
 * queries on SQL_DB2Handler in which each result becomes an argument of the next, then fills the
 * text and image views from the final row. The left and right toggles move slidingPanel, disable
 * the content views and show the ll_empty overlay; touching the overlay runs the same toggle again
 * and closes the menu. Choosing settings, or getting RESULT_OK back from it, finishes this
 * activity with RESULT_OK, and onResume rebuilds the left menu each time.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.util.Daejungsu;

/**
 * Registered as the click listener for bt_left in onCreate; onClick also routes bt_right to the
 * right menu toggle.
 */
public class TodayUnse extends AppCompatActivity implements View.OnClickListener{

    TextView tv_title;
    View ic_leftslidemenu;
    LeftMenuSetting lms;
    SQL_DBHandler dbHandler;

    Cursor cursor;

    /**
     * Filled by guuds.setUserSajuData in setUnseData. Index 11 must parse as an int, which is
     * added to the day sequence, and index 2 is printed before the honorific in the header line.
     */
    String [] userCheckValue;
    AppConfig aconfig;
    GuideUnseUserDataSet guuds;

    /**
     * Date parts as strings from AppConfig. Indices 0 to 2 are joined with "-" to form query keys
     * and with "." in the header, so this must be set before setUnseData runs.
     */
    String[] currentDateTime;
    ProgressBar progressBar;

    TextView tv_today_unse1, tv_today_unse2, tv_today_unse3,
            tv_today_unse4, tv_today_unse5, tv_today_unse6, tv_today_unse7,
            tv_today_unse8, tv_today_unse9, tv_today_unse10, tv_today_unse11, tv_today_unse16,
            tv_today_unse17;

    ImageView iv_today_unse1,iv_today_unse2,iv_today_unse3,iv_today_unse4,iv_today_unse5;

    WebView mWeb;
    /**
     * Request code for the settings screen; onActivityResult acts only on results that carry it.
     */
    private final int GO_HOME = 2;


    private ImageView bt_left;
    private LinearLayout slidingPanel;
    private LinearLayout leftMenuPanel;

    private FrameLayout.LayoutParams slidingPanelParameters;
    private FrameLayout.LayoutParams leftMenuPanelParameters;

    /**
     * One flag per instance, so a new instance starts with the menu closed.
     */
    private boolean isLeftExpanded=false;
    /**
     * Static, unlike isLeftExpanded, so the right menu state is shared by all instances while the
     * process lives, and a new instance inherits whatever the last toggle left.
     */
    public static boolean isRightExpanded=false;

    /**
     * Three quarters of the screen width in pixels, so 1080 becomes 810 after the int cast. It is
     * used as the left menu width and passed to both slide animations.
     */
    private int panelWidth;
    private DisplayMetrics metrics;

    private final String TAG = "TodayUnse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_unse);
        aconfig=AppConfig.getInstance();
        //Bottom menu bar
        BottomMenuBar bmb = (BottomMenuBar)findViewById(R.id.tl_bottom_menu_bar);
        bmb.cmdSetAcitivityFinish(true);
        bmb.cmdSetActivityResult(true,TodayUnse.this);
        bmb.cmdSetButtonOn(0);
        //Toolbar
        TextView tvv = (TextView)findViewById(R.id.bt_right);
        int[] cdateTime = aconfig.getCurrentDateTimeInt();
        // Year, month and day come from the int array with Korean unit suffixes, followed by
        // element 5 of the string date array in parentheses.
        tvv.setText(""+cdateTime[0]+"년 "+cdateTime[1]+"월 "+cdateTime[2]+"일("+aconfig.getCurrentDateTimeString()[5]+")");
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_text2);

        guuds = new GuideUnseUserDataSet(this);
        tv_today_unse1 =(TextView)findViewById(R.id.tv_today_unse01);
        tv_today_unse2 =(TextView)findViewById(R.id.tv_today_unse02);
        tv_today_unse3 =(TextView)findViewById(R.id.tv_today_unse03);
        tv_today_unse4 =(TextView)findViewById(R.id.tv_today_unse04);
        tv_today_unse5 =(TextView)findViewById(R.id.tv_today_unse05);
        tv_today_unse6 =(TextView)findViewById(R.id.tv_today_unse06);
        tv_today_unse7 =(TextView)findViewById(R.id.tv_today_unse07);
        tv_today_unse8 =(TextView)findViewById(R.id.tv_today_unse08);
        tv_today_unse9 =(TextView)findViewById(R.id.tv_today_unse09);
        tv_today_unse10 =(TextView)findViewById(R.id.tv_today_unse10);
        tv_today_unse11=(TextView)findViewById(R.id.tv_today_unse11);
        tv_today_unse16=(TextView)findViewById(R.id.tv_today_unse16);
        tv_today_unse17=(TextView)findViewById(R.id.tv_today_unse17);
        iv_today_unse1 =(ImageView)findViewById(R.id.iv_today_unse1);
        iv_today_unse2 =(ImageView)findViewById(R.id.iv_today_unse2);
        iv_today_unse3 =(ImageView)findViewById(R.id.iv_today_unse3);
        iv_today_unse4 =(ImageView)findViewById(R.id.iv_today_unse4);
        iv_today_unse5 =(ImageView)findViewById(R.id.iv_today_unse5);

        currentDateTime = aconfig.getCurrentDateTimeString();

        // Must come after the findViewById calls and the currentDateTime assignment, because
        // setUnseData reads both.
        setUnseData();

        //Animation 패널
        metrics = new DisplayMetrics();
        // getMetrics fills the empty DisplayMetrics, and widthPixels is read right after, so this
        // call must stay before panelWidth is computed.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Set the width of panel to 75
        panelWidth = (int) ((metrics.widthPixels)*0.75);

        // Buttons to show menus
        bt_left = (ImageView) findViewById(R.id.bt_left);
        bt_left.setOnClickListener(this);

        ic_leftslidemenu=findViewById(R.id.ic_leftslidemenu);

        // Panel to move left or right
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);

        // The cast requires slidingPanel to sit in a FrameLayout; any other parent type throws
        // ClassCastException here. Its width is then pinned to the full screen width in pixels.
        slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
                .getLayoutParams();

        // Change the width to that of calculated above
        slidingPanelParameters.width = metrics.widthPixels;

        // Apply the changes
        slidingPanel.setLayoutParams(slidingPanelParameters);

        // Left Menu including its layout and buttons
        leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);

        // Set width of left menu to calculated above
        leftMenuPanelParameters = (FrameLayout.LayoutParams) leftMenuPanel
                .getLayoutParams();
        // This is the same value the toggles pass to ExpandAnimation and CloseAnimation.
        leftMenuPanelParameters.width = panelWidth;

        // Apply the changes
        leftMenuPanel.setLayoutParams(leftMenuPanelParameters);

    } // End on Create

    /**
     * Runs five lookups in order on one SQL_DB2Handler. Query 17, on this month's day-10 key,
     * gives two strings whose second characters go to query 18 for TGseq. TGseq plus
     * userCheckValue[11] seeds Daejungsu, and query 9 on today's date gives TODAY. Two Daejungsu
     * values plus TODAY's last two characters go to query 10 for todayday, and todayday with the
     * parity of TODAY's middle field goes to query 11 for the detail row. A failing query is
     * logged and its defaults kept, but parsing between queries runs outside the try blocks, so
     * its exceptions reach the caller.
     */
    public void setUnseData(){
        String Ilju="";
        String todayday="";
        String HanDay2="";

        SQL_DB2Handler dbh2 = SQL_DB2Handler.open(this);

        // A local handler that shadows the field of the same name; it is opened only for the
        // setUserId call and closed before the user data is loaded.
        SQL_DBHandler dbHandler = SQL_DBHandler.open(this);

        if(aconfig.getUserId()==0){
            aconfig.setUserId(0,dbHandler);
        }
        dbHandler.close();
        userCheckValue=guuds.setUserSajuData(aconfig.getUserId());

        // The key is built from this year and month with the day fixed at "10", not today's day.
        String [] datas = new String[]{currentDateTime[0]+"-"+currentDateTime[1]+"-"+"10"};
        try {

            cursor = dbh2.selectData(aconfig.getSql(datas, 17));

            if(cursor.moveToNext()){
                // substring(1,2) keeps only the second character, so each column needs at least
                // two characters. A shorter value throws, is caught below, and leaves the
                // remaining strings empty.
                Ilju = cursor.getString(0).substring(1,2);//TG
                HanDay2 = cursor.getString(1).substring(1,2);//TG2
            }else{
                Ilju="";
                HanDay2="";
            }
            cursor.close();
            cursor=null;
        }catch(Exception e){
            Log.d(TAG, "3database error");
        }

        datas = new String[]{Ilju,HanDay2};
        // Stays 0 when query 18 finds no row or fails, so finalUseDay then equals
        // userCheckValue[11] alone.
        int TGseq=0;
        try {
            cursor = dbh2.selectData(aconfig.getSql(datas, 18));

            if(cursor.moveToNext()){
                TGseq = cursor.getInt(0);
            }else{
                TGseq=0;
            }
            cursor.close();
            cursor=null;
        }catch(Exception e){
            Log.d(TAG, "4database error");
        }

        // For example, TGseq 3 and userCheckValue[11] "12" give 15, which is passed to Daejungsu
        // as "15". A non-numeric entry throws NumberFormatException, and nothing here catches it.
        int finalUseDay = TGseq+Integer.parseInt(userCheckValue[11]);
        Daejungsu daejungsu = new Daejungsu(finalUseDay+"");
        // Eighteen slots are filled from query 11. With no row they stay null, and the split of
        // slot 9 below then throws NullPointerException.
        String[] today_unse_detail = new String[18];
        String TODAY = "";

        String [] datas3 = new String[]{currentDateTime[0]+"-"+currentDateTime[1]+"-"+currentDateTime[2]};
        try {

            cursor = dbh2.selectData(aconfig.getSql(datas3, 9));

            if(cursor.moveToNext()){
                TODAY = cursor.getString(0);
            }else{
                TODAY = "";
            }
            cursor.close();
            cursor=null;
        }catch(Exception e){
            Log.d(TAG, "1database error");
        }

        // The leading "" makes this string concatenation rather than addition, so values 1 and 5
        // give "15", not 6.
        String FourHan = ""+daejungsu.getDaejungsu(2)+daejungsu.getDaejungsu(3);
        // Takes the last two characters of TODAY. An empty TODAY, when query 9 returns no row,
        // makes substring throw StringIndexOutOfBoundsException.
        String OneHan = TODAY.substring(TODAY.length()-2);

        datas = new String[]{FourHan,OneHan};
        try {
            cursor = dbh2.selectData(aconfig.getSql(datas, 10));

            if(cursor.moveToNext()){
                todayday = cursor.getString(0);
            }else{
                todayday="";
            }
            cursor.close();
            cursor=null;
        }catch(Exception e){
            Log.d(TAG, "2database error");
        }

        // The second "-" field of TODAY, read as a number, picks the row variant: "07" gives 7,
        // which is odd, so "B", while "08" gives "A".
        int tmpocto = Integer.parseInt(TODAY.split("-")[1]);
        Log.d("#@#", tmpocto+";");
        String octoevenoradd="";
        if(tmpocto%2==0){
            octoevenoradd="A";//even
        }else{
            octoevenoradd="B";//odd
        }

        datas = new String[]{todayday,octoevenoradd};
        try {
            cursor = dbh2.selectData(aconfig.getSql(datas, 11));

            if(cursor.moveToNext()){
                // Slot order differs from column order: columns 0-4 go to slots 0-4, columns 7-17
                // to slots 5-15, and columns 5 and 6 to slots 16 and 17.
                today_unse_detail[0]=cursor.getString(0);
                today_unse_detail[1]=cursor.getString(1);
                today_unse_detail[2]=cursor.getString(2);
                today_unse_detail[3]=cursor.getString(3);
                today_unse_detail[4]=cursor.getString(4);

                today_unse_detail[5]=cursor.getString(7);
                today_unse_detail[6]=cursor.getString(8);
                today_unse_detail[7]=cursor.getString(9);
                today_unse_detail[8]=cursor.getString(10);
                today_unse_detail[9]=cursor.getString(11);
                today_unse_detail[10]=cursor.getString(12);
                today_unse_detail[11]=cursor.getString(13);
                today_unse_detail[12]=cursor.getString(14);
                today_unse_detail[13]=cursor.getString(15);
                today_unse_detail[14]=cursor.getString(16);
                today_unse_detail[15]=cursor.getString(17);

                today_unse_detail[16]=cursor.getString(5);
                today_unse_detail[17]=cursor.getString(6);
            }
            cursor.close();
            cursor=null;
        }catch(Exception e){
            Log.d(TAG, "2database error");
        }//cursor
        // Closed only after the last query, because every lookup above shares this one handler.
        dbh2.close();

        //setData
        tv_today_unse1.setText(today_unse_detail[0]);
        tv_today_unse2.setText(today_unse_detail[1]);
        tv_today_unse3.setText(today_unse_detail[2]);
        tv_today_unse4.setText(today_unse_detail[3]);
        tv_today_unse5.setText(today_unse_detail[4]);

        tv_today_unse16.setText(today_unse_detail[16]);
        tv_today_unse17.setText(today_unse_detail[17]);

        tv_today_unse6.setText(today_unse_detail[5]);
        tv_today_unse7.setText(today_unse_detail[6]);
        tv_today_unse8.setText(today_unse_detail[7]);

        //오늘의 행운색
        int [] loadimage = aconfig.getColorRes(today_unse_detail[8]);

        //오늘의 행운수
        String[] tmp_arr = today_unse_detail[9].split(",");
        // Slot 9 holds a comma list whose first three entries choose the number images, so "3, 17,
        // 25" gives 3, 17 and 25 after trim. Fewer than three entries throws
        // ArrayIndexOutOfBoundsException.
        iv_today_unse1.setBackgroundResource(aconfig.getNumImg(Integer.parseInt(tmp_arr[0].trim())));
        iv_today_unse2.setBackgroundResource(aconfig.getNumImg(Integer.parseInt(tmp_arr[1].trim())));
        iv_today_unse3.setBackgroundResource(aconfig.getNumImg(Integer.parseInt(tmp_arr[2].trim())));

        //오늘의 행운방향
        iv_today_unse4.setImageResource(aconfig.getCompImgRes(today_unse_detail[10]));
        // Slot 10 both picks the compass image above and is shown here as text with "쪽" appended.
        tv_today_unse11.setText(today_unse_detail[10]+"쪽");
        //오늘의 행운색
        iv_today_unse5.setImageResource(loadimage[0]);
        tv_today_unse9.setText(today_unse_detail[8]);

        // The header joins userCheckValue[2], the honorific phrase and the date parts separated by
        // dots.
        tv_today_unse10.setText(userCheckValue[2]+"님"+"의 오늘의 운세입니다. [ "+currentDateTime[0]+"."+currentDateTime[1]+"."+currentDateTime[2]+" ]");
    }

    //모든 버튼 액션
   public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Walks the tree depth first and sets the enabled state of every descendant, leaving the
        // root itself and any view with id bt_left untouched. Skipping bt_left also skips
        // recursion into it, so its children keep their state. The method is static, so it needs
        // no activity instance.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            //bt_left는 제외
            if(view.getId()==R.id.bt_left)
                continue;
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    // Click listeners for the left and right menu toggle
    public void onClick(View v) {

        switch(v.getId()) {

            case R.id.bt_left:
                menuLeftSlideAnimationToggle();
                break;
            case R.id.bt_right:
                menuRightSlideAnimationToggle();
                break;

            default:
                break;
        }

    }

    // Function to toggle left menu
    void menuLeftSlideAnimationToggle() {

        // The flag flips before anything else, so the next call, from bt_left or the overlay
        // touch, always takes the other branch. Opening shows the left menu and passes
        // self-relative offsets 0 to 0.75 to ExpandAnimation. It then disables the content tree
        // under ll_fragment's parent and turns on ll_empty as a touch catcher.
        if(!isLeftExpanded){

            isLeftExpanded = true;
            // Make sure left menu is visible
            leftMenuPanel.setVisibility(View.VISIBLE);

            // Animate the sliding panel to right
            new ExpandAnimation(slidingPanel,
                    panelWidth, "left", Animation.RELATIVE_TO_SELF,
                    0f,Animation.RELATIVE_TO_SELF,0.75f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f);

            // Disable the buttons
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment)
                    .getParent(),false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            // Enabled after the recursive disable, so the overlay stays touchable even if it lies
            // inside that tree.
            findViewById(R.id.ll_empty).setEnabled(true);
            // Any touch on the overlay toggles the menu closed, and returning true consumes the
            // event.
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    menuLeftSlideAnimationToggle();
                    return true;
                }
            });
        }
        // Animate to left
        else {
            // Closing reverses the opening steps. Re-enabling sets every descendant to enabled,
            // whatever its state was before the menu opened.
            isLeftExpanded = false;
            // Animate the sliding panel to left
            new CloseAnimation(slidingPanel,
                    panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.RELATIVE_TO_SELF, 0f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f);

            // Enable the buttons
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment)
                    .getParent(),true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);

        }

    }

    // Function to toggle the right menu
    public void menuRightSlideAnimationToggle() {

        // Follows the same steps as the left toggle but hides leftMenuPanel and uses offsets 0 to
        // -0.75, which move the panel the other way. Its state lives in the static
        // isRightExpanded.
        if (!isRightExpanded) {
            isRightExpanded = true;
            // Make sure left menu is not visible
            leftMenuPanel.setVisibility(View.GONE);
            // Animate the sliding panel to left
            new ExpandAnimation(slidingPanel,
                    panelWidth, "right",
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    -0.75f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f);

            // Disable buttons and touch of panel when the right menu is
            // visible
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment)
                    .getParent(),false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);

            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    menuRightSlideAnimationToggle();
                    return true;
                }
            });

        }
        else {
            isRightExpanded = false;
            // Animate the sliding panel to right
            new CloseAnimation(slidingPanel,
                    panelWidth, Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.RELATIVE_TO_SELF, 0f,Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f);

            // Enable the buttons
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment)
                    .getParent(),true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.guide_unse_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent;
        int id = item.getItemId();
        switch (id){
            case R.id.action_settings1:
                aconfig.companyInfoView(TodayUnse.this);
                return true;
            case R.id.action_settings2:
                // Opens the settings screen with GO_HOME, then sets RESULT_OK and finishes this
                // activity at once, without waiting for that screen's result.
                intent = new Intent(TodayUnse.this,GuideUnseSetting.class);
                startActivityForResult(intent,GO_HOME);
                this.setResult(RESULT_OK);
                finish();
                return true;
            case R.id.action_settings3:
                aconfig.finishApp(TodayUnse.this);
                return true;
            default:
                // Items without a submenu only show their title in a toast and count as handled;
                // items with a submenu fall through and return false.
                if (!item.hasSubMenu()) {
                    Toast.makeText(this, item.getTitle(),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Passes an OK result from the settings screen up to this activity's caller by finishing with
     * RESULT_OK. Other request codes and results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GO_HOME)
        {
            if (resultCode == RESULT_OK)
            {
                this.setResult(RESULT_OK);
                finish();
            }
        }

    }

    //로딩 다이얼로그가 남아 있으면 닫는다
    @Override
    protected void onStop() {
        super.onStop();
        // Hides a loading dialog still held by CDialog, so it does not remain once the screen
        // stops.
        if(CDialog.getDialog()!=null){
            CDialog.hideLoading();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        //Left menu bar
        dbHandler = SQL_DBHandler.open(TodayUnse.this);
        // The handler is opened just for this constructor and closed on the next line, so
        // LeftMenuSetting must read everything it needs during construction. This runs on every
        // resume and replaces lms with a fresh instance.
        lms = new LeftMenuSetting(ic_leftslidemenu,dbHandler,TodayUnse.this);
        dbHandler.close();
        lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true,TodayUnse.this);
    }

}
