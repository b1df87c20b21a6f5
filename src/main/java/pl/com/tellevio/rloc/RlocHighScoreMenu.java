/*
 * Shows the locally stored best lap times for every unlocked track and opens the Google Play Games
 * leaderboard and achievement screens. onCreate builds the Games client, picks the layout and
 * image size from the screen width, and wires the three buttons. Each onResume rebuilds the score
 * table from the shared static state in RlocMenu.optionsHolder, then connects the client if Play
 * Games mode is enabled. onStop disconnects the client again. The leaderboard and achievement
 * buttons check whether the client is connected when they are clicked, and show an offline toast
 * if it is not.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.HashMap;

public class RlocHighScoreMenu extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request codes passed to startActivityForResult to tell the two Games screens apart;
	 * onActivityResult does nothing with either of them.
	 */
	private static final int RLOC_ACHIEVEMENTS = 550551;
	private static final int RLOC_LEADERBOARDS = 550552;
	/**
	 * Set once in onCreate and read later to choose between the low, normal and HD track images
	 * and score row layouts.
	 */
	private RlocGraphicsType graphType;
    private GoogleApiClient googleApiClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);         
        // Built here but connected only in onResumeToGamesApi, so a client object exists even when
        // Play Games mode is off.
        googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
        // layout and graphics resolution are chosen by screen width
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Widths at or above highResLength get the HD layout, widths from normalResLength up to
        // that get the normal layout, and anything narrower gets the low-res layout.
        if(width>=RlocOptionsHolder.highResLength) {
        	setContentView(R.layout.high_score_menu_high);
        	graphType = RlocGraphicsType.HDRes;
        }
        else if(width>=RlocOptionsHolder.normalResLength) {
        	setContentView(R.layout.high_score_menu);
        	graphType = RlocGraphicsType.Normal;
        } else {
        	setContentView(R.layout.high_score_menu_low);
        	graphType = RlocGraphicsType.LowRes;
        }
        Button backButton = (Button)findViewById(R.id.score_back);
        backButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        Button leaderButton = (Button)findViewById(R.id.leaderboards_but);
        leaderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openLeaderboards();
			}
		});
        Button achvButton = (Button)findViewById(R.id.achievements_but);
        achvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openAchievements();
			}
		});
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	// The table is filled before the highlight is cleared, so a newly set score is tinted on
    	// this display only and is plain on later resumes.
    	fillHighScoreValues();    
    	RlocMenu.optionsHolder.highScoreHighlight = null;    	
    	onResumeToGamesApi();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Disconnect only when connected or connecting, because connect is skipped when Play Games
        // mode is off.
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
        	googleApiClient.disconnect();
        }
    }
    
	private void fillHighScoreValues() {
		TableLayout table = (TableLayout) findViewById(R.id.highscore_table_tracks);
		// Cleared first because onResume runs on every return to this screen; without it, rows
		// would be appended again each time.
		table.removeAllViews();
		HashMap<Integer,ArrayList<RlocHighScore>> scores = RlocMenu.optionsHolder.highScores;
		for(int i=0; i<RlocMenu.optionsHolder.tracksList.length; i++) {
			RlocTrackDescriptor track = RlocMenu.optionsHolder.tracksList[i];
			RlocProgressMileStone ms = RlocMenu.optionsHolder.getTrackMileStone(i);
			// Tracks with no milestone, or with one not yet cleared, get no row at all.
			if(ms!=null && ms.isMileStoneCleared) {		
				// A missing key and an empty list both fall through to the null branch, which
				// shows the placeholder row.
				if(scores.containsKey(i) && scores.get(i).size()>0) {
					ArrayList<RlocHighScore> scoresForTrack = scores.get(i);
					// Only track index 0 asks for a header, and the header is drawn only when
					// scores exist, so no header appears if track 0 is locked or has no times.
					addTrackHighScoresRow(track, table, scoresForTrack, i==0);
				} else {
					addTrackHighScoresRow(track, table, null, i==0);
				}
			}
		}
	}
	
    private void addTrackHighScoresRow(RlocTrackDescriptor track, TableLayout table, ArrayList<RlocHighScore> scoresForTrack, boolean addTitleRow) {
  		TableRow tr = (TableRow)getLayoutInflater().inflate(R.layout.high_score_track_item, null);
  		TableLayout trackHighScoreTable = (TableLayout)tr.findViewById(R.id.highscore_table_track);
  		addTrackHighScores(scoresForTrack, trackHighScoreTable, addTitleRow);
  		ImageView imageView = (ImageView)tr.findViewById(R.id.highscore_table_img);
  		if(graphType==RlocGraphicsType.LowRes) {
  			imageView.setImageResource(track.trackBitmapTitleLowId);
  		} else if(graphType==RlocGraphicsType.HDRes) {
  			imageView.setImageResource(track.trackBitmapTitleHighId);
  		} else {
  			imageView.setImageResource(track.trackBitmapTitleId);
  		}
  		table.addView(tr);
  		// A 1-pixel-high coloured TextView serves as a separator line below each track block.
  		TextView tv = new TextView(RlocHighScoreMenu.this);
  		tv.setBackgroundColor(Color.parseColor("#EAF7FF"));
  		tv.setHeight(1);
  		table.addView(tv);
  	}
	
	private void addTrackHighScores(ArrayList<RlocHighScore> scoresForTrack, TableLayout trackHighScoreTable, boolean addTitleRow) {
		int listItemIdx = R.layout.high_score_list_item;
		if(graphType==RlocGraphicsType.LowRes) {
			listItemIdx = R.layout.high_score_list_item_low;
		} else 
		if(graphType==RlocGraphicsType.HDRes) {
			listItemIdx = R.layout.high_score_list_item_high;
		}
		// The inner table comes from a freshly inflated row, so this reset clears only whatever
		// the layout itself may hold.
		trackHighScoreTable.removeAllViews();
		if(scoresForTrack!=null) {
			if(addTitleRow) {
				TableRow titleR = (TableRow)getLayoutInflater().inflate(listItemIdx, null);
				((TextView)titleR.findViewById(R.id.score_pos_item)).setText("Pos");
				((TextView)titleR.findViewById(R.id.score_name_item)).setText("Name");
				((TextView)titleR.findViewById(R.id.score_car_item)).setText("Car type");
				((TextView)titleR.findViewById(R.id.score_time_item)).setText("Lap time");
				trackHighScoreTable.addView(titleR);
				TextView tv = new TextView(RlocHighScoreMenu.this);
		  		tv.setBackgroundColor(Color.parseColor("#EAF7FF"));
				tv.setHeight(1);
				trackHighScoreTable.addView(tv);
			}
			for(int j=0; j<scoresForTrack.size(); j++) {
				RlocHighScore sc = scoresForTrack.get(j);
				TableRow tr = (TableRow)getLayoutInflater().inflate(listItemIdx, null);
				TextView tv = (TextView)tr.findViewById(R.id.score_pos_item);
				// j is zero-based, so the third score in the list is shown as "3.".
				tv.setText((j+1)+".");				
				TextView tv1 = (TextView)tr.findViewById(R.id.score_name_item);
				tv1.setText(sc.playerName);
				// Reference comparison: only the exact object stored in highScoreHighlight is
				// tinted, not another score with equal values.
				if(sc == RlocMenu.optionsHolder.highScoreHighlight) {
					tv1.setTextColor(Color.parseColor("#ffd42a"));
				}
				TextView tv2 = (TextView)tr.findViewById(R.id.score_car_item);
				// carTypeIndex must be a valid index into carTypes, or this line throws.
				tv2.setText(RlocMenu.optionsHolder.carTypes[sc.carTypeIndex].name);
				if(sc == RlocMenu.optionsHolder.highScoreHighlight) {
					tv2.setTextColor(Color.parseColor("#ffd42a"));
				}
				TextView tv3 = (TextView)tr.findViewById(R.id.score_time_item);
				tv3.setText(RlocRaceControl.formatLapTime(sc.lapTime));
				if(sc == RlocMenu.optionsHolder.highScoreHighlight) {
					tv3.setTextColor(Color.parseColor("#ffd42a"));
				}
				trackHighScoreTable.addView(tr);
			}
		} else { 
			// Placeholder row for a cleared track with no recorded times.
			TableRow tr = (TableRow)getLayoutInflater().inflate(listItemIdx, null);
			((TextView)tr.findViewById(R.id.score_pos_item)).setText("");
			((TextView)tr.findViewById(R.id.score_name_item)).setText("no time yet recorded");
			((TextView)tr.findViewById(R.id.score_time_item)).setText("");
			((TextView)tr.findViewById(R.id.score_car_item)).setText("");
			trackHighScoreTable.addView(tr);
		}
	}

	
    private void onResumeToGamesApi() {
    	// When the mode is not enabled no connection is attempted, so both Games buttons fall
    	// through to the offline toast.
    	if(RlocMenu.optionsHolder.playGamesMode==RlocGooglePlayGamesMode.enabled) {
    		if(googleApiClient != null) {
    			googleApiClient.connect();
    		}
    	}
	}
	
	private void openLeaderboards() {
		// Connection state is checked at click time because onConnected does no work.
		if(googleApiClient != null && googleApiClient.isConnected()) {
			final CharSequence[] trackList = getCurrentTrackList();
			// With exactly one unlocked track, the leaderboard_sanremo resource is opened directly
			// and no choice dialog is shown.
			if(trackList.length==1) {
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, getString(R.string.leaderboard_sanremo)), RLOC_LEADERBOARDS);
			}
			else {
				DialogInterface.OnClickListener chooseTrack = new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in the dialog list and is used directly as the
						// index into googleTrackLeaderboardKeys.
						int leadbrdIdx = RlocMenu.optionsHolder.googleTrackLeaderboardKeys[which];
						String leadbrdId = getString(leadbrdIdx);
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, leadbrdId), RLOC_LEADERBOARDS);
						dialog.dismiss();
					}
				};
		    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setTitle("Leaderboard for track...");
				// -1 means no item is preselected; tapping an item opens that leaderboard straight
				// away and closes the dialog.
				bld.setSingleChoiceItems(trackList, -1, chooseTrack);
				AlertDialog alert = bld.create();
				alert.show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "Offline. Please login in the main menu first.", Toast.LENGTH_LONG).show();
		}
	}
	
	private String[] getCurrentTrackList() {
		ArrayList<String> tracks = new ArrayList<String>();
		// Uses the same unlock filter as fillHighScoreValues, so the dialog lists tracks in the
		// same order as the table.
		for(int i=0; i<RlocMenu.optionsHolder.tracksList.length; i++) {
			RlocTrackDescriptor track = RlocMenu.optionsHolder.tracksList[i];
			RlocProgressMileStone ms = RlocMenu.optionsHolder.getTrackMileStone(i);
			if(ms!=null && ms.isMileStoneCleared) {
				tracks.add(track.trackName);
			}
		}
		String[] arr = new String[tracks.size()];
		for(int i=0; i< tracks.size(); i++) {
			String n = tracks.get(i);
			// Capitalises only the first letter, for example "oval" becomes "Oval".
			arr[i] = n.substring(0, 1).toUpperCase()+n.substring(1);
        }
		return arr;
	}
	
	private void openAchievements() {
		if(googleApiClient != null && googleApiClient.isConnected()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), RLOC_ACHIEVEMENTS);
		} else {
			Toast.makeText(getApplicationContext(), "Offline. Please login in the main menu first.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Every connection failure only shows a toast; no resolution is attempted, so the client
		// stays unconnected until the next resume.
		Toast.makeText(getApplicationContext(), "Problems while connecting to Games service", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
}
