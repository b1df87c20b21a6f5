/*
 * Shows a new best trial lap time and lets the player store it under a name. onResume reads the
 * pending RlocHighScore from the shared options holder and fills in the title and the name field.
 * Save copies the entered name into that score, adds it to the high scores, marks it for
 * highlighting and immediate display, persists the name with all the options, and closes the
 * screen. Cancel only closes it, and onPause clears the pending time once the screen is finishing.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RlocBestLapMenu extends Activity {

	private RlocHighScore timeToStore;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth(); 
        
        // The layout is chosen by screen width in pixels against two thresholds, checking the
        // largest first.
        if (width >= RlocOptionsHolder.highResLength) {
        	setContentView(R.layout.best_lap_menu_high);
        } else if (width >= RlocOptionsHolder.normalResLength){ 
        	setContentView(R.layout.best_lap_menu);
        } else {
        	setContentView(R.layout.best_lap_menu_low);
        }
    	
        final EditText edittext = (EditText) findViewById(R.id.best_lap_player_name);
        
        Button saveButton = (Button) findViewById(R.id.best_lap_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
        	@Override
    	    public void onClick(View v) {
        		String playerName = edittext.getText().toString();
        		RlocHighScore score = timeToStore;
        		// Set HighScore
        		RlocMenu.optionsHolder.bestTrialLapTime = null;
        		score.playerName = playerName;
        		RlocMenu.optionsHolder.addHighScore(score);
        		RlocMenu.optionsHolder.showHighScoresNow = true;
        		RlocMenu.optionsHolder.highScoreHighlight = score;
        		
        		
        		// Save name
        		savePlayerName(playerName);
    			// Finishing leads to onPause with isFinishing true, which clears the pending time
    			// again.
    			finish();
        	}
        });
        
        Button cancelButton = (Button) findViewById(R.id.best_lap_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
        	@Override
    	    public void onClick(View v) {
				finish();
    	    }
        });
        
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Only on leaving for good: a screen that is paused and resumed still reads the time.
		if (isFinishing())
			RlocMenu.optionsHolder.bestTrialLapTime = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read in onResume rather than onCreate; bestTrialLapTime must be non-null here, since its
		// lapTime is read straight away.
		timeToStore = RlocMenu.optionsHolder.bestTrialLapTime;

        TextView titleText = (TextView) findViewById(R.id.best_lap_text);
        
        String textForTitle = "You have set new high score: " + RlocRaceControl.formatLapTime(timeToStore.lapTime);
        titleText.setText(textForTitle);
        final EditText edittext = (EditText) findViewById(R.id.best_lap_player_name);
    	
        // The field starts with the last saved player name, with the cursor placed at the end.
        edittext.setText(RlocMenu.optionsHolder.playerName);
        edittext.setSelection(edittext.getText().length());
	}
	
	public void savePlayerName(String newPlayerName) {
		// save
        SharedPreferences prefs = getSharedPreferences(RlocMenu.sharedPrefsKey, MODE_PRIVATE);
		RlocMenu.optionsHolder.playerName = newPlayerName;
		// The whole options string is rewritten, with playerName updated first so the new name is
		// included.
		String value = RlocMenu.optionsHolder.getGameOptionsStringValue();
		SharedPreferences.Editor prefValueEditor = prefs.edit();
		prefValueEditor.putString(RlocMenu.sharedPrefsGameOptionsKey, value);
		// commit writes the preferences synchronously before returning.
		prefValueEditor.commit();
	}
	   
}
