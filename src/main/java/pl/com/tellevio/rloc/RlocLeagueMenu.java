/*
 * Runs the league screen: it picks a layout by screen width, shows the standings table, and starts
 * the next league race or opens the garage. Every handler reads and writes the shared state in
 * RlocMenu.optionsHolder. onResume runs in a fixed order: it handles pending race results and
 * time-trial laps, rebuilds the standings table, then connects to Play Games when that mode is
 * enabled. Once connected, onConnected submits any queued lap time to a leaderboard, shows a small
 * player-centered summary, and unlocks achievements earned in the last race. onStop drops the
 * connection again.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;

/**
 * The activity registers itself as the client's connection listener, so onConnected is the single
 * place where Play Games submissions start after connect().
 */
public class RlocLeagueMenu extends Activity 
						 implements GoogleApiClient.ConnectionCallbacks,
						 			GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * This is the resolution tier fixed in onCreate from screen width. addTableRow and the
	 * leaderboard callback use it to pick matching row layouts and icon sizes.
	 */
	private RlocGraphicsType graphType;	
	/**
	 * The client is built once per activity instance. It is connected on resume, and only in Play
	 * Games mode, then disconnected in onStop.
	 */
	private GoogleApiClient googleApiClient;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
        // The builder only configures the Plus and Games APIs and their scopes. No connection is
        // attempted until onResumeToGamesApi calls connect().
        googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
        
       Display display = getWindowManager().getDefaultDisplay(); 
       
        int width = display.getWidth();
       
       // Tiers are tested from the highest down, so a width exactly equal to highResLength gets
       // the HD layout. Anything below normalResLength falls through to the low-res layout.
       if(width>=RlocOptionsHolder.highResLength) {
           //width is bigger than HD. You need higher quality images.....
    	   
       		setContentView(R.layout.league_menu_high); 
       		graphType = RlocGraphicsType.HDRes;
       		
       } else if (width>=RlocOptionsHolder.normalResLength) {
    	   //It is between normal and HD: add the normal images 
    	   
    	   setContentView(R.layout.league_menu);
    	   graphType = RlocGraphicsType.Normal;
	   } else {
    	   //you are in low resolution
	    
		   setContentView(R.layout.league_menu_low);
		   graphType = RlocGraphicsType.LowRes;
       }
       
       
       Button raceButton = (Button) findViewById(R.id.league_butt);
       	   raceButton.setOnClickListener(
				   new View.OnClickListener() {
					   public void onClick(View v) {
						   
						   // Damage is a percentage, and 100 blocks racing. The screen shows
						   // health as 100 minus damage, so a car displayed at 0% cannot start.
						   if (RlocMenu.optionsHolder.league.playerCarDamage==100) {	
				        	   Toast.makeText(getApplicationContext(), "You cannot race with such damage. Fix the car first.", Toast.LENGTH_SHORT).show();
				           } else {
						   	   RlocMenu.optionsHolder.selectedGameType = RlocGameType.leagueRace;
						   	   // The league chooses the next track from the track list and the
						   	   // cleared milestones. The car is always the player's league car.
						   	   RlocMenu.optionsHolder.trackNumber = RlocMenu.optionsHolder.league.selectNextRace(RlocMenu.optionsHolder.tracksList, RlocMenu.optionsHolder.trackMileStones);
						   	   RlocMenu.optionsHolder.carSelectionNumber = RlocMenu.optionsHolder.league.playerCarTypeIdx;
						   	   	
						   	   RlocMenu.optionsHolder.league.resetLastScore();
						   	   
						   	   // The per-race Play Games counters are cleared here, so
						   	   // submitNewGamesApiAchievement does not unlock the previous race's
						   	   // achievements again after this race.
						   	   RlocMenu.optionsHolder.justClearedMileStones = null;
						   	   RlocMenu.optionsHolder.googleClearedTrackAchievements = null;
						   	   RlocMenu.optionsHolder.googleOponentsKilledInRace= 0;						         				   	   
						   	   
						   	   RlocMenu.optionsHolder.startGrid2Race = null;
					   	   	   // The start grid is rebuilt from the current league standings
					   	   	   // before any of the screens below can read it.
					   	   	   RlocMenu.optionsHolder.startGrid2Race = RlocMenu.optionsHolder.league.get2RaceStartGrid();
						   	   
									
						       // Only one screen is launched. The start grid takes precedence over
						       // help, and the game itself opens directly only when both are off.
						       if (RlocMenu.optionsHolder.showGrid) {
									Intent startGridIntent = new Intent(RlocLeagueMenu.this, RlocStartGridMenu.class);
									startActivity(startGridIntent);										
								} else if (RlocMenu.optionsHolder.showHelp) {
									Intent helpIntent = new Intent(RlocLeagueMenu.this, RlocHelpMenu.class);
									startActivity(helpIntent);
				        	   } else { 	
							   	   Intent StartGameIntent = new Intent(RlocLeagueMenu.this, RlocTouch.class);
							   	   startActivity(StartGameIntent);
				        	   }
				           }
				       }
				   }
       		);
       	 
       Button backButton = (Button) findViewById(R.id.league_back);
       backButton.setOnClickListener(
			   new View.OnClickListener() {
	    		   public void onClick(View v) {
	    			   finish();
	    		   }
	    	   }
	   );
       	  
       Button garageButton = (Button) findViewById(R.id.garage_but);
       garageButton.setOnClickListener(
			   new View.OnClickListener() {
				   public void onClick(View v) {
					   	Intent garageIntent = new Intent(RlocLeagueMenu.this, RlocGarageMenu.class);
						startActivity(garageIntent);
				   }
			   }
	   );
  }
    
    /**
     * This runs on every resume. While race results exist but have not been shown, it opens the
     * result screen. On a later resume, once they are marked shown, it records them into the
     * league instead.
     */
    public void onResumeUpdateHighScores() {
    	
    	if(RlocMenu.optionsHolder != null) {
	    	if(RlocMenu.optionsHolder.lastRaceResults != null) {
	    		if(RlocMenu.optionsHolder.lastRaceResultsShown == false) {
	    			Intent raceResultIntent = new Intent(RlocLeagueMenu.this, RlocRaceResultMenu.class);
	    			startActivity(raceResultIntent);
	    		} else {
	    			RlocMenu.optionsHolder.league.recordRaceResults(RlocMenu.optionsHolder);
	    		}
	    	}
    	}
    	
    	if(RlocMenu.optionsHolder != null) {
	    	// A time-trial best lap is processed only after the results screen has been seen.
	    	if(RlocMenu.optionsHolder.bestTrialLapTime != null 
	    			&& RlocMenu.optionsHolder.lastRaceResultsShown) {	    		
	    		// In Play Games mode the lap time is queued in googleGamesBestTime. onConnected
	    		// submits it after connect() runs at the end of onResume.
	    		if(RlocMenu.optionsHolder.playGamesMode==RlocGooglePlayGamesMode.enabled) {
	    			RlocMenu.optionsHolder.googleGamesBestTime = RlocMenu.optionsHolder.bestTrialLapTime.lapTime;
	    		}
	    		
	    		// A lap that does not reach the local top 10 is dropped without being stored.
	    		if(RlocMenu.optionsHolder.bestLapTimeInTop10()==false) {
	    			RlocMenu.optionsHolder.bestTrialLapTime = null;
	    		} else {
	    			RlocMenu.optionsHolder.addHighScore(RlocMenu.optionsHolder.bestTrialLapTime);	   
	    			 
	    			// Without Play Games, the new entry is announced and the local high-score
	    			// screen opens with it highlighted. With Play Games, the entry is still added
	    			// locally but no screen opens.
	    			if(RlocMenu.optionsHolder.playGamesMode==RlocGooglePlayGamesMode.disabled) {
	    			
		    			String lapTime = RlocRaceControl.formatLapTime(RlocMenu.optionsHolder.bestTrialLapTime.lapTime);
		    			String trackName = RlocMenu.optionsHolder.tracksList[RlocMenu.optionsHolder.trackNumber].trackName;
		    			String plName = RlocMenu.optionsHolder.bestTrialLapTime.playerName;
		    			
	        		    Toast.makeText(getApplicationContext(), "Added new lap time '"+lapTime+"' by "+plName+" at '"+trackName+"' track to local high scores!", Toast.LENGTH_LONG).show();
	   	    			RlocMenu.optionsHolder.highScoreHighlight = RlocMenu.optionsHolder.bestTrialLapTime;
	   	    			// The lap is cleared only after its time, track and name were read above,
	   	    			// so the same lap is not added again on the next resume.
	   	    			RlocMenu.optionsHolder.bestTrialLapTime = null;	
	   	    			RlocMenu.optionsHolder.showHighScoresNow = false;
	   	    			
	   	    			Intent highScoreIntent = new Intent(RlocLeagueMenu.this, RlocHighScoreMenu.class);
	   	    			startActivity(highScoreIntent);    			
	    			} else {
	    				RlocMenu.optionsHolder.bestTrialLapTime = null;
	    				RlocMenu.optionsHolder.showHighScoresNow = false;
	    			}
	    		}			
	    	}
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// High scores are handled first so that googleGamesBestTime is already set when the
    	// connection below triggers the leaderboard submission.
    	onResumeUpdateHighScores();
    	fillLeagueValues(); 
    	onResumeToGamesApi();
	}
    
    public void onStop() {
    	super.onStop();
    	
    	if(googleApiClient!=null) {
    		// Disconnect only when a connection is active or in progress.
    		if(googleApiClient.isConnected() || googleApiClient.isConnecting()) {
    			googleApiClient.disconnect();
    		}
    	}   	
    }
    
    /**
     * Damage 30 in the league shows as 70%, because the view shows remaining health.
     */
    private void fillPlayerCreditsHealthInfo() {
    	if(RlocMenu.optionsHolder.league!=null) {
    		
    		TextView creditsView = (TextView) findViewById(R.id.credits_num); 
    		creditsView.setText( "" + RlocMenu.optionsHolder.league.playerCredits);
    		
    		TextView damageView = (TextView) findViewById(R.id.damage_num); 
    		damageView.setText( (100-RlocMenu.optionsHolder.league.playerCarDamage) + "%");
    	}    
    }
    
    /**
     * The whole table is rebuilt on each resume, and removeAllViews keeps rows from piling up. The
     * milestones are saved to preferences at the end of each rebuild.
     */
    private void fillLeagueValues() {
    	
    	if(RlocMenu.optionsHolder!=null) {
	    	
	    	fillPlayerCreditsHealthInfo();
	    	
	    	TableLayout tabLayout = (TableLayout) findViewById(R.id.league_table);
	    	tabLayout.removeAllViews();
	    	
	    	//fill table header
	    	
	    	addTableRow("Pos.", "Name", -1, -1, -1, "Races", "Points", "Last Round");
	    	
	    	//fill table contents
	    	int sortedScores[] = getSortedScores(RlocMenu.optionsHolder.league);
	    	
	    	for(int i=0; i<sortedScores.length; i++) {
	    		int idx = sortedScores[i];
	    		// A sorted entry of -1 marks the human player. Any other value indexes
	    		// aiCharacters and the league's per-AI arrays.
	    		if(idx==-1) {
	    			String lastScore = ""; 
	    			// A last-round score of -1 means no score and shows blank. A score of 5 shows
	    			// as "+5".
	    			if(RlocMenu.optionsHolder.league.lastRacePlayerScore>-1) {
	    				lastScore = "+" + RlocMenu.optionsHolder.league.lastRacePlayerScore;
	    			}
					addTableRow((i+1)+"", RlocMenu.optionsHolder.playerName, -1, -1, -1, "" + RlocMenu.optionsHolder.league.playerRaceCompleted,
							 	"" + RlocMenu.optionsHolder.league.playerScore, lastScore);
	    		} else {
	    			RlocAiDescriptor aiChar = RlocMenu.optionsHolder.aiCharacters[idx];
	    			
	    			String lastScore = ""; 
	    			if(RlocMenu.optionsHolder.league.lastRaceScore[idx]>-1) {
	    				lastScore = "+" + RlocMenu.optionsHolder.league.lastRaceScore[idx];
	    			}
	    			
	    			addTableRow((i+1)+"", aiChar.name, aiChar.aiIconHighRes, aiChar.aiIcon, aiChar.aiIconHDRes, "" + RlocMenu.optionsHolder.league.raceCompleted[idx],
					 	"" + RlocMenu.optionsHolder.league.pointsScored[idx], lastScore);
	    			
	    		}
	    	}
	    	saveMileStonesToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsMileStonesKey);
    	}
    }
    
    /**
     * The row layout and icon follow the resolution tier. The normal tier keeps the first icon
     * argument, and an icon of -1 (used for the header and the player) hides the image.
     */
    private void addTableRow(String pos, String name, int icon, int iconLow, int iconHD, String races, String pts, String last) {
    	
    	TableLayout tabLayout = (TableLayout) findViewById(R.id.league_table);
    	
    	TableRow tr;
    	int aiIconPtr = icon;
    	
        if(graphType==RlocGraphicsType.LowRes) {
            tr = (TableRow) getLayoutInflater().inflate(R.layout.leage_table_row_low, null);
            aiIconPtr = iconLow;
        } else if (graphType==RlocGraphicsType.HDRes) {
            tr = (TableRow) getLayoutInflater().inflate(R.layout.leage_table_row_high, null);
            aiIconPtr = iconHD;
        } else {
        	tr = (TableRow) getLayoutInflater().inflate(R.layout.leage_table_row, null);
        }
        
        // Retrieve the views    	   
        TextView posView = (TextView) tr.findViewById(R.id.table_pos_item);
        posView.setText(pos);
    	    	
    	ImageView imageView = (ImageView) tr.findViewById(R.id.table_img_item); 
    	
    	if(aiIconPtr!=-1) {    		
        	imageView.setImageResource(aiIconPtr);
    	} else {
    		// INVISIBLE rather than GONE keeps the image's space, so names stay in the same column
    		// as rows that have icons.
    		imageView.setVisibility(View.INVISIBLE);
    	}
    	
    	TextView nameView = (TextView) tr.findViewById(R.id.table_name_item);
		nameView.setText(name);
    	
    	TextView ptsView = (TextView) tr.findViewById(R.id.table_pts_item);
		ptsView.setText(pts);   	    	
    	
		TextView lastPtsView = (TextView) tr.findViewById(R.id.table_last_pts_item);
		lastPtsView.setText(last);
		
    	tabLayout.addView(tr);
    	
    	// A 1-pixel-high coloured TextView is added after each row as a divider line.
    	TextView textView = new TextView(this);
		textView.setBackgroundColor(Color.parseColor("#EAF7FF"));
		textView.setHeight(1);
		
		tabLayout.addView(textView);
    }
    
    /**
     * The AI points and race counts are copied into arrays with one extra slot at the end for the
     * player, and the shared sort is applied to them. The player's index in the result is replaced
     * by -1. Example: with three AIs, the player sits at index 3, and a sorted result of {0,3,2,1}
     * becomes {0,-1,2,1}.
     */
    private int[] getSortedScores(RlocLeague lg) {
    	
    	int leagueScores[] = new int[lg.pointsScored.length+1];
    	
    	for(int i=0; i<lg.pointsScored.length; i++) {
    		leagueScores[i] = lg.pointsScored[i];
    	}
    	leagueScores[leagueScores.length-1] = lg.playerScore;
    	
    	int racesCompleted[] = new int[lg.raceCompleted.length+1];
    	
    	for(int i=0; i<lg.raceCompleted.length; i++) {
    		racesCompleted[i] = lg.raceCompleted[i];
    	}
    	racesCompleted[racesCompleted.length-1] = lg.playerRaceCompleted;
    	    	
    	// The races-completed array is passed in the same index order as the points, so both
    	// describe the same competitor at each index.
    	int sorted[] = RlocLeague.getSortedScoresFrom(leagueScores, racesCompleted);
    	
    	//normalize to have -1 for player instead of idx of array
    	
    	for(int i=0; i<sorted.length; i++) {
    		// The player is the only entry at the last index, so the loop stops at the first
    		// match.
    		if(sorted[i]==sorted.length-1) {
    			sorted[i] = -1;
    			break;
    		}
    	}
    	
		return sorted;
	}
    
    public void saveMileStonesToPrefs(String basePrefName, String prefName) {
		String value = RlocMenu.optionsHolder.getMileStonesStringValue(); 	
		// commit() writes synchronously before returning.
		SharedPreferences pref = getSharedPreferences(basePrefName, MODE_PRIVATE);
	    SharedPreferences.Editor prefValueEditor = pref.edit();	        
	    prefValueEditor.putString(prefName, value);
	    prefValueEditor.commit(); 	
	}
    
    private void onResumeToGamesApi() {
    	
    	// The connection is started only when Play Games is enabled. The submissions then follow
    	// in onConnected, not here.
    	if(RlocMenu.optionsHolder.playGamesMode==RlocGooglePlayGamesMode.enabled) {   		
	        if(googleApiClient!=null) {
	        	googleApiClient.connect();
	        }
    	}	
	}
	
	/**
	 * Failures are not acted on, so nothing is submitted until a later resume reaches onConnected.
	 */
	public void onConnectionFailed(ConnectionResult result) {
	}

	public void onConnected(Bundle connectionHint) {
	    // The score goes first, then achievements. Each step checks its own pending state.
	    submitNewGamesApiHighScore();
	    submitNewGamesApiAchievement();	    
	}

	public void onConnectionSuspended(int cause) {
	}
	
	private void submitNewGamesApiHighScore() {
		// A positive value means a lap time is queued. It is reset to -1 below, so a reconnect
		// does not submit it twice.
		if(RlocMenu.optionsHolder.googleGamesBestTime>0L) {
			
			//Submit results
			int leadbrdIdx = RlocMenu.optionsHolder.googleTrackLeaderboardKeys[RlocMenu.optionsHolder.trackNumber];
			
			// googleTrackLeaderboardKeys holds string resource IDs indexed by track number, and
			// the resource text is the leaderboard ID.
			String leadbrdId = getString(leadbrdIdx);
			
			Games.Leaderboards.submitScore(googleApiClient, leadbrdId, RlocMenu.optionsHolder.googleGamesBestTime);
			
			//Get results
			boolean forceReload = false;
			// The defaults are the public collection and the all-time span, and the player's
			// summary preferences can override each one.
			int leadType = LeaderboardVariant.COLLECTION_PUBLIC;
			int leadTime = LeaderboardVariant.TIME_SPAN_ALL_TIME;
			
			if(RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary==RlocLeaderboardType.social_leaderboards) {
				leadType = LeaderboardVariant.COLLECTION_SOCIAL;
			}
			
			if(RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.week) {
				leadTime = LeaderboardVariant.TIME_SPAN_WEEKLY;
			}
			else if(RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.today) {
				leadTime = LeaderboardVariant.TIME_SPAN_DAILY;
			}
			
			// Three scores centered on the player: the player plus nearby neighbours in the chosen
			// collection and time span.
			int pageSize = 3;
			
			// The load is asynchronous, so the "Score submitted" toast below appears before this
			// callback runs.
			PendingResult<Leaderboards.LoadScoresResult> pendResults = Games.Leaderboards.loadPlayerCenteredScores(googleApiClient, leadbrdId, leadTime, leadType, pageSize, forceReload);
			
			pendResults.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {  
			    public void onResult(Leaderboards.LoadScoresResult results) {
			    	
			    	String leadTypeStr = "public";
			    	String leadTimeStr = "all time";
			    	
			    	// These labels mirror the collection and span chosen for the request above.
			    	if(RlocMenu.optionsHolder.playGamesLeaderboardTypeForSummary==RlocLeaderboardType.social_leaderboards) {
						leadTypeStr = "social";
					}					
					if(RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.week) {
						leadTimeStr = "this week";
					}
					else if(RlocMenu.optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.today) {
						leadTimeStr = "today";
					}

			    	Status status = results.getStatus();
			    	if(status.isSuccess()) {			    		
			    		 LeaderboardScoreBuffer scores = results.getScores();
			    		 
			    		 LayoutInflater inflater = getLayoutInflater();
			    		 
			    		 int scoresTblLayout = R.layout.leaderboard_scores;
			    		 int rowScoresLayout = R.layout.leaderboard_table_row;
			    		 
			    		 if(graphType==RlocGraphicsType.HDRes) {
				    		 scoresTblLayout = R.layout.leaderboard_scores_high;
				    		 rowScoresLayout = R.layout.leaderboard_table_row_high;
				    	 } else if(graphType==RlocGraphicsType.LowRes) {
				    		 scoresTblLayout = R.layout.leaderboard_scores_low;
				    		 rowScoresLayout = R.layout.leaderboard_table_row_low;
				    	 }
			    		 
			    		 // The layout is inflated without a parent because it becomes the view of
			    		 // a custom toast, not part of the activity.
			    		 View layout = inflater.inflate(scoresTblLayout, null);
			    		 
			    		 TextView title = (TextView) layout.findViewById(R.id.table_title);
			    		 
			    		 Leaderboard lead = results.getLeaderboard();
			    		 title.setText(lead.getDisplayName() + " (" + leadTypeStr + ", " + leadTimeStr + ")");
			    		 
			    		 //contents
			    		 
			    		 TableLayout tabLayout = (TableLayout) layout.findViewById(R.id.leaderboards_table);
			    		 tabLayout.removeAllViews();   
			    		 
			    		 for(int i=0; i<scores.getCount(); i++) {
			    			 LeaderboardScore lbs = scores.get(i);
			    			 
			    			 TableRow tr;
			    		    	
			    	    	 tr = (TableRow) getLayoutInflater().inflate(rowScoresLayout, null);		    		    	   
			    		        
			    		     // Retrieve the views    	   
			    		     TextView posText = (TextView) tr.findViewById(R.id.table_pos_item);
			    		     posText.setText("" + lbs.getDisplayRank());
			    		    	    
			    		     TextView timeText = (TextView) tr.findViewById(R.id.table_time_item);
			    		     timeText.setText("" + lbs.getDisplayScore());
			    		     
			    		     TextView nameText = (TextView) tr.findViewById(R.id.table_name_item);
			    		     nameText.setText("" + lbs.getScoreHolderDisplayName());    
			    		     
			    		     tabLayout.addView(tr);
			    		 }
					
					// The toast is built by hand so it can carry the inflated table and sit
					// vertically centered.
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
			    	
			    	} else {
				    	Toast.makeText(getApplicationContext(), "Problem while getting leaderboards summary: "
				    											+ status.getStatusMessage(), Toast.LENGTH_LONG).show();
			    	}
			    	
			    	// The score buffer is released on both the success and the failure path.
			    	results.release(); 
			    }
			});	
			
			Toast.makeText(getApplicationContext(), "Score submitted to leaderboards", Toast.LENGTH_LONG).show();
			RlocMenu.optionsHolder.googleGamesBestTime = -1;			
		}
	}
	
	private void submitNewGamesApiAchievement() {
		
		// Achievements are granted only after the race results were shown, which matches the point
		// where this race's counters are final.
		if(RlocMenu.optionsHolder.lastRaceResultsShown) {
			
			//early checks
			
			boolean shootAchv = (RlocMenu.optionsHolder.googleOponentsKilledInRace>0 && RlocMenu.optionsHolder.league.playerCarDamage<100 ? true : false);
			boolean hasClearedAchievements = (RlocMenu.optionsHolder.googleClearedTrackAchievements!=null ? true : false);			
			
			if(shootAchv) {				
				
				int achIdx = R.string.achievement_whack_em;
				
				// One kill unlocks the base achievement, and two or more unlock the 2x variant
				// instead.
				if(RlocMenu.optionsHolder.googleOponentsKilledInRace>1) {
					achIdx = R.string.achievement_whack_em_2x;
				}
				String achvStrCode = getString(achIdx);
				Games.Achievements.unlock(googleApiClient, achvStrCode);
			}
			
			//Cleared achievements
			if(hasClearedAchievements) {
				for(int i=0; i<RlocMenu.optionsHolder.googleClearedTrackAchievements.length; i++) {
					int achvIdx = RlocMenu.optionsHolder.googleClearedTrackAchievements[i];					
					// Zero entries are skipped. Any other value indexes googleTrackAchievementKeys
					// to find the achievement's string resource.
					if(achvIdx==0) {
						continue;
					}					
					int resourceIdx = RlocMenu.optionsHolder.googleTrackAchievementKeys[achvIdx];
					String achvStrCode = getString(resourceIdx);
					Games.Achievements.unlock(googleApiClient, achvStrCode);
				}				
			}
		}    
	}
}
