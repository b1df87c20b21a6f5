/*
 * Main menu activity of the racing game. It picks a layout by screen width, wires buttons that
 * open the other menus, and keeps the static optionsHolder loaded from and saved to one
 * SharedPreferences file under four keys. onResume loads high scores, league, milestones and
 * options, handles a lap time left by a finished race, and reconnects to Play Games when that mode
 * is enabled; onPause writes the loaded parts back. High scores and league are stored as
 * newline-separated text with semicolon-separated fields, written by the save methods and parsed
 * by the matching read methods. Once the GoogleApiClient reports a connection, a pending best time
 * is submitted to a leaderboard and milestones are synced with achievements.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

/**
 * Implements the connection callbacks itself, so onConnected and onConnectionFailed below receive
 * events from the client built in onCreate.
 */
public class RlocMenu extends Activity implements	
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built once in onCreate with the Plus and Games APIs; connected from onResumeToGamesApi or
	 * the toggle, and disconnected in onStop.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Set while a sign-in resolution activity is open, so further onConnectionFailed calls do not
	 * launch a second one; cleared in onActivityResult or when sending fails.
	 */
	private boolean mIntentInProgress;
	/**
	 * Request code matched in onActivityResult to recognise the result of the resolution started
	 * in onConnectionFailed.
	 */
	private static final int RLOC_GAMES_SIGN_IN = 550551;
	
	/**
	 * Name of the single preferences file; each of the four keys below holds one text value in it.
	 */
	public static final String sharedPrefsKey = "RacingLeagueOfChampions";
	public static final String sharedPrefsHighScoreKey = "HighScores";
	public static final String sharedPrefsLeagueKey = "RacingLeague";
	public static final String sharedPrefsMileStonesKey = "MileStones";
	public static final String sharedPrefsGameOptionsKey = "GameOptions";
	/**
	 * Static so the other menu activities read and change the same state; onCreate replaces it
	 * with a fresh holder, so lazily loaded parts are read again in onResume.
	 */
	public static RlocOptionsHolder optionsHolder;
	/**
	 * Filled by setRealDeviceSizeInPixels; stays -1 until updateScreenInfo first runs in onResume.
	 */
	private int mWidthPixels = -1;
	private int mHeightPixels = -1;
	/**
	 * Chosen together with the menu layout and reused to pick the matching leaderboard toast
	 * layouts.
	 */
	private RlocGraphicsType graphType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
		
        // Thresholds are checked from the highest down, so a width equal to highResLength gets the
        // high layout and any width below normalResLength falls to the low one.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        
        // pick the menu layout matching the screen width
        if (width>=RlocOptionsHolder.highResLength) {
        	setContentView(R.layout.main_menu_high);         	
        	graphType = RlocGraphicsType.HDRes;
        } else if (width>=RlocOptionsHolder.normalResLength) {
			setContentView(R.layout.main_menu);
			graphType = RlocGraphicsType.Normal;
        } else {
        	setContentView(R.layout.main_menu_low);
			graphType = RlocGraphicsType.LowRes;
        }
		
		// Created after the layout is set; every listener and lifecycle method below reads it
		// without a null check in most places.
		optionsHolder = new RlocOptionsHolder();
		
		Button LeagueButton = (Button)findViewById(R.id.RacingLeague);
		
		
		LeagueButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The league menu starts without setting selectedGameType, so it keeps whatever
				// value an earlier choice stored.
				Intent selTrackIntent = new Intent(RlocMenu.this, RlocLeagueMenu.class);
				startActivity(selTrackIntent);														
			}
		});
		
		Button StartGameButton = (Button)findViewById(R.id.QuickRace);
		
		StartGameButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent selTrackIntent = new Intent(RlocMenu.this, RlocTrackMenu.class);
				// The game type travels to the track menu through the static holder, not as an
				// intent extra, so it is set before the activity starts.
				optionsHolder.selectedGameType = RlocGameType.quickRace;
				startActivity(selTrackIntent);														
			}
		});
		
		
		Button TimeTrialButton = (Button)findViewById(R.id.TimeTrial);
		
		TimeTrialButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent selTrackIntent = new Intent(RlocMenu.this, RlocTrackMenu.class);
				optionsHolder.selectedGameType = RlocGameType.timeTrial;
				startActivity(selTrackIntent);														
			}
		});
		
		Button OptionsButton = (Button)findViewById(R.id.Options);
		
		
		OptionsButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent OptionsIntent = new Intent(RlocMenu.this, RlocOptionsMenu.class);
				startActivity(OptionsIntent);														
			}
		});
		
		Button HighScoreButton = (Button)findViewById(R.id.HighScore);
		
		
		HighScoreButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent highScoreIntent = new Intent(RlocMenu.this, RlocHighScoreMenu.class);
				startActivity(highScoreIntent);														
			}
		});
			
		Button creditsButton = (Button)findViewById(R.id.Credits);
		
		creditsButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent creditsIntent = new Intent(RlocMenu.this, RlocCreditsMenu.class);
				startActivity(creditsIntent);														
			}
		});
		
		// The toggle is the only control for Play Games here; its state lives in
		// optionsHolder.playGamesMode.
		Button googleGamesButton = (Button)findViewById(R.id.google_play_toggle);
		
		googleGamesButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				toggleGoogleGamesLogin();
			}
		});
	}
															
	/**
	 * Returns the cached map, loading it from preferences on first use. The empty map is stored in
	 * the holder before reading, so a missing or unparsable value still yields an empty non-null
	 * map that later calls reuse.
	 */
	public HashMap<Integer, ArrayList<RlocHighScore>> getHighScores(){
		HashMap<Integer, ArrayList<RlocHighScore>> highScores;
		if (optionsHolder.highScores!=null){
			highScores = optionsHolder.highScores;						
		} else {
			optionsHolder.highScores = new HashMap<Integer, ArrayList<RlocHighScore>>();															
			readHighScoresFromPrefs(optionsHolder.highScores, RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsHighScoreKey);			
			highScores = optionsHolder.highScores;						
		}
		return highScores;
	}
	
		

	
	/**
	 * Parses blocks made of a header line starting with 'track' whose second field is the track
	 * index, followed by score lines consumed by RlocHighScore.readHighScores. Example: 'track;3',
	 * its score lines and 'endtrack' put those scores under key 3.
	 */
	public void readHighScoresFromPrefs(HashMap<Integer, ArrayList<RlocHighScore>> highScores, String basePrefName, String prefName){
		
		SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE); 
		String noData = "no high scores";		
		String data = prefs.getString(prefName, noData );
		// getString hands back the default object itself when the key is absent, so this identity
		// check detects a missing value and the map is left empty.
		if (data==noData){			
		}	else {
			String line;
			ArrayList<RlocHighScore> currentTrackHighScores = null;
			Integer currentTrack = null;
			String[] lines = data.split("\n");
			String[] arr;
			int trackIndex;
			
			for (int i = 0; i < lines.length; i++) {
				line = lines[i];
				// Other lines, such as 'endtrack' or score lines of a block with a bad index, are
				// passed over one at a time.
				if (line.length()>0 && line.startsWith("track")){										
					// A new header stores the block collected so far before starting the next one;
					// put here replaces an earlier block with the same index.
					if (currentTrack != null && currentTrackHighScores!=null){
						highScores.put(currentTrack, currentTrackHighScores);
					}
					currentTrackHighScores = null;
					currentTrack = null;
					
					arr = line.split(";");								
					
					if (arr.length>1){												
						// A negative parse result marks a bad index; the block is then dropped and
						// its lines are skipped by the outer loop.
						trackIndex = RlocMath.tryParsePositive(arr[1]);						
						if (trackIndex>-1){
							currentTrack = trackIndex;
							currentTrackHighScores = new ArrayList<RlocHighScore>();
							// The index returned by readHighScores becomes i, and the loop's
							// increment runs before the next line is checked.
							i = RlocHighScore.readHighScores(currentTrackHighScores, lines, i + 1);								
						}											
					} 
				}
			}
			// The last block has no following header, so it is stored here; unlike the put above,
			// this one keeps an earlier block with the same index.
			if (currentTrack != null && currentTrackHighScores!=null){
				if (!highScores.containsKey(currentTrack)){
					highScores.put(currentTrack, currentTrackHighScores);
				}
			}
		}
	}
	
		/**
		 * Writes each track as a 'track;N' header, its score lines via writeTo and an 'endtrack'
		 * line, keeping at most numberOfHighScores entries per track. Example: with a limit of 10,
		 * a list of 12 scores writes only indices 0 to 9. Map iteration order decides the track
		 * order, which the reader does not depend on.
		 */
		public void saveHighScoresToPrefs
		(HashMap<Integer, ArrayList<RlocHighScore>> highScores, String basePrefName, String prefName){			
			
			StringBuilder out = new StringBuilder();
			
			ArrayList<RlocHighScore> list;
			for (Integer trackIndex : highScores.keySet()) {
				out.append("track;"+trackIndex+"\n");
				list = highScores.get(trackIndex);
				for (int i = 0; i < list.size(); i++) {
					if (i<RlocOptionsHolder.numberOfHighScores){
						RlocHighScore score = list.get(i); 
						score.writeTo(out);
					}
				}
				out.append("endtrack\n");
			}
			
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE);
			SharedPreferences.Editor prefValueEditor = prefs.edit(); 
		      // commit writes synchronously; its boolean success result is not checked.
		      prefValueEditor.putString(prefName, out.toString());
		      prefValueEditor.commit(); 			
	}
	
	
		/**
		 * Returns the cached league or builds one from aiCharacters and preferences; when the
		 * stored text is absent or does not cover every AI slot, fillInitLeague is called on it.
		 */
		public RlocLeague getLeague(){
			RlocLeague league;
			if (optionsHolder.league!=null){
				league = optionsHolder.league;						
			} else {
				optionsHolder.league = new RlocLeague(optionsHolder.aiCharacters);
				
				boolean ok = readLeagueFromPrefs( optionsHolder.league, RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsLeagueKey);
				
				if (!ok){
					RlocLeague.fillInitLeague(optionsHolder.league);
				}
							
				league = optionsHolder.league;						
			}
			return league;
		}
		
		
		
		/**
		 * Reads the lines written by saveLeagueToPrefs and returns true only when the number of
		 * accepted AI rows equals pointsScored.length. Player and last_race rows do not count
		 * toward that total.
		 */
		public boolean readLeagueFromPrefs(RlocLeague league, String basePrefName, String prefName){
			boolean ok=false;
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE); 
			String noData = "no league";		
			String data = prefs.getString(prefName, noData );
			if (data==noData){
			}	else {
				String line;
				String[] lines = data.split("\n");
				String[] arr;			
				
				int aiFilled = 0;
				boolean anyCarTypeFilled = false;
				int trackNum;
				for (int i = 0; i < lines.length; i++) {
					line = lines[i];
					
					if (line.length()>0){
						// Start and end markers carry no data and are skipped.
						if (line.equals("start_league") || line.equals("end_league")){							
						} else {		
							arr = line.split(";");								
							// Example: 'last_race;4' sets lastRaceTrackNumber to 4; a negative
							// parse result leaves the current value.
							if (arr.length==2 && line.startsWith("last_race")){
								trackNum = RlocMath.tryParsePositive(arr[1]);
								if (trackNum>=0){
									league.lastRaceTrackNumber = trackNum;											
								}																		
								continue;
							}
							
							// Player and AI rows need at least a name or index, points, races and
							// last score.
							if (arr.length<4) continue;
							
							
								int pts = RlocMath.tryParsePositive(arr[1]);
								int races = RlocMath.tryParsePositive(arr[2]);
								int lastScore = RlocMath.tryParsePositive(arr[3]);
								
								// A bad points or races field drops the whole row, while a bad or
								// zero last score is only stored as -1 below.
								if (pts<0 || races<0) continue;			
								
								if (line.startsWith("player")){
									league.playerRaceCompleted = races;
									league.playerScore = pts;
									if (lastScore>0){
										league.lastRacePlayerScore = lastScore;
									} else {
										league.lastRacePlayerScore = -1;
									}
									// Seven fields means damage, credits and car type were saved
									// too; shorter player rows, or any negative parse of those
									// three, fall back to fillInitCreditsAndDamage.
									if (arr.length==7){
										int damage = RlocMath.tryParsePositive(arr[4]);
										int credits = RlocMath.tryParsePositive(arr[5]);
										int carType = RlocMath.tryParsePositive(arr[6]);
										
										if (damage<=-1 || credits<=-1 || carType<=-1){
											league.fillInitCreditsAndDamage();	
										} else {
											league.playerCarDamage = damage;
											league.playerCredits = credits;
											league.playerCarTypeIdx = carType;	
										}
									} else {
										league.fillInitCreditsAndDamage();
									}
								} else {
									// AI rows start with their slot index. Example: '2;15;3;5;1'
									// sets slot 2 to 15 points, 3 races, last score 5 and car type
									// 1.
									int index = RlocMath.tryParsePositive(arr[0]);
									if (index<league.pointsScored.length){
										league.pointsScored[index] = pts;
										league.raceCompleted[index] = races;
										if (lastScore>0){
											league.lastRaceScore[index] = lastScore;
										} else {
											league.lastRaceScore[index] = -1;
										}
										// Counts rows rather than distinct slots, so a repeated
										// index adds one each time.
										aiFilled++;	
										// The car type field is optional; if no row supplies one,
										// fillInitCarTypes runs after the count check.
										if (arr.length==5){
											int carType = RlocMath.tryParsePositive(arr[4]);
											if (carType>-1){
												league.carTypes[index] = carType;
												anyCarTypeFilled = true;
											}											
										} 																		
									}	
								}								
							}							
					} 
				}	
				
				// A count that differs from the slot count leaves ok false, and getLeague then
				// calls fillInitLeague on the partly read league.
				if (league.pointsScored.length==aiFilled){
					ok = true;
					if (!anyCarTypeFilled){
						league.fillInitCarTypes();
					}
				} 
			}
			return ok;
		}
		
		/**
		 * Writes the format readLeagueFromPrefs expects: start marker, a seven-field player row, a
		 * last_race row, one five-field row per AI slot in index order, then the end marker.
		 */
		public void saveLeagueToPrefs(RlocLeague league, String basePrefName, String prefName){			
			
			StringBuilder out = new StringBuilder();
			out.append("start_league\n");
			out.append(
		        	"player"
		        +   ";" + league.playerScore
		        +   ";" + league.playerRaceCompleted
		        +   ";" + league.lastRacePlayerScore
		        +   ";" + league.playerCarDamage
		        +   ";" + league.playerCredits
		        +   ";" + league.playerCarTypeIdx
		        +   "\n"	
		       );
			
			out.append(
		        	"last_race"
		        +   ";" + league.lastRaceTrackNumber
		        +   "\n"	
		       );
			
			
			for (int i = 0; i < league.pointsScored.length; i++) {
				out.append(
			        	i
			        +   ";" + league.pointsScored[i]
			        +   ";" + league.raceCompleted[i]
			        +   ";" + league.lastRaceScore[i]
			        +	";" + league.carTypes[i]
			        +   "\n"	
			       );
			}
			// No newline follows the end marker; the reader skips that line either way.
			out.append("end_league");
			
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE);
			SharedPreferences.Editor prefValueEditor = prefs.edit(); 
		      prefValueEditor.putString(prefName, out.toString());
		      prefValueEditor.commit(); 			
		}
		
		
		/**
		 * Re-reads cleared flags only when the holder already has milestone arrays; otherwise
		 * nothing is read.
		 */
		public void updateMileStones(){
			if (optionsHolder.trackMileStones!=null){
				readMileStoneStatusFromPrefs(
					optionsHolder.trackMileStones,
					optionsHolder.carMileStones,
					RlocMenu.sharedPrefsKey, 
					RlocMenu.sharedPrefsMileStonesKey);	
			}			
		}
		
		/**
		 * Options are read on every resume, so changes saved by other menus reach this holder.
		 */
		public void updateGameOptions(){
			if (optionsHolder!=null){
				readGameOptionsFromPrefs(
					RlocMenu.sharedPrefsKey,
					RlocMenu.sharedPrefsGameOptionsKey);
			}			
		}
		
		/**
		 * Each line is 'car;ref;status', 'track;ref;status' or 'ref;status'; status 'ok' in any
		 * letter case means cleared and anything else means not cleared. Only the first milestone
		 * with a matching reference number is updated, and lines matching none are ignored.
		 */
		public void readMileStoneStatusFromPrefs(RlocProgressMileStone[] mileStones, RlocProgressCarMileStone[] carMileStones, String basePrefName, String prefName){
			
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE); 
			String noData = "no mile stones";		
			String data = prefs.getString(prefName, noData );
			if (data==noData){
			}	else {
				
				String[] lines = data.split("\n");
				String[] arr;				
				
				for (int i = 0; i < lines.length; i++) {
					arr = lines[i].split(";");
					if (arr.length>1){
						if (arr[0].equals("car")){
							
							int carReferenceNum = RlocMath.tryParsePositive(arr[1]);
							boolean cleared = arr[2].equalsIgnoreCase("ok");	
														
							for (int j = 0; j < carMileStones.length; j++) {
								if (carMileStones[j].referenceCar==carReferenceNum){
									carMileStones[j].isMileStoneCleared = cleared;
									break;
								}
							}		
													
						} else {
							// Without a 'track' prefix the line is read as two fields, reference
							// then status.
							String trackNumRef = arr[0];
							String statusRef = arr[1];
							if (arr[0].equals("track")){
								trackNumRef = arr[1];
								statusRef = arr[2];
							}
							int trackReferenceNum = RlocMath.tryParsePositive(trackNumRef);
							boolean cleared = statusRef.equalsIgnoreCase("ok");	
														
							for (int j = 0; j < mileStones.length; j++) {
								if (mileStones[j].referenceTrack==trackReferenceNum){
									mileStones[j].isMileStoneCleared = cleared;
									break;
								}
							}										
						}						
					} 
				}				
			}
		}
	
		
		
		/**
		 * A missing value resets the holder to its initial options; otherwise the holder parses
		 * the stored string itself.
		 */
		public void readGameOptionsFromPrefs(String basePrefName, String prefName){			
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE); 
			String noData = "no game options";		
			String data = prefs.getString(prefName, noData );
			if (data==noData){
				optionsHolder.setInitialOptions();
			}	else {
				optionsHolder.readGameOptionsFromString(data);
			}
		}
		
		/**
		 * The holder builds the text that readMileStoneStatusFromPrefs parses back.
		 */
		public void saveMileStonesToPrefs(String basePrefName, String prefName){
			String value = optionsHolder.getMileStonesStringValue();
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE);
			SharedPreferences.Editor prefValueEditor = prefs.edit(); 
		    prefValueEditor.putString(prefName, value);
		    prefValueEditor.commit(); 						
		}
	
		public void saveGameOptions(String basePrefName, String prefName){
			SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE);
			SharedPreferences.Editor prefValueEditor = prefs.edit();
			String value = optionsHolder.getGameOptionsStringValue();						 
			prefValueEditor.putString(prefName, value);
		    prefValueEditor.commit(); 							
		}
	
	
	/**
	 * Screen info comes first, then high scores and league are loaded and milestones and options
	 * refreshed, so the version check and lap handling below see loaded data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateScreenInfo();
		getHighScores();
		getLeague();
		updateMileStones();
		updateGameOptions();
		// A null version after reading options resets the league, saves league and options at
		// once, and shows a notice dialog.
		if (optionsHolder.version==null){
			optionsHolder.resetLeague();
			saveLeagueToPrefs(optionsHolder.league, RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsLeagueKey);	
			saveGameOptions(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("League table has been reset, as new version of game changes competition rules.\nSorry for the inconvenience.");			
			builder.setCancelable(true);
			builder.setPositiveButton("Ok", null);
			AlertDialog alert = builder.create();
			alert.show();		
		}
		
		// Runs after all loading so a finished race's lap can be compared with the loaded high
		// scores.
		onResumeUpdateHighScores();
		onResumeToGamesApi();
	}
	
	/**
	 * Handles a lap time left by a finished race. With Play Games enabled the time is queued in
	 * googleGamesBestTime for submission in onConnected. Laps not in the top ten are dropped;
	 * otherwise time trials open RlocBestLapMenu when offline, and other race types add the score
	 * directly and open the local table when offline.
	 */
	private void onResumeUpdateHighScores(){
		if (optionsHolder!=null && optionsHolder.bestTrialLapTime!=null){	
			if (optionsHolder.playGamesMode==RlocGooglePlayGamesMode.enabled){
				optionsHolder.googleGamesBestTime = optionsHolder.bestTrialLapTime.lapTime;
			}
			if (optionsHolder.selectedGameType==RlocGameType.timeTrial){				
				
				// When RlocBestLapMenu is opened below, bestTrialLapTime is not cleared here.
				if (!optionsHolder.bestLapTimeInTop10()){
					optionsHolder.bestTrialLapTime = null;
				} else {
					if (optionsHolder.playGamesMode==RlocGooglePlayGamesMode.disabled){
						Intent addBestTimeIntent = new Intent(RlocMenu.this, RlocBestLapMenu.class);						
						startActivity(addBestTimeIntent);						
					} else {
						// When online, the local table is updated without opening any menu.
						optionsHolder.addHighScore(optionsHolder.bestTrialLapTime);
						optionsHolder.bestTrialLapTime = null;
						optionsHolder.showHighScoresNow = false;
					}
				}
			} else {
				if (!optionsHolder.bestLapTimeInTop10()){
					optionsHolder.bestTrialLapTime = null;						
				} else {
						optionsHolder.addHighScore(optionsHolder.bestTrialLapTime);						
						if (optionsHolder.playGamesMode==RlocGooglePlayGamesMode.disabled){
							// Values for the toast are read before bestTrialLapTime is cleared
							// below.
							String lapTime = RlocRaceControl.formatLapTime(optionsHolder.bestTrialLapTime.lapTime);	
							String trackName = optionsHolder.tracksList[optionsHolder.trackNumber].trackName;
							String plName = optionsHolder.bestTrialLapTime.playerName;
							Toast.makeText(getApplicationContext(), "Added new lap time '" + lapTime + "' by "  + plName  + " at '"  + trackName + "' track to local high scores!", Toast.LENGTH_LONG).show();
							optionsHolder.highScoreHighlight = optionsHolder.bestTrialLapTime;
							optionsHolder.bestTrialLapTime = null;	
							optionsHolder.showHighScoresNow = false;
							Intent highScoreIntent = new Intent(RlocMenu.this, RlocHighScoreMenu.class);
							startActivity(highScoreIntent);	
						} else {
							optionsHolder.bestTrialLapTime = null;	
							optionsHolder.showHighScoresNow = false;								
						}						
				}				
			}						
		} else if (optionsHolder!=null && optionsHolder.showHighScoresNow){
			optionsHolder.showHighScoresNow = false;
			if (optionsHolder.playGamesMode==RlocGooglePlayGamesMode.disabled){				
					Intent highScoreIntent = new Intent(RlocMenu.this, RlocHighScoreMenu.class);
					startActivity(highScoreIntent);						
			}
		}
	}
	/**
	 * Disconnects whenever the activity stops; onResume connects again if Play Games is still
	 * enabled.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
            ((TextView) findViewById(R.id.google_play_comment)).setText("Disconnected");
        }		
	}  
	
	/**
	 * Saves each loaded part; parts still null are skipped, leaving their stored values untouched.
	 */
	@Override
	public void onPause() {
		super.onPause();
			if (optionsHolder.highScores!=null){
				saveHighScoresToPrefs(
					optionsHolder.highScores, 
					RlocMenu.sharedPrefsKey,
					RlocMenu.sharedPrefsHighScoreKey);			
			}		
		if (optionsHolder.league!=null){
			saveLeagueToPrefs(
					optionsHolder.league, 
					RlocMenu.sharedPrefsKey,
					RlocMenu.sharedPrefsLeagueKey);			
		}
		if (optionsHolder.trackMileStones!=null){
			saveMileStonesToPrefs(
					RlocMenu.sharedPrefsKey, 
					RlocMenu.sharedPrefsMileStonesKey);											
		}	
		if (optionsHolder!=null){
			saveGameOptions(
					RlocMenu.sharedPrefsKey, 
					RlocMenu.sharedPrefsGameOptionsKey);	
		}
		
	}
	
	/**
	 * Saves options right away instead of waiting for onPause.
	 */
	private void setPlayGamesMode(RlocGooglePlayGamesMode newMode){
		optionsHolder.playGamesMode = newMode;
		saveGameOptions(
				RlocMenu.sharedPrefsKey, 
				RlocMenu.sharedPrefsGameOptionsKey);
	}

	
	/**
	 * With Play Games enabled, only a client that is not yet connected gets a connect call;
	 * onConnected then submits scores and syncs achievements.
	 */
	private void onResumeToGamesApi(){
		if (optionsHolder.playGamesMode==RlocGooglePlayGamesMode.disabled){
			((TextView) findViewById(R.id.google_play_status)).setText("Disabled");
			return;
		} else {
			if (googleApiClient!=null){
				((TextView) findViewById(R.id.google_play_status)).setText("Enabled");
				if (googleApiClient.isConnected()){
					((TextView) findViewById(R.id.google_play_comment)).setText("Logged in");
				} else {
					((TextView) findViewById(R.id.google_play_comment)).setText("Connecting...");
					googleApiClient.connect();					
				}
				
			}
		}		
		
	}
	

	/**
	 * Disabling disconnects at once; enabling saves the mode and connects, with the outcome
	 * arriving in onConnected or onConnectionFailed.
	 */
	private void toggleGoogleGamesLogin(){
		if (optionsHolder.playGamesMode==RlocGooglePlayGamesMode.enabled){
			setPlayGamesMode(RlocGooglePlayGamesMode.disabled);
			((TextView) findViewById(R.id.google_play_status)).setText("Disabled");							
			if(googleApiClient != null && googleApiClient.isConnected()) {
	            googleApiClient.disconnect();
	            ((TextView) findViewById(R.id.google_play_comment)).setText("Disconnected");
	        } else {
	        	((TextView) findViewById(R.id.google_play_comment)).setText("");
	        }
						
		} else {
			if (googleApiClient!=null){
				setPlayGamesMode(RlocGooglePlayGamesMode.enabled);
				googleApiClient.connect();
				((TextView) findViewById(R.id.google_play_status)).setText("Enabled");
				((TextView) findViewById(R.id.google_play_comment)).setText("Connecting...");
			}			
		}				
	}
	
	/**
	 * Starts the offered resolution, such as sign-in, one at a time; failures without a resolution
	 * leave the status text as it was.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!mIntentInProgress && result.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(result.getResolution().getIntentSender(),
                RLOC_GAMES_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent; return to the default state.
                mIntentInProgress = false;               
            }
        }
	}

	@Override
	public void onConnected(Bundle arg0) {
		((TextView) findViewById(R.id.google_play_comment)).setText("Logged in");
		// Score submission and achievement sync both need a connected client, so they run only
		// from this callback.
		submitNewGamesApiHighScore();
		synchronizeMileStonesAndAchievements();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}
	
	/**
	 * Only the sign-in request code is handled. On RESULT_OK no connect call is made here;
	 * onResume, which runs after this, connects again because the mode is still enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {		
        if (requestCode == RLOC_GAMES_SIGN_IN) {
            switch (responseCode) {
                // Play Games mode is switched off and saved so onResume does not connect again.
                case RESULT_CANCELED:
                    mIntentInProgress = false;
                    setPlayGamesMode(RlocGooglePlayGamesMode.disabled);
                    ((TextView) findViewById(R.id.google_play_status)).setText("Disabled");
                    ((TextView) findViewById(R.id.google_play_comment)).setText("Canceled");
                    break;
                case RESULT_OK:
                    mIntentInProgress = false;
                break;

                default:
                    mIntentInProgress = false;
                    setPlayGamesMode(RlocGooglePlayGamesMode.disabled);
                    ((TextView) findViewById(R.id.google_play_status)).setText("Disabled");
                    TextView tv = ((TextView) findViewById(R.id.google_play_comment));
                    // Two response codes get their own texts; any other code is shown as a number.
                    if (responseCode == 10002){
                    	tv.setText("Connection problem");
                    } else if (responseCode == 10006){
                    	tv.setText("Network problem");
                    } else {
                    	tv.setText("Problem: " + responseCode );
                    }                                        
                    break;
            }
        }        
    }
	
	/**
	 * Submits the pending best time to the current track's leaderboard, then loads scores around
	 * the player and shows them as a table in a toast. The variant follows the summary options:
	 * public unless social, all time unless week or today.
	 */
	private void submitNewGamesApiHighScore(){
		// googleGamesBestTime is set to -1 at the end, so each queued time is submitted once.
		if (optionsHolder.googleGamesBestTime>0){	
			
			// Leaderboard ids are string resources looked up by the current track number.
			int leadbrdIdx = optionsHolder.googleTrackLeaderboardKeys[optionsHolder.trackNumber];
			String leadbrdId = getString(leadbrdIdx);
			Games.Leaderboards.submitScore(googleApiClient, leadbrdId, optionsHolder.googleGamesBestTime);
	        boolean forceReload = false;
	        int leadType = LeaderboardVariant.COLLECTION_PUBLIC;	        
	        int leadTime = LeaderboardVariant.TIME_SPAN_ALL_TIME;
	        if (optionsHolder.playGamesLeaderboardTypeForSummary==RlocLeaderboardType.social_leaderboards){
	        	leadType = LeaderboardVariant.COLLECTION_SOCIAL;
	        }
	        
	        if (optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.week){
	        	leadTime = LeaderboardVariant.TIME_SPAN_WEEKLY;
	        } else if (optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.today){
	        	leadTime = LeaderboardVariant.TIME_SPAN_DAILY;
	        }
	        // Asks for 3 entries centred on the player; forceReload false lets the client answer
	        // from cached data.
	        PendingResult<Leaderboards.LoadScoresResult>  pendResults 
	          = Games.Leaderboards.loadPlayerCenteredScores(googleApiClient,leadbrdId, leadTime, leadType, 3, forceReload);
	        
	        // The callback runs later, after the 'submitted' toast below has shown and
	        // googleGamesBestTime has been cleared.
	        pendResults.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
	            @Override
	            public void onResult(Leaderboards.LoadScoresResult results) {
 	            	
	            	// Labels repeat the variant choice made above so the title matches the
	            	// request.
	            	String leadTypeStr = "public";
	    	        String leadTimeStr = "all time";
	    	        if (optionsHolder.playGamesLeaderboardTypeForSummary==RlocLeaderboardType.social_leaderboards){
	    	        	leadTypeStr = "social";
	    	        }
	    	        
	    	        if (optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.week){
	    	        	leadTimeStr = "this week";
	    	        } else if (optionsHolder.playGamesLeaderboardTimeForSummary==RlocLeaderboardTime.today){
	    	        	leadTimeStr = "today";
	    	        }	            	   
	            	
	            	Status status =  results.getStatus();
	            	
	            	if (status.isSuccess()){
	            		LeaderboardScoreBuffer scores  = results.getScores();   
	    
	            		LayoutInflater inflater = getLayoutInflater();
	             	    
	            		
	            		int scoresTblLayout = R.layout.leaderboard_scores;
	            		int rowScoresLayout = R.layout.leaderboard_table_row;
	            		
						// Toast layouts follow the screen class chosen in onCreate, with the
						// normal layouts as default.
						if (graphType==RlocGraphicsType.HDRes){
							scoresTblLayout = R.layout.leaderboard_scores_high;
		            		rowScoresLayout = R.layout.leaderboard_table_row_high;
							
						} else if (graphType==RlocGraphicsType.LowRes){
							scoresTblLayout = R.layout.leaderboard_scores_low;
		            		rowScoresLayout = R.layout.leaderboard_table_row_low;						
						}					
						
	            		View layout = inflater.inflate(  scoresTblLayout, null);
	            		TextView title = (TextView) layout.findViewById(R.id.table_title);          		           		
	            		
	            	    Leaderboard lead = results.getLeaderboard();
	            	    title.setText(lead.getDisplayName() + " (" + leadTypeStr + ", " + leadTimeStr + ")" );
	            	    
	            	    TableLayout table = (TableLayout) layout.findViewById(R.id.leaderboards_table);
	            	    
	            	    // Clears any rows in the inflated layout before adding one row per
	            	    // returned score.
	            	    table.removeAllViews();
	            	    LeaderboardScore lbs;
	            	    TableRow tr;
	            		TextView textV;
	            		TextView textV1 ;
	            		TextView textV2 ;
	            	    for (int i=0; i<  scores.getCount(); i++){
	            	    	lbs = scores.get(i);
	            	    	tr = (TableRow) getLayoutInflater().inflate(rowScoresLayout, null);
	            	    	textV = (TextView) tr.findViewById(R.id.table_pos_item);
	            	    	textV.setText("" + lbs.getDisplayRank()); 
	            	    	textV1 = (TextView) tr.findViewById(R.id.table_time_item);
	            	    	textV1.setText("" + lbs.getDisplayScore());	            	    	
	            	    	textV2 = (TextView) tr.findViewById(R.id.table_name_item);
	            	    	textV2.setText("" + lbs.getScoreHolderDisplayName());
	            	    	
	            	    	table.addView(tr);
	            	    }
	             	    
	            	    // A custom-view toast carries the table, so it disappears after the long
	            	    // duration without user action.
	            	    Toast toast = new Toast(getApplicationContext());	            	    
	       	            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	       	            toast.setDuration(Toast.LENGTH_LONG);
	       	            toast.setView(layout);
	       	            toast.show();
	            	} else {
	            		Toast.makeText(getApplicationContext(), "Problem while getting leaderboards summary: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
	            	}
	              // The result is released on both the success and failure branches.
	              results.release();
	            }
	         });
	    
	        // Shown as soon as submitScore is called, before any result is known.
	        Toast.makeText(getApplicationContext(), "Score submitted to leaderboards", Toast.LENGTH_LONG).show();
	        optionsHolder.googleGamesBestTime = -1;
		}		
	}
	
	/**
	 * Maps achievement id strings to local milestones, then loads achievements with a 5 second
	 * wait and syncs both ways: milestones cleared locally are unlocked online, and achievements
	 * unlocked online mark local milestones cleared.
	 */
	private void synchronizeMileStonesAndAchievements(){
		
		boolean forceReload = false;
		PendingResult<Achievements.LoadAchievementsResult> pendRes =
			Games.Achievements.load(googleApiClient, forceReload);
		
		pendRes.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()  {
            @Override
            public void onResult(Achievements.LoadAchievementsResult resultAchv) {
				Hashtable<String, RlocProgressMileStone> trackMileStonesByApiKey = new Hashtable<String,  RlocProgressMileStone>();
				int i;
				RlocProgressMileStone ms; 
				int idx;
				String key;
				// Key arrays run parallel to the milestone arrays; a resource id of 0 means no
				// achievement, and that milestone is left out of the sync.
				for (i=0; i < optionsHolder.trackMileStones.length; i++){
					ms = optionsHolder.trackMileStones[i];
					idx = optionsHolder.googleTrackAchievementKeys[i];
					if (idx!=0){
						key = getString(idx);
						trackMileStonesByApiKey.put(key, ms);	
					}
				}
				
				Hashtable<String,  RlocProgressCarMileStone> carMileStonesByApiKey = new Hashtable<String, RlocProgressCarMileStone>();

				RlocProgressCarMileStone car;
				for (i=0; i < optionsHolder.carMileStones.length; i++){
					car = optionsHolder.carMileStones[i];
					idx = optionsHolder.googleCarAchievementKeys[i];
					if (idx!=0){
						key = getString(idx);
						carMileStonesByApiKey.put(key, car);	
					}
				}
				
				
				Status status =  resultAchv.getStatus();	            	
            	
            	if (status.isSuccess()){
            		// sync both ways: unlock online what is cleared locally, clear locally what is unlocked online
            		ArrayList<String> achvToUnlock = new ArrayList<String>();
            		boolean anyMileStoneUpdate=false;
            		AchievementBuffer resultBuffer = resultAchv.getAchievements();
            		Achievement av;
            		String id;
            		boolean avUnlocked = false;
            		for (i=0; i< resultBuffer.getCount(); i++){
            			av = resultBuffer.get(i);
            			id = av.getAchievementId();
            			if (av.getState()== Achievement.STATE_UNLOCKED) avUnlocked = true;
            			else avUnlocked = false;

            			if (trackMileStonesByApiKey.containsKey(id)){
            				ms = trackMileStonesByApiKey.get(id);
            				// Neither branch runs when both sides agree.
            				if (ms.isMileStoneCleared && !avUnlocked){
            					achvToUnlock.add(id);
            				} else if (avUnlocked && !ms.isMileStoneCleared){
            					anyMileStoneUpdate = true;
            					ms.isMileStoneCleared = true;
            				}
            			} else if (carMileStonesByApiKey.containsKey(id)){
            				car = carMileStonesByApiKey.get(id);
            				if (car.isMileStoneCleared && !avUnlocked){
            					achvToUnlock.add(id);
            				} else if (avUnlocked && !car.isMileStoneCleared){
            					anyMileStoneUpdate = true;
            					car.isMileStoneCleared = true;
            				}
            			}
            		}
 
            		// Local changes are saved at once instead of waiting for the next onPause.
            		if (anyMileStoneUpdate){
            			saveMileStonesToPrefs(
            					RlocMenu.sharedPrefsKey, 
            					RlocMenu.sharedPrefsMileStonesKey);	
            			Toast.makeText(getApplicationContext(), "Updated local track and car MileStones using online achievement info", Toast.LENGTH_LONG).show();
            		}
            		
            		if (achvToUnlock.size()>0){
            			Toast.makeText(getApplicationContext(), "Posting updates to online achievements using local MileStone data", Toast.LENGTH_LONG).show();
	            		for (String avId : achvToUnlock){
	    					Games.Achievements.unlock(googleApiClient,avId);
	    				}   			
            		}            		
            		// The buffer is closed only on the success branch.
            		resultBuffer.close();
            	}				
            }
		}, 5, TimeUnit.SECONDS);
	}
	
	
	
	
	/**
	 * Diagonal in inches comes from pixel size and dpi. Example: 1080 by 1920 pixels at 480 dpi on
	 * both axes gives 2.25 and 4 inches, so sqrt(5.0625 + 16) is about 4.59.
	 */
	private void updateScreenInfo(){
		setRealDeviceSizeInPixels() ;
		
		DisplayMetrics dm = new DisplayMetrics();
		    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    double x = Math.pow(mWidthPixels/dm.xdpi,2);
		    double y = Math.pow(mHeightPixels/dm.ydpi,2);
		    double screenInches = Math.sqrt(x+y);
		    optionsHolder.screenWidth = mWidthPixels; 
		    optionsHolder.screenHeight = mHeightPixels;
		    optionsHolder.screenInches = screenInches;
		    optionsHolder.screenInchesWidth = mWidthPixels/dm.xdpi;
	}
	
	
	/**
	 * Starts from display metrics, which can exclude system bars, then replaces them with the raw
	 * size when reflection finds the matching methods; any reflection failure keeps the metrics
	 * values.
	 */
	private void setRealDeviceSizeInPixels() {

	    WindowManager windowManager = this.getWindowManager();

	    Display display = windowManager.getDefaultDisplay();

	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);

	    mWidthPixels = displayMetrics.widthPixels;
	    mHeightPixels = displayMetrics.heightPixels;

	    // raw size is only reachable through hidden methods on API 14-16
	    if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
	        try {
	            Method mGetRawW = Display.class.getMethod("getRawWidth");
	            Method mGetRawH = Display.class.getMethod("getRawHeight");
	            mWidthPixels = (Integer) mGetRawW.invoke(display);
	            mHeightPixels = (Integer) mGetRawH.invoke(display);
	        } catch (Exception e) {
	            // keep the display metrics size
	        }
	    }
	    
	    // On API 17 and later getRealSize fills the point with the full display size.
	    if (Build.VERSION.SDK_INT >= 17){
	    	try {
	            Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
	            Point size = new Point();
	            mGetRealSize.invoke(display, size);    
	            mWidthPixels = size.x;            
	            mHeightPixels = size.y;	            
	        } catch (Exception e) {
	            // keep the display metrics size
	        }
	    }
	}
}
