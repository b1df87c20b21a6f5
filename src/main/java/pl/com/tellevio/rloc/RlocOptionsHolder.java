/*
 * Holds the game's configuration and progress in one mutable object. It carries fixed catalogs of
 * tracks, AI drivers, car types, per-character car sprite sets, unlock milestones and Google Play
 * Games resource keys, along with user settings and per-track lap-time tables. The constructor
 * builds the catalogs in a set order, because later builders size their arrays from earlier ones.
 * During play, updateProgressMileStones unlocks tracks from league points and records which ones
 * just cleared, addHighScore files lap times under the current trackNumber, and bestLapTimeInTop10
 * checks the trial lap against that table. Settings round-trip through a newline- and
 * semicolon-separated text written by getGameOptionsStringValue and parsed by
 * readGameOptionsFromString, and getMileStonesStringValue writes milestone state in the same
 * style.
 */
package pl.com.tellevio.rloc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class RlocOptionsHolder 
{
	public static final int highResLength = 1300;
	public static final int normalResLength = 750;
	/**
	 * Cap on the lap-time list kept per track: addHighScore trims each list to this size, and
	 * bestLapTimeInTop10 treats a list of this size as full.
	 */
	public static final int numberOfHighScores = 10;
	public static final int initialCredits = 300;
	public static final int[] positionRaceCredits = {200, 400, 700};
	public static final int numberOfRacePlayers = 4;

	public double screenInches;
	public double screenInchesWidth;
	public int screenWidth;
	public int screenHeight;
	
	/**
	 * Indexed by track position 0 to 3; the same position is the referenceTrack of the matching
	 * trackMileStones entry and the slot in googleTrackAchievementKeys and
	 * googleTrackLeaderboardKeys.
	 */
	public RlocTrackDescriptor[] tracksList;
	public RlocAiDescriptor[] aiCharacters;
	public RlocCarDescriptor[] carTypes;
	public static final double[] ctrlButtonInches = { 0.44, 0.515, 0.555 }; 
	
	/**
	 * Maps a character name, or "Player" for the user, to five drawable ids per car type, laid out
	 * so car type c uses slots c*5 to c*5+4.
	 */
	public Hashtable<String,int[]> carGraphicsforCharacters;
	/**
	 * Slot 0 starts cleared; slots 1 to 3 are unlocked only through updateProgressMileStones.
	 */
	public RlocProgressMileStone[] trackMileStones;
	/**
	 * Slot 0 starts cleared; this class never changes the other slots after creation.
	 */
	public RlocProgressCarMileStone[] carMileStones;
	
	public int[] googleTrackAchievementKeys;
	public int[] googleTrackLeaderboardKeys;
	public int[] googleCarAchievementKeys;
	
	public String playerName = "Player1";
	public boolean showHelp = true;
	public boolean showGrid = true;
	public boolean showRaceSplitGaps = true;
	public String version = null;
	
	public int engineSoundVolume = 70;
	public int tyreSoundVolume = 80;
	public boolean soundMuted = false;
	public RlocControlsType controlsType = RlocControlsType.Pad;
	
	public RlocGooglePlayGamesMode playGamesMode = RlocGooglePlayGamesMode.disabled;
	public RlocLeaderboardType playGamesLeaderboardTypeForSummary = RlocLeaderboardType.public_leaderboards;
	public RlocLeaderboardTime playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.alltime;
	public long googleGamesBestTime = -1;
	public int[] googleClearedTrackAchievements = null;
	public int googleOponentsKilledInRace = 0;
	
	public boolean showVectors = false;
	public boolean showAIpoints = false;
	public boolean showAIarrows = false;
	public RlocHighScore bestTrialLapTime = null;
	public boolean showHighScoresNow = false;
	public RlocHighScore highScoreHighlight = null;
	/**
	 * Lap-time tables keyed by track number, each sorted by ascending lapTime and capped at
	 * numberOfHighScores. It stays null until the first addHighScore unless assigned elsewhere,
	 * and bestLapTimeInTop10 and resetScores dereference it without a null check.
	 */
	public HashMap<Integer,ArrayList<RlocHighScore>> highScores = null;
	public int aiIters = 9;
	public int trackVectorFactor = 6;
	public boolean showAIiters = false;
	
	public RlocGameType selectedGameType = RlocGameType.quickRace;
	
	/**
	 * Current track; addHighScore and bestLapTimeInTop10 use it as the key into highScores.
	 */
	public int trackNumber;
	public int carSelectionNumber;
	public ArrayList<ArrayList<Integer>> startGrid2Race;
	public ArrayList<ArrayList<int[]>> lastRaceResults;
	public boolean leagueRaceStarted;
	public boolean lastRaceResultsShown;
	public RlocLeague league;
	/**
	 * Positions in trackMileStones cleared by the latest updateProgressMileStones call that
	 * cleared any; a call that clears none leaves the previous array in place.
	 */
	public int[] justClearedMileStones;
	public RlocGraphicsType graphType;
	public RlocControlsSize controlsSize;
	
	/**
	 * The build order matters. createAiList also fills carTypes, which createCarGraphicsList uses
	 * for its array sizes, and createGoogleApiMaps sizes its arrays from trackMileStones and
	 * carTypes. Moving either of those calls earlier would throw a NullPointerException.
	 */
	public RlocOptionsHolder()
	{
		createTrackList();
		createAiList();
		createCarGraphicsList();
		createProgressMileStones();
		createGoogleApiMaps();
		trackNumber = 0;
		carSelectionNumber = 0;
		startGrid2Race = null;
		lastRaceResults = null;
		leagueRaceStarted = false;
		lastRaceResultsShown = false;
		league = null;
		justClearedMileStones = null;
		graphType = RlocGraphicsType.Normal;
		controlsSize = RlocControlsSize.medium;
	}
	
	/**
	 * Every descriptor takes the same argument order: four normal images, their four high
	 * variants, a raw track-limits resource, the name, three thumbnails, three titles and a raw
	 * resource. Adding a track here does not lengthen trackMileStones or the Google key arrays,
	 * which are built separately with four slots.
	 */
	private void createTrackList()
	{
		tracksList = new RlocTrackDescriptor[4];

		tracksList[0] = new RlocTrackDescriptor(
				R.drawable.sanremo_track_a1, 
				R.drawable.sanremo_track_a2,
				R.drawable.sanremo_track_b1,
				R.drawable.sanremo_track_b2,
				R.drawable.sanremo_track_a1_high, 
				R.drawable.sanremo_track_a2_high,
				R.drawable.sanremo_track_b1_high,
				R.drawable.sanremo_track_b2_high,
				R.raw.sanremo_track_limits,
				"sanremo",
				R.drawable.sanremo_thumb,
				R.drawable.sanremo_thumb_low,
				R.drawable.sanremo_thumb_high,
				R.drawable.sanremo_title,
				R.drawable.sanremo_title_low,
				R.drawable.sanremo_title_high,
				R.raw.sanremo);
		tracksList[1] = new RlocTrackDescriptor(
				R.drawable.lyon_track_a1, 
				R.drawable.lyon_track_a2,
				R.drawable.lyon_track_b1,
				R.drawable.lyon_track_b2,
				R.drawable.lyon_track_a1_high,
				R.drawable.lyon_track_a2_high,
				R.drawable.lyon_track_b1_high,
				R.drawable.lyon_track_b2_high,
				R.raw.lyon_track_limits,
				"lyon",
				R.drawable.lyon_thumb,
				R.drawable.lyon_thumb_low,
				R.drawable.lyon_thumb_high,
				R.drawable.lyon_title,
				R.drawable.lyon_title_low,
				R.drawable.lyon_title_high,
				R.raw.lyon);
		tracksList[2] = new RlocTrackDescriptor(
				R.drawable.zaragoza_track_a1, 
				R.drawable.zaragoza_track_a2,
				R.drawable.zaragoza_track_b1,
				R.drawable.zaragoza_track_b2,
				R.drawable.zaragoza_track_high_a1,
				R.drawable.zaragoza_track_high_a2,
				R.drawable.zaragoza_track_high_b1,
				R.drawable.zaragoza_track_high_b2,
				R.raw.zaragoza_track_limits,
				"zaragoza",
				R.drawable.zaragoza_thumb,
				R.drawable.zaragoza_thumb_low,
				R.drawable.zaragoza_thumb_high,
				R.drawable.zaragoza_title,
				R.drawable.zaragoza_title_low,
				R.drawable.zaragoza_title_high,
				R.raw.zaragoza);		
		tracksList[3] = new RlocTrackDescriptor(
				R.drawable.sydney_a1, 
				R.drawable.sydney_a2,
				R.drawable.sydney_b1,
				R.drawable.sydney_b2,
				R.drawable.sydney_high_a1,
				R.drawable.sydney_high_a2,
				R.drawable.sydney_high_b1,
				R.drawable.sydney_high_b2,
				R.raw.sydney_track_limits,
				"sydney",
				R.drawable.sydney_thumb,
				R.drawable.sydney_thumb_low,
				R.drawable.sydney_thumb_high,
				R.drawable.sydney_title,
				R.drawable.sydney_title_low,
				R.drawable.sydney_title_high,
				R.raw.sydney);		
	}
	
	/**
	 * Sets version to the same literal that getGameOptionsStringValue always writes.
	 */
	public void setInitialOptions()
	{
		version = "6";
	}
	
	/**
	 * Besides the nine AI characters, this method also builds carTypes, so it must run before
	 * anything reads carTypes.length. For each character the second argument equals its slot in
	 * the array, and the name matches a key used in createCarGraphicsList.
	 */
	private void createAiList()
	{		
		aiCharacters = new RlocAiDescriptor[9];
		
		aiCharacters[0] = new RlocAiDescriptor("Floyd", 0, 
				new RlocAiGrade(0.05f, RlocAiType.SlowReflex, 0.8f, 0.2f, 600f), 350, 
				R.drawable.ai_0_floyd, R.drawable.ai_0s_floyd, R.drawable.ai_0s_high_floyd, R.drawable.ai_0s_hd_floyd, new int[]{ 39, 75, 166 });
		aiCharacters[1] = new RlocAiDescriptor("Antoine", 1, 
				new RlocAiGrade(0.07f, RlocAiType.Normal, 0.9f, 0.2f, 600f), 200, 
				R.drawable.ai_1_antoine, R.drawable.ai_1s_antoine, R.drawable.ai_1s_high_antoine, R.drawable.ai_1s_hd_antoine, new int[]{ 40, 84, 174 });
		aiCharacters[2] = new RlocAiDescriptor("O'Reilly", 2, 
				new RlocAiGrade(0.08f, RlocAiType.Nervous, 0.95f, 0.1f, 600f), 170, 
				R.drawable.ai_2_oreilly, R.drawable.ai_2s_oreilly, R.drawable.ai_2s_high_oreilly, R.drawable.ai_2s_hd_oreilly, new int[]{ 43, 94, 178 });
		aiCharacters[3] = new RlocAiDescriptor("Mary", 3, 
				new RlocAiGrade(0.1f, RlocAiType.SlowReflex, 0.6f, 0.2f, 600f), 400, 
				R.drawable.ai_3_mary, R.drawable.ai_3s_mary, R.drawable.ai_3s_high_mary, R.drawable.ai_3s_hd_mary, new int[]{ 50, 98, 186 });
		aiCharacters[4] = new RlocAiDescriptor("Gerty", 4, 
				new RlocAiGrade(0.05f, RlocAiType.Normal, 0.7f, 0.2f, 600f), 200, 
				R.drawable.ai_4_gerty, R.drawable.ai_4s_gerty, R.drawable.ai_4s_high_gerty, R.drawable.ai_4s_hd_gerty, new int[]{ 40, 85, 179 });
		aiCharacters[5] = new RlocAiDescriptor("Donny", 5, 
				new RlocAiGrade(0.1f, RlocAiType.Normal, 0.85f, 0.2f, 600f), 220, 
				R.drawable.ai_5_donny, R.drawable.ai_5s_donny, R.drawable.ai_5s_high_donny, R.drawable.ai_5s_hd_donny, new int[]{ 51, 99, 190 });
		aiCharacters[6] = new RlocAiDescriptor("Bill", 6, 
				new RlocAiGrade(0.09f, RlocAiType.SlowReflex, 0.7f, 0.2f, 600f), 380, 
				R.drawable.ai_6_bill, R.drawable.ai_6s_bill, R.drawable.ai_6s_high_bill, R.drawable.ai_6s_hd_bill, new int[]{ 50, 100, 193 });
		aiCharacters[7] = new RlocAiDescriptor("Hojo", 7, 
				new RlocAiGrade(0.07f, RlocAiType.Normal, 0.8f, 0.2f, 600f), 110, 
				R.drawable.ai_7_hojo, R.drawable.ai_7s_hojo, R.drawable.ai_7s_high_hojo, R.drawable.ai_7s_hd_hojo, new int[]{ 42, 91, 180 });
		aiCharacters[8] = new RlocAiDescriptor("Kang", 8, 
				new RlocAiGrade(0.12f, RlocAiType.SlowReflex, 0.88f, 0.2f, 600f), 310, 
				R.drawable.ai_8_kang, R.drawable.ai_8s_kang, R.drawable.ai_8s_high_kang, R.drawable.ai_8s_hd_kang, new int[]{ 52, 101, 202 });	
		
		// Four car types; as with the characters, the second argument equals the slot. Slot 0 is
		// the car that carMileStones marks as cleared from the start.
		carTypes = new RlocCarDescriptor[4];
		carTypes[0] = new RlocCarDescriptor("Victoria", 0, 33.648f, 4.4f, 2f, 296, 0.869f, 1.76f, 1.76f, 2500, 2000, 2400, 5.5f, 1200, 1000, RlocCarDescriptor.steerDeltaTiltNor, 
				R.drawable.victoria_pic, R.drawable.victoria_pic_high, R.drawable.victoria_pic_low, 132, 60, 66, 30, 44, 20, "Max speed: 160 km/h,\nacceleration: low,\nweight: 1700kg,\ngrip: medium", 4000, 4, R.raw.eng_car1_18_5db, R.raw.tyre_skid_13_2db);
		carTypes[1] = new RlocCarDescriptor("Bull wagon", 1, 34.85f, 4.34f, 2.06f, 313, 0.9f, 1.85f, 1.85f, 2290, 2070, 2700, 6.0f, 1500, 1000, RlocCarDescriptor.steerDeltaTiltMid, 
				R.drawable.bull_vagon_pic, R.drawable.bull_vagon_pic_high, R.drawable.bull_vagon_pic_low, 130, 61, 65, 31, 43, 20, "Max speed: 190 km/h,\nacceleration: medium,\nweight: 2000kg,\ngrip: low", 7500, 7, R.raw.eng_car2_18_5db, R.raw.tyre_skid_13_2db);
		carTypes[2] = new RlocCarDescriptor("Ranger", 2, 34.5f, 4.47f, 2f, 308, 0.88f, 1.76f, 1.76f, 2400, 2100, 3000, 6.0f, 1500, 1000, RlocCarDescriptor.steerDeltaTiltNor, 
				R.drawable.ranger_pic, R.drawable.ranger_pic_high, R.drawable.ranger_pic_low, 136, 66, 68, 33, 45, 22, "Max speed: 210 km/h,\nacceleration: medium,\nweight: 1900kg,\ngrip: medium", 16000, 12, R.raw.eng_car3_18_5db, R.raw.tyre_skid_13_2db);
		carTypes[3] = new RlocCarDescriptor("Gummer", 3, 33f, 4.1f, 2f, 270, 0.85f, 1.45f, 1.5f, 2250, 1950, 2800, 6.0f, 1350, 1000, RlocCarDescriptor.steerDeltaTiltNor, 
				R.drawable.gummer_pic, R.drawable.gummer_pic_high, R.drawable.gummer_pic_low, 128, 66, 64, 33, 43, 22, "Max speed: 230 km/h,\nacceleration: medium,\nweight: 1200kg,\ngrip: medium", 32000, 18, R.raw.eng_car4_18_5db, R.raw.tyre_skid_13_2db);
	}
	
	/**
	 * Each array holds carTypes.length*5 ids, 20 for the four cars, filled as five consecutive ids
	 * per car: the base sprite, then the _75, _50, _25 and _0 variants. For example, Mary's
	 * sprites for car type 2 sit at slots 10 to 14. If carTypes grows, the extra slots stay 0
	 * because only the first 20 are assigned. Calling this before createAiList throws.
	 */
	public void createCarGraphicsList()
	{
		carGraphicsforCharacters = new Hashtable<String,int[]>();
		int[] aiData;
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_blue; aiData[1] = R.drawable.car_1hd_blue_75; aiData[2] = R.drawable.car_1hd_blue_50; aiData[3] = R.drawable.car_1hd_blue_25; aiData[4] = R.drawable.car_1hd_blue_0;
		aiData[5] = R.drawable.car_2hd_blue; aiData[6] = R.drawable.car_2hd_blue_75; aiData[7] = R.drawable.car_2hd_blue_50; aiData[8] = R.drawable.car_2hd_blue_25; aiData[9] = R.drawable.car_2hd_blue_0;
		aiData[10] = R.drawable.car_3hd_blue; aiData[11] = R.drawable.car_3hd_blue_75; aiData[12] = R.drawable.car_3hd_blue_50; aiData[13] = R.drawable.car_3hd_blue_25; aiData[14] = R.drawable.car_3hd_blue_0;
		aiData[15] = R.drawable.car_4hd_blue; aiData[16] = R.drawable.car_4hd_blue_75; aiData[17] = R.drawable.car_4hd_blue_50; aiData[18] = R.drawable.car_4hd_blue_25; aiData[19] = R.drawable.car_4hd_blue_0;
		// Key for the user's own car; the entries below use the exact character names given in
		// createAiList.
		carGraphicsforCharacters.put("Player", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_green; aiData[1] = R.drawable.car_1hd_green_75; aiData[2] = R.drawable.car_1hd_green_50; aiData[3] = R.drawable.car_1hd_green_25; aiData[4] = R.drawable.car_1hd_green_0;
		aiData[5] = R.drawable.car_2hd_green; aiData[6] = R.drawable.car_2hd_green_75; aiData[7] = R.drawable.car_2hd_green_50; aiData[8] = R.drawable.car_2hd_green_25; aiData[9] = R.drawable.car_2hd_green_0;
		aiData[10] = R.drawable.car_3hd_green; aiData[11] = R.drawable.car_3hd_green_75; aiData[12] = R.drawable.car_3hd_green_50; aiData[13] = R.drawable.car_3hd_green_25; aiData[14] = R.drawable.car_3hd_green_0;
		aiData[15] = R.drawable.car_4hd_green; aiData[16] = R.drawable.car_4hd_green_75; aiData[17] = R.drawable.car_4hd_green_50; aiData[18] = R.drawable.car_4hd_green_25; aiData[19] = R.drawable.car_4hd_green_0;
		carGraphicsforCharacters.put("Floyd", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_red; aiData[1] = R.drawable.car_1hd_red_75; aiData[2] = R.drawable.car_1hd_red_50; aiData[3] = R.drawable.car_1hd_red_25; aiData[4] = R.drawable.car_1hd_red_0;
		aiData[5] = R.drawable.car_2hd_red; aiData[6] = R.drawable.car_2hd_red_75; aiData[7] = R.drawable.car_2hd_red_50; aiData[8] = R.drawable.car_2hd_red_25; aiData[9] = R.drawable.car_2hd_red_0;
		aiData[10] = R.drawable.car_3hd_red; aiData[11] = R.drawable.car_3hd_red_75; aiData[12] = R.drawable.car_3hd_red_50; aiData[13] = R.drawable.car_3hd_red_25; aiData[14] = R.drawable.car_3hd_red_0;
		aiData[15] = R.drawable.car_4hd_red; aiData[16] = R.drawable.car_4hd_red_75; aiData[17] = R.drawable.car_4hd_red_50; aiData[18] = R.drawable.car_4hd_red_25; aiData[19] = R.drawable.car_4hd_red_0;
		carGraphicsforCharacters.put("Antoine", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_military; aiData[1] = R.drawable.car_1hd_military_75; aiData[2] = R.drawable.car_1hd_military_50; aiData[3] = R.drawable.car_1hd_military_25; aiData[4] = R.drawable.car_1hd_military_0;
		aiData[5] = R.drawable.car_2hd_military; aiData[6] = R.drawable.car_2hd_military_75; aiData[7] = R.drawable.car_2hd_military_50; aiData[8] = R.drawable.car_2hd_military_25; aiData[9] = R.drawable.car_2hd_military_0;
		aiData[10] = R.drawable.car_3hd_military; aiData[11] = R.drawable.car_3hd_military_75; aiData[12] = R.drawable.car_3hd_military_50; aiData[13] = R.drawable.car_3hd_military_25; aiData[14] = R.drawable.car_3hd_military_0;
		aiData[15] = R.drawable.car_4hd_military; aiData[16] = R.drawable.car_4hd_military_75; aiData[17] = R.drawable.car_4hd_military_50; aiData[18] = R.drawable.car_4hd_military_25; aiData[19] = R.drawable.car_4hd_military_0;
		carGraphicsforCharacters.put("O'Reilly", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_yellow; aiData[1] = R.drawable.car_1hd_yellow_75; aiData[2] = R.drawable.car_1hd_yellow_50; aiData[3] = R.drawable.car_1hd_yellow_25; aiData[4] = R.drawable.car_1hd_yellow_0;
		aiData[5] = R.drawable.car_2hd_yellow; aiData[6] = R.drawable.car_2hd_yellow_75; aiData[7] = R.drawable.car_2hd_yellow_50; aiData[8] = R.drawable.car_2hd_yellow_25; aiData[9] = R.drawable.car_2hd_yellow_0;
		aiData[10] = R.drawable.car_3hd_yellow; aiData[11] = R.drawable.car_3hd_yellow_75; aiData[12] = R.drawable.car_3hd_yellow_50; aiData[13] = R.drawable.car_3hd_yellow_25; aiData[14] = R.drawable.car_3hd_yellow_0;
		aiData[15] = R.drawable.car_4hd_yellow; aiData[16] = R.drawable.car_4hd_yellow_75; aiData[17] = R.drawable.car_4hd_yellow_50; aiData[18] = R.drawable.car_4hd_yellow_25; aiData[19] = R.drawable.car_4hd_yellow_0;
		carGraphicsforCharacters.put("Mary", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_cyan_robo; aiData[1] = R.drawable.car_1hd_cyan_robo_75; aiData[2] = R.drawable.car_1hd_cyan_robo_50; aiData[3] = R.drawable.car_1hd_cyan_robo_25; aiData[4] = R.drawable.car_1hd_cyan_robo_0;
		aiData[5] = R.drawable.car_2hd_cyan_robo; aiData[6] = R.drawable.car_2hd_cyan_robo_75; aiData[7] = R.drawable.car_2hd_cyan_robo_50; aiData[8] = R.drawable.car_2hd_cyan_robo_25; aiData[9] = R.drawable.car_2hd_cyan_robo_0;
		aiData[10] = R.drawable.car_3hd_cyan_robo; aiData[11] = R.drawable.car_3hd_cyan_robo_75; aiData[12] = R.drawable.car_3hd_cyan_robo_50; aiData[13] = R.drawable.car_3hd_cyan_robo_25; aiData[14] = R.drawable.car_3hd_cyan_robo_0;
		aiData[15] = R.drawable.car_4hd_cyan_robo; aiData[16] = R.drawable.car_4hd_cyan_robo_75; aiData[17] = R.drawable.car_4hd_cyan_robo_50; aiData[18] = R.drawable.car_4hd_cyan_robo_25; aiData[19] = R.drawable.car_4hd_cyan_robo_0;
		carGraphicsforCharacters.put("Gerty", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_grey; aiData[1] = R.drawable.car_1hd_grey_75; aiData[2] = R.drawable.car_1hd_grey_50; aiData[3] = R.drawable.car_1hd_grey_25; aiData[4] = R.drawable.car_1hd_grey_0;
		aiData[5] = R.drawable.car_2hd_grey; aiData[6] = R.drawable.car_2hd_grey_75; aiData[7] = R.drawable.car_2hd_grey_50; aiData[8] = R.drawable.car_2hd_grey_25; aiData[9] = R.drawable.car_2hd_grey_0;
		aiData[10] = R.drawable.car_3hd_grey; aiData[11] = R.drawable.car_3hd_grey_75; aiData[12] = R.drawable.car_3hd_grey_50; aiData[13] = R.drawable.car_3hd_grey_25; aiData[14] = R.drawable.car_3hd_grey_0;
		aiData[15] = R.drawable.car_4hd_grey; aiData[16] = R.drawable.car_4hd_grey_75; aiData[17] = R.drawable.car_4hd_grey_50; aiData[18] = R.drawable.car_4hd_grey_25; aiData[19] = R.drawable.car_4hd_grey_0;
		carGraphicsforCharacters.put("Donny", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_builder; aiData[1] = R.drawable.car_1hd_builder_75; aiData[2] = R.drawable.car_1hd_builder_50; aiData[3] = R.drawable.car_1hd_builder_25; aiData[4] = R.drawable.car_1hd_builder_0;
		aiData[5] = R.drawable.car_2hd_builder; aiData[6] = R.drawable.car_2hd_builder_75; aiData[7] = R.drawable.car_2hd_builder_50; aiData[8] = R.drawable.car_2hd_builder_25; aiData[9] = R.drawable.car_2hd_builder_0;
		aiData[10] = R.drawable.car_3hd_builder; aiData[11] = R.drawable.car_3hd_builder_75; aiData[12] = R.drawable.car_3hd_builder_50; aiData[13] = R.drawable.car_3hd_builder_25; aiData[14] = R.drawable.car_3hd_builder_0;
		aiData[15] = R.drawable.car_4hd_builder; aiData[16] = R.drawable.car_4hd_builder_75; aiData[17] = R.drawable.car_4hd_builder_50; aiData[18] = R.drawable.car_4hd_builder_25; aiData[19] = R.drawable.car_4hd_builder_0;
		carGraphicsforCharacters.put("Bill", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_white_samu; aiData[1] = R.drawable.car_1hd_white_samu_75; aiData[2] = R.drawable.car_1hd_white_samu_50; aiData[3] = R.drawable.car_1hd_white_samu_25; aiData[4] = R.drawable.car_1hd_white_samu_0;
		aiData[5] = R.drawable.car_2hd_white_samu; aiData[6] = R.drawable.car_2hd_white_samu_75; aiData[7] = R.drawable.car_2hd_white_samu_50; aiData[8] = R.drawable.car_2hd_white_samu_25; aiData[9] = R.drawable.car_2hd_white_samu_0;
		aiData[10] = R.drawable.car_3hd_white_samu; aiData[11] = R.drawable.car_3hd_white_samu_75; aiData[12] = R.drawable.car_3hd_white_samu_50; aiData[13] = R.drawable.car_3hd_white_samu_25; aiData[14] = R.drawable.car_3hd_white_samu_0;
		aiData[15] = R.drawable.car_4hd_white_samu; aiData[16] = R.drawable.car_4hd_white_samu_75; aiData[17] = R.drawable.car_4hd_white_samu_50; aiData[18] = R.drawable.car_4hd_white_samu_25; aiData[19] = R.drawable.car_4hd_white_samu_0;
		carGraphicsforCharacters.put("Hojo", aiData);
		
		aiData = new int[carTypes.length*5];
		aiData[0] = R.drawable.car_1hd_brown_war; aiData[1] = R.drawable.car_1hd_brown_war_75; aiData[2] = R.drawable.car_1hd_brown_war_50; aiData[3] = R.drawable.car_1hd_brown_war_25; aiData[4] = R.drawable.car_1hd_brown_war_0;
		aiData[5] = R.drawable.car_2hd_brown_war; aiData[6] = R.drawable.car_2hd_brown_war_75; aiData[7] = R.drawable.car_2hd_brown_war_50; aiData[8] = R.drawable.car_2hd_brown_war_25; aiData[9] = R.drawable.car_2hd_brown_war_0;
		aiData[10] = R.drawable.car_3hd_brown_war; aiData[11] = R.drawable.car_3hd_brown_war_75; aiData[12] = R.drawable.car_3hd_brown_war_50; aiData[13] = R.drawable.car_3hd_brown_war_25; aiData[14] = R.drawable.car_3hd_brown_war_0;
		aiData[15] = R.drawable.car_4hd_brown_war; aiData[16] = R.drawable.car_4hd_brown_war_75; aiData[17] = R.drawable.car_4hd_brown_war_50; aiData[18] = R.drawable.car_4hd_brown_war_25; aiData[19] = R.drawable.car_4hd_brown_war_0;
		carGraphicsforCharacters.put("Kang", aiData);		
	}
	
	/**
	 * Creates fresh milestone objects on every call, which is how resetMileStones drops all
	 * progress. Slot 0 of each array is marked cleared, so the first track and the first car are
	 * available from the start.
	 */
	public void createProgressMileStones()
	{
		trackMileStones = new RlocProgressMileStone[4];
		trackMileStones[0] = new RlocProgressMileStone("", 0, -1, -1);
		trackMileStones[0].isMileStoneCleared = true;
		// The second argument is the track position this milestone unlocks, and the third matches
		// the point total named in the message.
		trackMileStones[1] = new RlocProgressMileStone("Score at least 4 points to unlock track", 1, 4, -1);
		trackMileStones[2] = new RlocProgressMileStone("Score at least 14 points to unlock track", 2, 14, -1);
		trackMileStones[3] = new RlocProgressMileStone("Score at least 32 points to unlock track", 3, 32, -1);
		
		carMileStones = new RlocProgressCarMileStone[4];
		carMileStones[0] = new RlocProgressCarMileStone("", 0);
		carMileStones[0].isMileStoneCleared = true;
		carMileStones[1] = new RlocProgressCarMileStone("Buy this car first in the League", 1);
		carMileStones[2] = new RlocProgressCarMileStone("Buy this car first in the League", 2);
		carMileStones[3] = new RlocProgressCarMileStone("Buy this car first in the League", 3);
	}
	
	/**
	 * Achievement slot 0 holds 0 for both tracks and cars, matching the milestones that start
	 * cleared, while every track has a leaderboard. The arrays are sized from trackMileStones and
	 * carTypes, so both must exist before this runs.
	 */
	public void createGoogleApiMaps()
	{
		googleTrackAchievementKeys = new int[trackMileStones.length];
		googleTrackAchievementKeys[0] = 0;
		googleTrackAchievementKeys[1] = R.string.achievement_lyon_track_access;
		googleTrackAchievementKeys[2] = R.string.achievement_zaragoza_track_access;
		googleTrackAchievementKeys[3] = R.string.achievement_sydney_track_access;
		
		googleTrackLeaderboardKeys = new int[trackMileStones.length];
		googleTrackLeaderboardKeys[0] = R.string.leaderboard_sanremo;
		googleTrackLeaderboardKeys[1] = R.string.leaderboard_lyon;
		googleTrackLeaderboardKeys[2] = R.string.leaderboard_zaragoza;
		googleTrackLeaderboardKeys[3] = R.string.leaderboard_sydney;
		
		googleCarAchievementKeys = new int[carTypes.length];
		googleCarAchievementKeys[0] = 0;
		googleCarAchievementKeys[1] = R.string.achievement_buy_bull_wagon;
		googleCarAchievementKeys[2] = R.string.achievement_buy_ranger;
		googleCarAchievementKeys[3] = R.string.achievement_buy_gummer;
	}
	
	/**
	 * Checks only track milestones from slot 1 onward that are not yet cleared, passing points
	 * first and table position second to updateMileStoneStatus. Car milestones are not touched.
	 * For example, with tracks 1 and 2 still locked and both reporting cleared,
	 * justClearedMileStones becomes {1, 2}.
	 */
	public void updateProgressMileStones(int playerLeagueTablePos, int playerPts)
	{
		ArrayList<Integer> clearedMileStones = new ArrayList<Integer>();
		for(int i = 1; i < trackMileStones.length; i++)
			if(!trackMileStones[i].isMileStoneCleared)
				if(trackMileStones[i].updateMileStoneStatus(playerPts, playerLeagueTablePos))
					clearedMileStones.add(i);
		
		// When nothing cleared, justClearedMileStones keeps its previous value rather than being
		// reset to null.
		if(clearedMileStones.size() > 0)
		{
			justClearedMileStones = new int[clearedMileStones.size()];
			for(int i = 0; i < clearedMileStones.size(); i++)
				justClearedMileStones[i] = clearedMileStones.get(i);
		}
	}
	
	/**
	 * Writes one line per milestone except slot 0, track lines first as
	 * "track;<referenceTrack>;ok" or "no", then car lines. For example, with only track 1 unlocked
	 * the result is "track;1;ok\ntrack;2;no\ntrack;3;no\ncar;1;no\ncar;2;no\ncar;3;no\n".
	 */
	public String getMileStonesStringValue()
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 1; i < trackMileStones.length; i++)
		{
			RlocProgressMileStone milestone = trackMileStones[i];
			sb.append("track;" + milestone.referenceTrack + ";");
			if(milestone.isMileStoneCleared)
				sb.append("ok\n");
			else
				sb.append("no\n");
		}
		for(int i = 1; i < carMileStones.length; i++)
		{
			RlocProgressCarMileStone milestone = carMileStones[i];
			sb.append("car;" + milestone.referenceCar + ";");
			if(milestone.isMileStoneCleared)
				sb.append("ok\n");
			else
				sb.append("no\n");
		}
		return sb.toString();
	}
	
	/**
	 * Files newScore under the current trackNumber, creating the map and the track's list on first
	 * use.
	 */
	public void addHighScore(RlocHighScore newScore)
	{
		if(highScores == null)
			highScores = new HashMap<Integer,ArrayList<RlocHighScore>>();
		
		ArrayList<RlocHighScore> highScoresForTrack;
		if(highScores.containsKey(trackNumber))
			highScoresForTrack = highScores.get(trackNumber);
		else
		{
			highScoresForTrack = new ArrayList<RlocHighScore>();
			highScores.put(trackNumber, highScoresForTrack);
		}
		
		// Finds the first entry strictly slower than the new lap, so a tie lands after the
		// existing equal times. The index stays -1 when no entry is slower or the list is empty.
		int index = -1;
		for(int i = 0; i < highScoresForTrack.size(); i++)
		{
			RlocHighScore tm = highScoresForTrack.get(i);
			if(tm.lapTime > newScore.lapTime)
			{
				index = i;
				break;
			}
		}
		
		// Inserts at the found slot, otherwise appends. For example, times 60, 65, 70 and a new 62
		// give index 1 and the list 60, 62, 65, 70; a new 75 gives -1 and is appended.
		if(index > -1 && index < numberOfHighScores)
			highScoresForTrack.add(index, newScore);
		else
			highScoresForTrack.add(newScore);
		
		// Runs when the new lap became first (index 0) or was appended (index -1), and clears
		// lapElements on every entry after the first. For example, a new 55 over 60, 65, 70 clears
		// them on 60, 65 and 70, while a new 62 at index 1 clears nothing.
		if(index < 1)
			for(int i = 1; i < highScoresForTrack.size(); i++)
				highScoresForTrack.get(i).lapElements = null;
		
		// Trims to numberOfHighScores by dropping the slowest entries, so a lap appended to a full
		// list of ten is removed again here.
		while(highScoresForTrack.size() > numberOfHighScores)
			highScoresForTrack.remove(highScoresForTrack.size()-1);
	}
	
	/**
	 * Reports whether bestTrialLapTime would enter the current track's table. highScores must be
	 * non-null, and bestTrialLapTime must be non-null when the track already has a list. Returns
	 * true when the track has no list yet.
	 */
	public boolean bestLapTimeInTop10()
	{
		if(highScores.containsKey(trackNumber))
		{
			ArrayList<RlocHighScore> highScoresForTrack = highScores.get(trackNumber);
			
			int index = -1;
			for(int i = 0; i < highScoresForTrack.size(); i++)
			{
				RlocHighScore tm = highScoresForTrack.get(i);
				if(tm.lapTime > bestTrialLapTime.lapTime)
				{
					index = i;
					break;
				}
			}
			
			// Uses the same strict comparison as addHighScore. For example, on a full list of ten
			// whose slowest time is 90, a trial of 90 or 95 gives false and 80 gives true; on a
			// list of five, even 95 gives true because it would be appended.
			if(index < 0 && highScoresForTrack.size() >= numberOfHighScores)
				return false;
			else if(index < numberOfHighScores)
				return true;
			else 
				return false;
		}
		else
			return true;
	}
	
	/**
	 * Searches by referenceTrack rather than by array position, and returns null when no milestone
	 * references the id.
	 */
	public RlocProgressMileStone getTrackMileStone(int trackReferenceId)
	{
		RlocProgressMileStone ms;
		for(int i = 0; i < trackMileStones.length; i++)
		{
			ms = trackMileStones[i];
			if(ms.referenceTrack == trackReferenceId)
				return ms;
		}
		return null;
	}
	
	/**
	 * Delegates to RlocLeague.fillInitLeague with the current league field, which the constructor
	 * leaves null.
	 */
	public void resetLeague()
	{
		RlocLeague.fillInitLeague(league);
	}
	
	public void resetScores()
	{
		// Throws a NullPointerException if highScores was never created by addHighScore or
		// assigned.
		highScores.clear();
	}
	
	public void resetMileStones()
	{
		// Replaces both milestone arrays with new objects in their initial state;
		// justClearedMileStones and the Google key arrays stay as they are.
		createProgressMileStones();
	}
	
	/**
	 * Parses the format written by getGameOptionsStringValue: one setting per line, fields split
	 * on ';', with the first field as the key. Unknown keys are skipped, and settings missing from
	 * the text keep their current values. Keys and values are matched ignoring case. A null
	 * argument throws on split.
	 */
	public void readGameOptionsFromString(String prefsValue)
	{
		String[] lines = prefsValue.split("\n");
		if(lines.length > 0)
		{
			for(int i = 0; i < lines.length; i++)
			{
				String[] parts = lines[i].split(";");
				// split drops trailing empty fields, so "playerName;" yields one field and is
				// skipped, keeping the current name. A name containing ';' keeps only its first
				// piece.
				if(parts.length > 1)
				{
					if(parts[0].equalsIgnoreCase("showHelp"))
					{
						// Any value other than "true" turns the flag off, so a malformed value
						// reads as false.
						if(parts[1].equalsIgnoreCase("true"))
							showHelp = true;
						else
							showHelp = false;
						
						// showGrid and showRaceSplitGaps ride on the showHelp line as optional
						// key/value pairs at fields 2-3 and 4-5, so a shorter line still sets
						// showHelp.
						if(parts.length > 3 && parts[2].equalsIgnoreCase("showGrid"))
						{
							if(parts[3].equalsIgnoreCase("true"))
								showGrid = true;
							else
								showGrid = false;
						}
						
						if(parts.length > 5 && parts[4].equalsIgnoreCase("showRaceSplitGaps"))
						{
							if(parts[5].equalsIgnoreCase("true"))
								showRaceSplitGaps = true;
							else
								showRaceSplitGaps = false;
						}
						
					}
					else if(parts[0].equalsIgnoreCase("playerName"))
						playerName = parts[1];
					else if(parts[0].equalsIgnoreCase("version"))
						version = parts[1];
					else if(parts[0].equalsIgnoreCase("soundMute"))
					{
						// The whole soundMute line, mute flag included, is ignored unless at least
						// six fields are present.
						if(parts.length > 5)
						{
							if(parts[1].equalsIgnoreCase("true"))
								soundMuted = true;
							else 
								soundMuted = false;
							
							if(parts[2].equalsIgnoreCase("engineVolume"))
							{
								// A result of -1 or lower leaves the current volume unchanged; no
								// upper bound is applied here.
								int val = RlocMath.tryParsePositive(parts[3]);
								if(val > -1)
									engineSoundVolume = val;
							}
							
							if(parts[4].equalsIgnoreCase("tyreVolume"))
							{
								int val = RlocMath.tryParsePositive(parts[5]);
								if(val > -1)
									tyreSoundVolume = val;
							}
						}						
					}
					else if(parts[0].equalsIgnoreCase("controlsType"))
					{
						// Only "keys" selects Keys; every other value falls back to Pad.
						if(parts[1].equalsIgnoreCase("keys"))
							controlsType = RlocControlsType.Keys;
						else
							controlsType = RlocControlsType.Pad;
					}
					else if(parts[0].equalsIgnoreCase("controlsSize"))
					{
						// Unrecognized sizes fall back to large, unlike the medium default that
						// the constructor sets.
						if(parts[1].equalsIgnoreCase("medium"))
							controlsSize = RlocControlsSize.medium;
						else if(parts[1].equalsIgnoreCase("small"))
							controlsSize = RlocControlsSize.small;
						else
							controlsSize = RlocControlsSize.large;
					}					
					else if(parts[0].equalsIgnoreCase("googleGamesApiMode"))
					{
						// Only "enabled" turns the mode on; any other value disables it.
						if(parts[1].equalsIgnoreCase("enabled"))
							playGamesMode = RlocGooglePlayGamesMode.enabled;
						else
							playGamesMode = RlocGooglePlayGamesMode.disabled;
					}					
					else if(parts[0].equalsIgnoreCase("leaderboardTypeSummary"))
					{
						// Any value other than "public_leaderboards" selects social leaderboards.
						if(parts[1].equalsIgnoreCase("public_leaderboards"))
							playGamesLeaderboardTypeForSummary = RlocLeaderboardType.public_leaderboards;
						else
							playGamesLeaderboardTypeForSummary = RlocLeaderboardType.social_leaderboards;					
					}					
					else if(parts[0].equalsIgnoreCase("leaderboardTimeSummary"))
					{
						// Any value other than "alltime" or "week" selects today.
						if(parts[1].equalsIgnoreCase("alltime"))
							playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.alltime;
						else if(parts[1].equalsIgnoreCase("week"))
							playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.week;
						else
							playGamesLeaderboardTimeForSummary = RlocLeaderboardTime.today;					
					}					
				}					
			}
		}
	}
	
	/**
	 * Builds the text that readGameOptionsFromString parses. The field order on the showHelp line
	 * and the six fields of the soundMute line match the positions the reader checks, so
	 * reordering them breaks reading. Enum settings are written in their string form, which the
	 * reader compares ignoring case. With defaults the text begins
	 * "showHelp;true;showGrid;true;showRaceSplitGaps;true\nversion;6\nplayerName;Player1".
	 */
	public String getGameOptionsStringValue()
	{
		String value = "showHelp;";
		if(showHelp)
			value += "true";
		else
			value += "false";
		
		value += ";showGrid;";
		if(showGrid)
			value += "true";
		else
			value += "false";

		value += ";showRaceSplitGaps;";
		if(showRaceSplitGaps)
			value += "true";
		else
			value += "false";
		
		// Writes the literal "6" rather than the version field, so a version read from stored text
		// is not written back.
		value += "\nversion;" + "6";

		// A ';' or newline in playerName would split the value when it is read back.
		value += "\nplayerName;" + playerName;
		
		value += "\nsoundMute;";
		if(soundMuted)
			value += "true";
		else
			value += "false";
		// With default settings this line reads "soundMute;false;engineVolume;70;tyreVolume;80".
		value += ";engineVolume;"+engineSoundVolume+";"+"tyreVolume;"+tyreSoundVolume; 
		
		value += "\ncontrolsType;" + controlsType;
		value += "\ncontrolsSize;" + controlsSize;
		
		value += "\ngoogleGamesApiMode;" + playGamesMode;
		value += "\nleaderboardTypeSummary;" + playGamesLeaderboardTypeForSummary;
		value += "\nleaderboardTimeSummary;" + playGamesLeaderboardTimeForSummary;
		
		return value;
	}
}
