/*
 * Shows the pre-race start grid. It picks a layout by screen width and fills four slots with AI
 * icons and names, or with an editable player name. It offers start, back and a grid-visibility
 * toggle. Start saves an edited name, marks a league race as started, then opens help or the race.
 * Leaving a league race here without starting it, by confirmed back or by the screen pausing,
 * records an aborted result through the league.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

public class RlocStartGridMenu extends Activity {
	private RlocGraphicsType graphType;
	private int playerNameEditTextId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Screen width picks both the layout and the icon resolution later used by setupPos.
		if (width >= RlocOptionsHolder.highResLength) {
			setContentView(R.layout.startgrid_menu_high);
			graphType = RlocGraphicsType.HDRes;
		}
		else if (width >= RlocOptionsHolder.normalResLength) {
			setContentView(R.layout.startgrid_menu);
			graphType = RlocGraphicsType.Normal;
		}
		else {
			setContentView(R.layout.startgrid_menu_low);
			graphType = RlocGraphicsType.LowRes;
		}

		// set funcionality for buttons
		// go
		Button okButton = (Button) findViewById(R.id.grid_ok_butt);
		okButton.setOnClickListener(new View.OnClickListener() {
			// playerNameEditTextId is set only when setupPos filled a player slot. Otherwise, no
			// name is read.
			public void onClick(View v) {
				// if player name was edited then set new name
				if (playerNameEditTextId != -1) {
					EditText txt = (EditText) findViewById(playerNameEditTextId);
					String plName = txt.getText().toString();
					if (!plName.equals(RlocMenu.optionsHolder.playerName))
						savePlayerName(plName);
				}
				finish();
				// Set before help too, so that this screen's onPause scores no abort.
				if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.leagueRace)
					RlocMenu.optionsHolder.leagueRaceStarted = true;
				
				if (RlocMenu.optionsHolder.showHelp) {
					// start help activity
					Intent helpIntent = new Intent(RlocStartGridMenu.this, RlocHelpMenu.class);
					startActivity(helpIntent);
				}
				else {
					// start activity
					Intent StartGameIntent = new Intent(RlocStartGridMenu.this, RlocTouch.class);
					startActivity(StartGameIntent);
				}
			}
		});
		
		// 'race abort' dialog listener
		final DialogInterface.OnClickListener abortLeagueRaceListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only "Yes" finishes. The resulting onPause then aborts the league race. "No"
				// just closes the dialog.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					finish();
					break;
				}
			}
		};
		
		// abort
		Button backButton = (Button) findViewById(R.id.grid_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.leagueRace) {
					// ask if aborted for 0 place
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMessage("Abort league race and get 0 pts for last place?");
					builder.setPositiveButton("Yes", abortLeagueRaceListener);
					builder.setNegativeButton("No", abortLeagueRaceListener);
					builder.setIcon(null);
					builder.show();
				} else
					finish();
			}
		});
		
		// showGrid toggle
		CheckBox showGrid = (CheckBox) findViewById(R.id.grid_show_toggle);
		// The checkbox is inverted: checked means the grid is hidden.
		showGrid.setChecked(!RlocMenu.optionsHolder.showGrid);
		showGrid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked())
					RlocMenu.optionsHolder.showGrid = false;
				else
					RlocMenu.optionsHolder.showGrid = true;
				// The whole options string is saved at once, so the toggle persists right away.
				saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// if league race is on and is not yet started
		// then finish it for 0pts
		if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.leagueRace
				&& !RlocMenu.optionsHolder.leagueRaceStarted) {
			// This also covers the app being left before start. A start press sets
			// leagueRaceStarted first, so it avoids the abort.
			abortLeagueRace();
		}
	}

	private void abortLeagueRace() {
		RlocMenu.optionsHolder.league
				.getAbortedRaceResults(RlocMenu.optionsHolder);
	}

	@Override
	public void onResume() {
		super.onResume();
		// set showGrid toggle
		CheckBox showGrid = (CheckBox) findViewById(R.id.grid_show_toggle);
		showGrid.setChecked(!RlocMenu.optionsHolder.showGrid);
		// initialize variables
		RlocMenu.optionsHolder.leagueRaceStarted = false;
		playerNameEditTextId = -1;
		// display ai participants names
		ArrayList<Integer> startGrid = RlocMenu.optionsHolder.startGrid2Race
				.get(0);
		int aiCharIdx = startGrid.get(0);
		setupPos(R.id.pos1_img, R.id.pos1_name, aiCharIdx);
		aiCharIdx = startGrid.get(1);
		setupPos(R.id.pos2_img, R.id.pos2_name, aiCharIdx);
		aiCharIdx = startGrid.get(2);
		setupPos(R.id.pos3_img, R.id.pos3_name, aiCharIdx);
		aiCharIdx = startGrid.get(3);
		setupPos(R.id.pos4_img, R.id.pos4_name, aiCharIdx);
	}

	private void setupPos(int imgAddr, int txtAddr, int aiCharIdx) {
		ImageView img = (ImageView) findViewById(imgAddr);
		EditText txt = (EditText) findViewById(txtAddr);
		// player
		if (aiCharIdx == -1) {
			img.setVisibility(View.INVISIBLE);
			txt.setEnabled(true);
			int c = Color.argb(178, 178, 178, 178);
			txt.setBackgroundColor(c);
			txt.setText(RlocMenu.optionsHolder.playerName);
			playerNameEditTextId = txtAddr;
		} else // ai
		{
			RlocAiDescriptor ai = RlocMenu.optionsHolder.aiCharacters[aiCharIdx];
			if (graphType == RlocGraphicsType.HDRes)
				img.setImageResource(ai.aiIconHDRes);
			else if (graphType == RlocGraphicsType.Normal)
				img.setImageResource(ai.aiIconHighRes);
			else
				img.setImageResource(ai.aiIcon);
			img.setVisibility(View.VISIBLE);
			txt.setText(ai.name);
			txt.setEnabled(false);
			txt.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void savePlayerName(String newPlayerName) {
		RlocMenu.optionsHolder.playerName = newPlayerName;
		saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey,
				RlocMenu.sharedPrefsGameOptionsKey);
	}

	// save game options to preference
	public void saveGameOptionsToPrefs(String basePrefName, String prefName) {
		SharedPreferences prefs = getSharedPreferences(basePrefName,
				MODE_PRIVATE);
		SharedPreferences.Editor prefValueEditor = prefs.edit();
		// All game options are serialized into one string under a single key. commit writes it
		// synchronously.
		String value = RlocMenu.optionsHolder.getGameOptionsStringValue();
		prefValueEditor.putString(prefName, value);
		prefValueEditor.commit();
	}
}
