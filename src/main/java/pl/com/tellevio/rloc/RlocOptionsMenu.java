/*
 * An Android settings screen that edits the shared RlocMenu.optionsHolder object and stores it in
 * SharedPreferences as one string. onCreate picks a layout by screen width and wires each
 * checkbox, seek bar and radio button. A user change writes straight into the holder and saves the
 * whole string at once. The three reset buttons act only after a Yes in a confirmation dialog.
 * onResume copies holder values into the widgets through loadAllOptions, and onPause reads every
 * widget back into the holder through saveAllOptions and saves again; the player name field has no
 * listener, so it is stored only on pause.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Holds no fields of its own; every setting lives in the static RlocMenu.optionsHolder, so values
 * edited here are seen by the rest of the game as soon as they are assigned.
 */
public class RlocOptionsMenu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The width is the default display's width in pixels, read once at creation, so the layout
	    // is not chosen again unless the activity is recreated.
	    Display display = getWindowManager().getDefaultDisplay(); 
	    int width = display.getWidth();  // deprecated

	    // The high threshold is tested first, so a width that meets both thresholds gets the high
	    // layout; a width below normalResLength falls through to the low layout.
	    if (width  >= RlocOptionsHolder.highResLength)
	    	setContentView(R.layout.options_menu_high);
	    else
	    if (width >= RlocOptionsHolder.normalResLength)	    	
	    	setContentView(R.layout.options_menu);
	    else
			setContentView(R.layout.options_menu_low);

        // Every layout variant must define all the ids looked up below, since findViewById returns
        // null for a missing id and the following setOnClickListener call would then throw.
        CheckBox checkboxHelp = (CheckBox) findViewById(R.id.show_help_check);
        // A click listener fires only on user taps, not on the setChecked calls in loadAllOptions,
        // so refreshing the screen does not write these flags back.
        checkboxHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
		        	RlocMenu.optionsHolder.showHelp = true;
				}
				else
					RlocMenu.optionsHolder.showHelp = false;

					
				// The full options string is rebuilt and written, not just this flag, so each tap
				// persists every value the holder has at that moment.
				saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
		});

        CheckBox checkboxGrid = (CheckBox) findViewById(R.id.show_startgrid_check);
        checkboxGrid.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
		        	RlocMenu.optionsHolder.showGrid = true;
				}
				else
					RlocMenu.optionsHolder.showGrid = false;

					
				saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
		});
    	

        CheckBox checkboxGaps = (CheckBox) findViewById(R.id.show_split_check);
        checkboxGaps.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
		        	RlocMenu.optionsHolder.showRaceSplitGaps = true;
				}
				else
					RlocMenu.optionsHolder.showRaceSplitGaps = false;

					
				saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
		});
        
        
    	// Both the Yes and No buttons share this listener; only BUTTON_POSITIVE does anything, and
    	// No falls to the default branch so the dialog just closes.
    	final DialogInterface.OnClickListener resetLeagueClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	// Only the holder method is called here; this branch does not touch
                	// SharedPreferences itself.
                	RlocMenu.optionsHolder.resetLeague();
                	Toast.makeText(getApplicationContext(), "League table reset", Toast.LENGTH_SHORT).show();
                	
                    break;

                default: break;
            	}					
            }
        };
        
        Button resetLeagueButton = (Button) findViewById(R.id.reset_league_button);
        resetLeagueButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is built on the tapped view's context, which is this activity, and is
				// shown without an icon.
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			    builder.setMessage("Reset league table? Are you sure?");
			    builder.setPositiveButton("Yes", resetLeagueClickListener);
			    builder.setNegativeButton("No", resetLeagueClickListener);
			    builder.setIcon(null);
			    builder.show();
			}
		});		

    	// Same pattern as the league reset: the action runs only when the positive button is
    	// pressed.
    	final DialogInterface.OnClickListener resetScoresClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	// As with the league reset, this branch does not write SharedPreferences
                	// itself.
                	RlocMenu.optionsHolder.resetScores();
                	Toast.makeText(getApplicationContext(), "High scores reset", Toast.LENGTH_SHORT).show();
                	
                    break;

                default: break;
            	}					
            }
        };
        
        Button resetScoresButton = (Button) findViewById(R.id.reset_scores_button);
        resetScoresButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			    builder.setMessage("Reset high scores? Are you sure?");
			    builder.setPositiveButton("Yes", resetScoresClickListener);
			    builder.setNegativeButton("No", resetScoresClickListener);
			    builder.setIcon(null);
			    builder.show();
			}
		});		        

    	// Unlike the other two resets, this one clears both the in-memory state and the stored
    	// copy.
    	final DialogInterface.OnClickListener resetMStonesClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	// The holder is reset first and then the stored milestone string is
                	// overwritten with an empty string, so memory and storage are both cleared
                	// after a Yes.
                	RlocMenu.optionsHolder.resetMileStones();
           			resetMileStonesPrefs();			
                	
                	Toast.makeText(getApplicationContext(), "Mile Stones reset", Toast.LENGTH_SHORT).show();
                	
                    break;

                default: break;
            	}					
            }
        };
        
        Button resetMStonesButton = (Button) findViewById(R.id.reset_mstones_button);
        resetMStonesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			    builder.setMessage("Reset mile stones? Are you sure?");
			    builder.setPositiveButton("Yes", resetMStonesClickListener);
			    builder.setNegativeButton("No", resetMStonesClickListener);
			    builder.setIcon(null);
			    builder.show();
			}
		});
                
        
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Finishing runs onPause, which calls saveAllOptions, so leaving by this button
				// also stores the player name.
				finish();				
			}
		});


        // Stored as a separate flag, so the volume sliders below keep their values while sound is
        // muted.
        CheckBox checkboxSndMute = (CheckBox) findViewById(R.id.sound_mute);
        checkboxSndMute.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
		        	RlocMenu.optionsHolder.soundMuted = true;
				}
				else
					RlocMenu.optionsHolder.soundMuted = false;
					
				saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
		});        
        
        // Only user-driven progress changes are copied during a drag, so setProgress in
        // loadAllOptions does not write back through this path.
        SeekBar engVol = (SeekBar) findViewById(R.id.engine_volume);
        engVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
				if (fromUser)
					RlocMenu.optionsHolder.engineSoundVolume = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving waits until the finger lifts, so a drag from 10 to 60 makes one
                // preferences write instead of one per step.
                RlocMenu.optionsHolder.engineSoundVolume = seekBar.getProgress();
                        	
                saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
        });
        
        // Handled the same way as the engine slider: the value tracks the drag and is saved once
        // on release.
        SeekBar tyreVol = (SeekBar) findViewById(R.id.tyre_skid_volume);
        tyreVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
				if (fromUser)
					RlocMenu.optionsHolder.tyreSoundVolume = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                RlocMenu.optionsHolder.tyreSoundVolume = seekBar.getProgress();
                        	
                saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
        });
        
        // An OnCheckedChangeListener fires for both the button being checked and the one being
        // unchecked, so only the isChecked branch acts and a switch from Pad to Keys saves once.
        // It also fires on the setChecked calls in loadAllOptions whenever the state actually
        // changes.
        RadioButton radio1 = (RadioButton) findViewById(R.id.controls_keys);
        radio1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.controlsType = RlocControlsType.Keys;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });
        
        // Paired with the Keys button above; whichever becomes checked sets controlsType and
        // saves.
        RadioButton radio2 = (RadioButton) findViewById(R.id.controls_pad);
        radio2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.controlsType = RlocControlsType.Pad;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });
        
        // The three size buttons follow the same rule: only the newly checked one assigns
        // controlsSize and saves.
        RadioButton radioSize1 = (RadioButton) findViewById(R.id.controls_size_small);
        radioSize1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.controlsSize = RlocControlsSize.small;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });
        
        RadioButton radioSize2 = (RadioButton) findViewById(R.id.controls_size_medium);
        radioSize2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.controlsSize = RlocControlsSize.medium;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });
        
        RadioButton radioSize3 = (RadioButton) findViewById(R.id.controls_size_large);
        radioSize3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.controlsSize = RlocControlsSize.large;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });

		// The checkbox state maps onto the two-valued play games mode: checked means enabled,
		// unchecked means disabled.
		CheckBox checkboxGameApi = (CheckBox) findViewById(R.id.games_api_status);
		checkboxGameApi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
		        	RlocMenu.optionsHolder.playGamesMode = RlocGooglePlayGamesMode.enabled;
				}
				else
					RlocMenu.optionsHolder.playGamesMode = RlocGooglePlayGamesMode.disabled;
					
				saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
		});

        // Chooses which leaderboard type the summary uses; only the newly checked button assigns
        // it and saves.
        RadioButton rad1 = (RadioButton) findViewById(R.id.leader_type_public);
        rad1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary = RlocLeaderboardType.public_leaderboards;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });

        RadioButton rad2 = (RadioButton) findViewById(R.id.leader_type_social);
        rad2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary = RlocLeaderboardType.social_leaderboards;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });
        
        
        // The three time-span buttons set the summary leaderboard time; as with the other radio
        // buttons, an unchecked event is ignored.
        RadioButton r1 = (RadioButton) findViewById(R.id.leader_time_alltime);
        r1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.alltime;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });

        RadioButton r2 = (RadioButton) findViewById(R.id.leader_time_week);
        r2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.week;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });

        RadioButton r3 = (RadioButton) findViewById(R.id.leader_time_day);
        r3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.today;
					
					saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
				}
			}        	
        });
        
        
	}
	
	/**
	 * Runs on first display and on every return to this screen, so the widgets show the holder's
	 * values, including changes made elsewhere while this screen was hidden.
	 */
	@Override
	public void onResume(){
		super.onResume();

        loadAllOptions();
	}

	/**
	 * Pushes holder values into the widgets. Each radio group is set button by button, with the
	 * chosen one true and the rest false, so the result does not depend on how the layout groups
	 * the buttons.
	 */
	public void loadAllOptions(){
        CheckBox checkboxHelp = (CheckBox) findViewById(R.id.show_help_check);
        checkboxHelp.setChecked(RlocMenu.optionsHolder.showHelp);
		
        CheckBox checkboxGrid = (CheckBox) findViewById(R.id.show_startgrid_check);
        checkboxGrid.setChecked(RlocMenu.optionsHolder.showGrid);

        CheckBox checkboxGaps = (CheckBox) findViewById(R.id.show_split_check);
        checkboxGaps.setChecked(RlocMenu.optionsHolder.showRaceSplitGaps);
		
        EditText text = (EditText) findViewById(R.id.player_name);
        // The name field is filled from the holder here and read back only in saveAllOptions; no
        // listener saves it while typing.
        text.setText(RlocMenu.optionsHolder.playerName);

        CheckBox checkboxSndMute = (CheckBox) findViewById(R.id.sound_mute);
        checkboxSndMute.setChecked(RlocMenu.optionsHolder.soundMuted);

        SeekBar engVol = (SeekBar) findViewById(R.id.engine_volume);
        // Uses setProgress, so onProgressChanged runs with fromUser false and the holder is not
        // changed.
        engVol.setProgress(RlocMenu.optionsHolder.engineSoundVolume);

        SeekBar tyreVol = (SeekBar) findViewById(R.id.tyre_skid_volume);
        tyreVol.setProgress(RlocMenu.optionsHolder.tyreSoundVolume);

        RadioButton radio1 = (RadioButton) findViewById(R.id.controls_keys);
        RadioButton radio2 = (RadioButton) findViewById(R.id.controls_pad);

        // Any controlsType other than Keys shows the Pad button as checked.
        if (RlocMenu.optionsHolder.controlsType == RlocControlsType.Keys) {
        	radio1.setChecked(true);
        	radio2.setChecked(false);
        } else {
        	radio1.setChecked(false);
        	radio2.setChecked(true);
        }
        
        RadioButton radioSize1 = (RadioButton) findViewById(R.id.controls_size_small);
        RadioButton radioSize2 = (RadioButton) findViewById(R.id.controls_size_medium);
        RadioButton radioSize3 = (RadioButton) findViewById(R.id.controls_size_large);

        // Small and medium are matched explicitly; every other value, large included, shows the
        // large button.
        if (RlocMenu.optionsHolder.controlsSize == RlocControlsSize.small) {
        	radioSize1.setChecked(true);
        	radioSize2.setChecked(false);
        	radioSize3.setChecked(false);
        } else if (RlocMenu.optionsHolder.controlsSize == RlocControlsSize.medium){
        	radioSize1.setChecked(false);
        	radioSize2.setChecked(true);
        	radioSize3.setChecked(false);
        } else {
        	radioSize1.setChecked(false);
        	radioSize2.setChecked(false);
        	radioSize3.setChecked(true);
        }        


        CheckBox gameApiMode = (CheckBox) findViewById(R.id.games_api_status);
        // Only the enabled mode checks the box; every other mode leaves it unchecked.
        gameApiMode.setChecked((RlocMenu.optionsHolder.playGamesMode == RlocGooglePlayGamesMode.enabled) ? true : false);

        RadioButton rad1 = (RadioButton) findViewById(R.id.leader_type_public);
        RadioButton rad2 = (RadioButton) findViewById(R.id.leader_type_social);

        // Any type other than public shows the social button as checked.
        if (RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary == RlocLeaderboardType.public_leaderboards) {
        	rad1.setChecked(true);
        	rad2.setChecked(false);
        } else {
        	rad1.setChecked(false);
        	rad2.setChecked(true);
        }        


        RadioButton r1 = (RadioButton) findViewById(R.id.leader_time_alltime);
        RadioButton r2 = (RadioButton) findViewById(R.id.leader_time_week);
        RadioButton r3 = (RadioButton) findViewById(R.id.leader_time_day);

        // Alltime and week are matched explicitly; every other value shows the day button, which
        // maps to today.
        if (RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary == RlocLeaderboardTime.alltime) {
        	r1.setChecked(true);
        	r2.setChecked(false);
        	r3.setChecked(false);
        } else if (RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary == RlocLeaderboardTime.week){
        	r1.setChecked(false);
        	r2.setChecked(true);
        	r3.setChecked(false);
        } else {
        	r1.setChecked(false);
        	r2.setChecked(false);
        	r3.setChecked(true);
        }        
	}

	
	/**
	 * Saving here covers every way of leaving the screen, including the back button and the system
	 * back key, and it is the only place the player name is stored.
	 */
	@Override
	public void onPause(){
		super.onPause();

		saveAllOptions();
		
	}
	/**
	 * Reverses loadAllOptions by reading each widget into the holder and then writing the whole
	 * options string once. For each radio group only the leading buttons are read, and the last
	 * value is the fallback.
	 */
	public void saveAllOptions(){
        CheckBox checkboxHelp = (CheckBox) findViewById(R.id.show_help_check);
        RlocMenu.optionsHolder.showHelp = checkboxHelp.isChecked();
		
        CheckBox checkboxGrid = (CheckBox) findViewById(R.id.show_startgrid_check);
        RlocMenu.optionsHolder.showGrid = checkboxGrid.isChecked();

        CheckBox checkboxGaps = (CheckBox) findViewById(R.id.show_split_check);
        RlocMenu.optionsHolder.showRaceSplitGaps = checkboxGaps.isChecked();
		
        EditText text = (EditText) findViewById(R.id.player_name);
        // The text is copied as typed; an empty field stores an empty name.
        RlocMenu.optionsHolder.playerName = text.getText().toString();

        CheckBox checkboxSndMute = (CheckBox) findViewById(R.id.sound_mute);
        RlocMenu.optionsHolder.soundMuted = checkboxSndMute.isChecked(); 
        
        SeekBar engVol = (SeekBar) findViewById(R.id.engine_volume);
        RlocMenu.optionsHolder.engineSoundVolume = engVol.getProgress();

        SeekBar tyreVol = (SeekBar) findViewById(R.id.tyre_skid_volume);
        RlocMenu.optionsHolder.tyreSoundVolume = tyreVol.getProgress();
        
        RadioButton radio1 = (RadioButton) findViewById(R.id.controls_keys);

        // Only the Keys button is read; if it is not checked the type becomes Pad.
        if (radio1.isChecked()) {
        	RlocMenu.optionsHolder.controlsType = RlocControlsType.Keys;
        } else {
        	RlocMenu.optionsHolder.controlsType = RlocControlsType.Pad;
        }

        RadioButton radioSize1 = (RadioButton) findViewById(R.id.controls_size_small);
        RadioButton radioSize2 = (RadioButton) findViewById(R.id.controls_size_medium);

        // If neither small nor medium is checked, for example with only the large button selected,
        // the size becomes large.
        if (radioSize1.isChecked()) {
        	RlocMenu.optionsHolder.controlsSize = RlocControlsSize.small;
        } else if (radioSize2.isChecked()){
        	RlocMenu.optionsHolder.controlsSize = RlocControlsSize.medium;
        } else {
        	RlocMenu.optionsHolder.controlsSize = RlocControlsSize.large;
        }

        CheckBox checkboxGamesApi = (CheckBox) findViewById(R.id.games_api_status);
        if (checkboxGamesApi.isChecked())
        	RlocMenu.optionsHolder.playGamesMode = RlocGooglePlayGamesMode.enabled;
        else
        	RlocMenu.optionsHolder.playGamesMode = RlocGooglePlayGamesMode.disabled;

        
        RadioButton rad1 = (RadioButton) findViewById(R.id.leader_type_public);

        // Only the public button is read; any other state stores social.
        if (rad1.isChecked()) {
        	RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary = RlocLeaderboardType.public_leaderboards;
        } else {
        	RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary = RlocLeaderboardType.social_leaderboards;
        }        

        RadioButton r1 = (RadioButton) findViewById(R.id.leader_time_alltime);
        RadioButton r2 = (RadioButton) findViewById(R.id.leader_time_week);

        // Alltime is tried first, then week; if neither is checked the time becomes today.
        if (r1.isChecked()) {
        	RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.alltime;
        } else if (r2.isChecked()){
        	RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.week;
        } else {
        	RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.today;
        }        
              
        
        // save options to preferences - store as a String
        saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);		
	}

	
	/**
	 * Opens the same private preferences file used for game options and sets the milestone key to
	 * an empty string. commit writes synchronously on the calling thread, which here is the UI
	 * thread from the dialog callback.
	 */
	public void resetMileStonesPrefs(){

        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences prefs = getSharedPreferences(RlocMenu.sharedPrefsKey, MODE_PRIVATE);
        SharedPreferences.Editor prefValueEditor = prefs.edit();		

        prefValueEditor.putString(RlocMenu.sharedPrefsMileStonesKey, "");

        // IMPORTANT - to finalize the changes in shared prefs
        prefValueEditor.commit();
	}
	
	
	/**
	 * Writes the holder's serialised options under prefName in the basePrefName file and replaces
	 * any earlier value. Every call in this activity passes the RlocMenu file and key, so all
	 * settings share one stored string.
	 */
	public void saveGameOptionsToPrefs(String basePrefName, String prefName){
		
        SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE);
        SharedPreferences.Editor prefValueEditor = prefs.edit();		

        // The string is built from the holder's current state at call time, so callers must assign
        // the new value to the holder before calling this method.
        String value = RlocMenu.optionsHolder.getGameOptionsStringValue();
        prefValueEditor.putString(prefName, value);

        // IMPORTANT - to finalize the changes in shared prefs
        prefValueEditor.commit();		
		
		
	}
}
