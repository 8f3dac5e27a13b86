/*
 * Labels the eight level buttons from the language saved on the fourth line of info.txt, and on a
 * press animates that button and starts GameActivity with its level as the LEVEL extra. Read_Info
 * runs before the labelling loop because the loop chooses RU or EN from LANG.
 */
package evdador.one_second_before;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * One button per level, 1 to 8, labelled in the saved language; a press opens GameActivity on it.
 */
public class MenuActivity extends Activity implements View.OnClickListener{
    private AQuery queryHelper;
    /**
     * Any value but "RU" gives English labels, so a missing info.txt, or one shorter than four
     * lines, leaves "NO" and English.
     */
    String LANG = "NO";
    /**
     * Index i ties a button to EN[i] or RU[i] and to level i+1, so the three arrays must keep the
     * same length and order.
     */
    int[] LEVELS = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5, R.id.level6, R.id.level7, R.id.level8};
    // The level themes, in the order of GameActivity's start sounds.
    String[] EN = {"Animals", "Sport", "Transport", "People", "Nature", "Kids", "Science", "Disasters"};
    String[] RU = {"Животные", "Спорт", "Транспорт", "Люди", "Природа", "Дети", "Наука", "Катастрофы"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        queryHelper = new AQuery(this);
        Read_Info();
        for (int i = 0; i < LEVELS.length; i++) {
            findViewById(LEVELS[i]).setOnClickListener(this);
            // For example, i = 2 with LANG "RU" gives "3. Транспорт".
            queryHelper.id(LEVELS[i]).text((i + 1) + ". " + (LANG.equals("RU") ? RU[i] : EN[i]));
        }
    }
    public void onClick(View v) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (v.getId() == LEVELS[i]) {
                queryHelper.id(v).animate(R.anim.kn_up);
                Intent intent = new Intent();
                intent.setClass(this, GameActivity.class);
                intent.putExtra("LEVEL", i + 1);
                startActivity(intent);
            }
        }
    }
    // info.txt lines: AUTH, REW, ADS_FREE, LANG, SERT; only LANG is needed here.
    void Read_Info(){
    	try{
    		// Any failure, a missing file included, is caught and printed and leaves LANG as it
    		// was.
    		BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("info.txt")));
    		String line;
    		int temp_no = 0;
    		while((line = br.readLine()) != null){
    			temp_no++;
    			if(temp_no==4){LANG=line;}
    		}
    		br.close();
    	}catch(Exception e){e.printStackTrace();}
    }
}
