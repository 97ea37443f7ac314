/*
 * Provides a menu screen of eight image tiles plus a sliding side panel. Each tile starts the
 * GuideUnseSub action for request GO_HOME with its own "mode" string. An OK result from that
 * screen is passed on with setResult and this screen finishes, so a chain of screens closes back
 * to home. The left button slides the main panel right by 75% of its width to show the left menu.
 * While the panel is open, the content under ll_fragment's parent is disabled, and a full-screen
 * ll_empty layer closes the panel on any touch. The left menu is rebuilt from the database on each
 * resume.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;

public class GuideUnseNoleter extends AppCompatActivity {
	
	private final String TAG = "GuideUnseNoleter";
	
	BottomMenuBar bottomMenuBar;
	/**
	 * Request code used for every launched screen; only an OK result under it finishes this
	 * screen.
	 */
	private final int GO_HOME = 2; 
	boolean mFlag = false;
	
	AppConfig aconfig;
	AlertDialog.Builder builder;
	
	int memberCount = 0;
	
	final Handler handler = new Handler();
	
	/**
	 * Static, so the open state is shared by all instances of this class and outlives any one of
	 * them; onStop resets only the left flag.
	 */
	private static boolean isLeftExpanded;
	public static boolean isRightExpanded;
	/**
	 * Three quarters of the screen width, for example 810 px on a 1080 px screen.
	 */
	private int panelWidth = 0;
	LinearLayout slidingPanel;
	LinearLayout leftMenuPanel;
	
	
	View ic_leftslidemenu;
	LeftMenuSetting lms;

	SQL_DBHandler dbHandler;
	
	ImageView iv_noleter1;
	ImageView iv_noleter2;
	ImageView iv_noleter3;
	ImageView iv_noleter4;
	ImageView iv_noleter5;
	ImageView iv_noleter6;
	ImageView iv_noleter7;
	ImageView iv_noleter8;	
	
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide_unse_noleter);
		
		
			
		aconfig = AppConfig.getInstance();
		
		bottomMenuBar = (BottomMenuBar) this.findViewById(R.id.tl_bottom_menu_bar);
		
        // The bottom bar is given this activity so it can finish it and set its result.
        bottomMenuBar.cmdSetAcitivityFinish(true);
        bottomMenuBar.cmdSetActivityResult(true, this);
    	bottomMenuBar.cmdSetButtonOn(0);	

		iv_noleter1 = (ImageView) findViewById(R.id.iv_noleter1);
		iv_noleter2 = (ImageView) findViewById(R.id.iv_noleter2);
		iv_noleter3 = (ImageView) findViewById(R.id.iv_noleter3);
		iv_noleter4 = (ImageView) findViewById(R.id.iv_noleter4);
		iv_noleter5 = (ImageView) findViewById(R.id.iv_noleter5);
		iv_noleter6 = (ImageView) findViewById(R.id.iv_noleter6);
		iv_noleter7 = (ImageView) findViewById(R.id.iv_noleter7);
		iv_noleter8 = (ImageView) findViewById(R.id.iv_noleter8);
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	    panelWidth = (int) ((metrics.widthPixels)*0.75);    
	    
	    setClickListener();
	    
	    // Only bt_left gets this listener, so a click here always takes the left-toggle case.
	    ImageView bt_left = (ImageView) findViewById( R.id.bt_left );
	    bt_left.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		switch (v.getId()) {
	    			case R.id.bt_left:
	    				menuLeftSlideAnimationToggle();
	    				break;
	    			case R.id.bt_right:
	    				menuRightSlideAnimationToggle();
	    				break;
	    		}
	    	}
	    });
	    
		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
	    
 	    FrameLayout.LayoutParams params1 = null;
 	    
 	    // The sliding panel is pinned to the full screen width, so its 0.75 RELATIVE_TO_SELF shift
 	    // equals panelWidth. On a 1080 px screen it moves 810 px, exactly the width given to
 	    // leftMenuPanel below.
 	    slidingPanel = (LinearLayout) findViewById( R.id.slidingPanel );
 	    params1 = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
 	    params1.width = metrics.widthPixels;
 	    slidingPanel.setLayoutParams(params1);
	    
 	    leftMenuPanel = (LinearLayout) findViewById( R.id.leftMenuPanel );
 	    params1 = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
 	    params1.width = panelWidth;
	    leftMenuPanel.setLayoutParams(params1);
	    
		
	}
	
	/**
	 * Every tile stores its Intent in the shared field intent and differs only in the "mode"
	 * extra. The receiving screen interprets that string; this class never parses it.
	 */
	public void setClickListener() {

		iv_noleter1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "69&acode=LF034");
				startActivityForResult(intent, GO_HOME);
			}
		}); 		
		
		iv_noleter2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "70&acode=TH080");
				startActivityForResult(intent, GO_HOME);
			}
		});
	
		
		iv_noleter3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "&go_url=/guide/unse/west/showtaro/select_answer.asp&acode=WE184");
				startActivityForResult(intent, GO_HOME);
			}
		});
		
		iv_noleter4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "&go_url=/guide/unse/theme/JuyukunseLoveUn/juyuk_input.asp&acode=TH090");
				startActivityForResult(intent, GO_HOME);
			}
		});
		
		iv_noleter5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "&go_url=/guide/unse/west/Helpmetaro/helpme_tarot_main.asp&acode=WE186");
				startActivityForResult(intent, GO_HOME);
			}
		});	    
		
		iv_noleter6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "&go_url=/guide/unse/theme/Juyukunse/juyuk_unse_01.asp&acode=TH084");
				startActivityForResult(intent, GO_HOME);
			}
		});		

		iv_noleter7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "49");
				startActivityForResult(intent, GO_HOME);
			}
		});	
		
		iv_noleter8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent("com.alvitia.guideunse.GuideUnseSub");
				intent.putExtra("mode", "33");
				startActivityForResult(intent, GO_HOME);
			}
		});		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Only RESULT_OK under GO_HOME passes through, so a cancelled sub-screen brings the user
		// back to this menu.
		if (requestCode == GO_HOME && resultCode == RESULT_OK) {
			
			setResult(RESULT_OK);
			finish();
		}
		
		
	}
	
	@Override
	protected void onResume() {
		
		// The handler is closed right after LeftMenuSetting is built, so the menu gets a fresh
		// handler and contents on every resume.
		dbHandler = SQL_DBHandler.open(this);
		
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, GuideUnseNoleter.this);
		dbHandler.close();
		
        lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true, this);
        
		super.onResume();
	}
	
     void menuLeftSlideAnimationToggle() {
    	 
         // Opening the panel: it marks the state, shows the menu, and slides the content from 0 to
         // 0.75 of its own width. It then locks the content and shows the overlay. Closing
         // reverses the slide and removes the overlay.
         if(!isLeftExpanded) {	        
        	 
             isLeftExpanded = true;
             
             leftMenuPanel.setVisibility(View.VISIBLE);	            
             
             new ExpandAnimation(slidingPanel, panelWidth, "left", TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.75f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f); 
         
             FrameLayout fl = (FrameLayout) findViewById(R.id.ll_fragment);
             // Disables the whole content tree except bt_left, so the toggle button keeps working
             // while the panel is open.
             enableDisableViewGroup((FrameLayout)fl.getParent(),false);                
             
             ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
             findViewById(R.id.ll_empty).setEnabled(true);
             // The overlay consumes every touch and any touch closes the panel, so taps never
             // reach the disabled content.
             findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     menuLeftSlideAnimationToggle();
                     return true;
                 }
             });
             
					
         } else {    		
 			isLeftExpanded = false;
 			
            new CloseAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f);
            
            FrameLayout fl = (FrameLayout) findViewById(R.id.ll_fragment);
            
            enableDisableViewGroup((FrameLayout)fl.getParent(),true);
            
            
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);			
         }

     }
     
     
     /**
      * Works like the left toggle but hides leftMenuPanel and slides the content by -0.75, which
      * is to the left.
      */
     public void menuRightSlideAnimationToggle() {

         if(!isRightExpanded) {
        	 
             isRightExpanded = true;	            

             leftMenuPanel.setVisibility(View.GONE);	            

             
             new ExpandAnimation(slidingPanel, panelWidth, "right", TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -0.75f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f); 
         
             FrameLayout fl = (FrameLayout) findViewById(R.id.ll_fragment);
             enableDisableViewGroup((FrameLayout)fl.getParent(),false);
             
             ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
             findViewById(R.id.ll_empty).setEnabled(true);
             
             findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     menuRightSlideAnimationToggle();
                     return true;
                 }
             });
             
         } else {
             isRightExpanded = false;
             
             new CloseAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, -0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f);
        
             FrameLayout fl = (FrameLayout) findViewById(R.id.ll_fragment);
             enableDisableViewGroup((FrameLayout)fl.getParent(),true);
             
             ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
             findViewById(R.id.ll_empty).setEnabled(false);             
         }
     } 
     
     
     /**
      * Recursive: every descendant gets pflag except bt_left, and a ViewGroup with the bt_left id
      * is skipped together with everything under it.
      */
     public static void enableDisableViewGroup(ViewGroup viewGroup, boolean pflag) {
         int childCount = viewGroup.getChildCount();
         for (int i = 0; i < childCount; i++) {
             View view = viewGroup.getChildAt(i);
                        
             if(view.getId() != R.id.bt_left) {
                 view.setEnabled(pflag);
                 if (view instanceof ViewGroup) {
                     enableDisableViewGroup((ViewGroup) view, pflag);                
                 }
             }             
         }
     }	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guide_unse_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings1:
			
			aconfig.companyInfoView(GuideUnseNoleter.this);
			
			return true;

		case R.id.action_settings2:
			
			// Starts settings, then at once reports OK and finishes, so any caller waiting on this
			// screen closes too.
			Intent intent = new Intent(this, GuideUnseSetting.class);
			
			startActivityForResult(intent, GO_HOME);
			
			setResult(RESULT_OK);
			finish();
			
			return true;
			
		case R.id.action_settings3:
			
			aconfig.finishApp(GuideUnseNoleter.this);
			
			return true;			
		// An item with no handler and no submenu just toasts its title and counts as handled.
		default:
			if (!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				return true;
			} else {
				return false;
			}
		}
	}
	
	
    @Override
    protected void onStop() {
        if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
        
        super.onStop();
    }
    
}
