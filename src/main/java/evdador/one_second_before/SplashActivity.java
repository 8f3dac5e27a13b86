/*
 * Reads saved settings from a private text file, then drives a timed splash sequence from a 100 ms
 * timer whose ticks run on the UI thread. The splash fades in and out, and if no language is
 * saved, a language picker appears and the ticks hold until one is tapped. A tap stores the choice
 * and rewrites all five settings. Ticking then resumes, the splash returns with a
 * language-specific background, and the menu activity opens before this one finishes. The timer is
 * cancelled in onDestroy.
 */
package evdador.one_second_before;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity implements View.OnClickListener{
    private AQuery queryHelper;
    Timer timer = new Timer();
    /**
     * These defaults stand until Read_Info overrides them, and Write_Info saves them back as they
     * are.
     */
    int AUTH = 2;
    int REW = 0;
    int ADS_FREE = 0;
    /**
     * "NO" means no language has been chosen yet, which holds the tick counter at 39.
     */
    String LANG = "NO";
    int SERT = 0;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        queryHelper = new AQuery(this);
        LinearLayout lang_en = (LinearLayout) findViewById(R.id.lang_en);
        LinearLayout lang_ru = (LinearLayout) findViewById(R.id.lang_ru);
        lang_en.setOnClickListener(this);
        lang_ru.setOnClickListener(this);
        // Both panels start hidden, and the ticks reveal them.
        queryHelper.id(R.id.splash).visibility(View.INVISIBLE);
        queryHelper.id(R.id.lang).visibility(View.INVISIBLE);
        // Settings are read before the timer starts, so a saved LANG skips the picker.
        Read_Info();
        splashStart();
    }
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching views after the activity is gone.
        timer.cancel();
    }
     void splashStart(){
    	// The first tick runs at once and then every 100 ms, so tick 10 is about 1 s and tick 80
    	// about 8 s when a language is already saved.
    	timer.schedule(new TimerTask() {
        	int tick = 0;
			public void run() {
			  // Timer tasks run off the UI thread, so view changes are posted back to it.
			  runOnUiThread(new Runnable() {
				 public void run() {
					 // the counter stops at 39 until a language has been chosen
					 if(LANG!="NO" || tick<39)tick++;
					 if(tick==10)queryHelper.id(R.id.splash).visibility(View.VISIBLE);
					 if(tick==10)queryHelper.id(R.id.splash).animate(R.anim.anim_splash_on);
					 if(tick==30)queryHelper.id(R.id.splash).animate(R.anim.anim_splash_off);
					 if(tick==39 && LANG.equals("NO")){queryHelper.id(R.id.splash).visibility(View.INVISIBLE);queryHelper.id(R.id.lang).visibility(View.VISIBLE);}
					 if(tick==40)queryHelper.id(R.id.lang).visibility(View.INVISIBLE);
					 if(tick==40)queryHelper.id(R.id.splash).visibility(View.VISIBLE);
					 if(tick==40 && LANG.equals("EN"))queryHelper.id(R.id.splash).background(R.drawable.splash_eng);
					 if(tick==40 && LANG.equals("RU"))queryHelper.id(R.id.splash).background(R.drawable.splash_rus);
					 if(tick==40)queryHelper.id(R.id.splash).animate(R.anim.anim_splash_on);
					 if(tick==80)startMenu();
					 // Cancels only this task; the Timer itself is cancelled in onDestroy.
					 if(tick==80)cancel();
					}
			  });
			}
		},0,100);    	
    }
     void startMenu(){
 		Intent intent = new Intent();
        intent.setClass(this, MenuActivity.class); 
        startActivity(intent);  
        // Finishing removes the splash, so back does not return to it.
        finish();     	
     }
     public void onClick(View v) {
         switch (v.getId()) {
         case R.id.lang_en:
    		 queryHelper.id(R.id.lang_en).animate(R.anim.kn_up);
    		 LANG="EN";
    		 // Saving LANG lets the counter move past 39 on the next tick.
    		 Write_Info();
             break;
         case R.id.lang_ru:
    		 queryHelper.id(R.id.lang_ru).animate(R.anim.kn_up);
    		 LANG="RU";
    		 Write_Info();
             break;             
         }
     }    
	// info.txt lines: AUTH, REW, ADS_FREE, LANG, SERT
	void Read_Info(){
    	try{
    		File sdCardFile = new File("info.txt");
    		if(sdCardFile.exists()){
    		}else{
    			    FileInputStream fis = openFileInput("info.txt");
    			    InputStreamReader isr = new InputStreamReader(fis);
    			    BufferedReader br = new BufferedReader(isr);
    			    String line;
    			    int temp_no = 0;
    			    // Values are matched by line position: missing lines keep their defaults and
    			    // extra lines are ignored. A non-numeric line throws, which is caught below
    			    // with earlier values kept.
    			    while((line = br.readLine()) != null){
        				temp_no++;
        				if(temp_no==1){AUTH=Integer.valueOf(line);}
        				if(temp_no==2){REW=Integer.valueOf(line);}
        				if(temp_no==3){ADS_FREE=Integer.valueOf(line);}
        				if(temp_no==4){LANG=line;}//EN or RU
    				if(temp_no==5){SERT=Integer.valueOf(line);}
    			    }
    			    br.close();
    		}
    	}catch(Exception e){e.printStackTrace();}
    }  
    void Write_Info(){
    	try{
    		    // MODE_PRIVATE replaces the whole file on each write.
    		    FileOutputStream fileOut = openFileOutput("info.txt", MODE_PRIVATE);
    		    OutputStreamWriter outputWriter = new OutputStreamWriter(fileOut);
    		    // The order must match the positions Read_Info expects.
    		    outputWriter.write(AUTH+"\n"+REW+"\n"+ADS_FREE+"\n"+LANG+"\n"+SERT);
    		    outputWriter.close();
    	}catch(Exception e){e.printStackTrace();}
    }	    
                
}
