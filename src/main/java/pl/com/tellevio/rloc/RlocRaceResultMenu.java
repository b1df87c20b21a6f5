/*
 * Shows the results of the last race: the finishing table, the player's credits and any tracks
 * just unlocked. It then animates the won prize into the displayed balance. onCreate picks a
 * layout from the screen width and keeps the matching graphics type for table rows. onResume fills
 * everything from RlocMenu.optionsHolder and starts the animation, and onPause cancels it.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class RlocRaceResultMenu extends Activity {
	
	/**
	 * -1 means no prize to animate; a positive value is the credits still to move into the balance
	 * text.
	 */
	private int playerWonPrice;
	private TextView ballanceTextView;
	private TextView priceTextView;
	private TextView priceTitleTextView;
	private RlocGraphicsType graphType;
	
	Handler timerHandler = new Handler();
	/**
	 * Each run moves at most 5 credits from the prize to the balance and reposts itself 1 ms
	 * later. A prize of 12 runs as 5, 5, 2, then hides the prize views. The balance is parsed from
	 * credits_num, so that text must be an integer.
	 */
	Runnable timerRunnable = new Runnable() {

	    @Override
	    public void run() {
	    	
	    	if ( playerWonPrice > 0 )
	    	{
	    		int newBallance = Integer.parseInt(ballanceTextView.getText().toString());
	    		int diff = 5;
	    		if ( playerWonPrice < diff )
	    			diff = playerWonPrice;
	    		newBallance += diff;
	    		playerWonPrice -= diff;
	    		ballanceTextView.setText(""+newBallance);
	    		priceTextView.setText("+"+playerWonPrice);
	    		timerHandler.postDelayed(this, 1);
	    	} else {
	    		priceTextView.setVisibility(TextView.INVISIBLE);
	    		priceTitleTextView.setVisibility(TextView.INVISIBLE);
	    		timerHandler.removeCallbacks(this);
	    	}
	    	
	    }
	};
	

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Display display = getWindowManager().getDefaultDisplay();
    	int width = display.getWidth();  // deprecated

    	// graphType chosen here also decides the row layout and the icon variant in addTableRow.
    	if ( width  >= RlocOptionsHolder.highResLength )
    	{
    		setContentView(R.layout.race_result_menu_high);
    		graphType = RlocGraphicsType.HDRes; 
    	} else  if ( width  >= RlocOptionsHolder.normalResLength )
    	{
    		setContentView(R.layout.race_result_menu);
    		graphType = RlocGraphicsType.Normal; 
    	}
    	else
    	{
    		setContentView(R.layout.race_result_menu_low);
    		graphType = RlocGraphicsType.LowRes;
    	}
    	
	    

    	Button okButt = (Button) findViewById(R.id.ok_butt);
        okButt.setOnClickListener(new View.OnClickListener() {
        	
    		public void onClick(View arg0) {
    			finish();
    		}
        	
        });
        
        ballanceTextView = (TextView) findViewById(R.id.credits_num);
        priceTextView = (TextView) findViewById(R.id.race_price);
        priceTitleTextView = (TextView) findViewById(R.id.price_title);
        // Starts with no prize so nothing animates before fillResultValues runs.
        playerWonPrice = -1;
    }
    
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Flags that the last race results have been shown.
    	RlocMenu.optionsHolder.lastRaceResultsShown = true;
    	
    	// The opponents-killed counter is cleared for any game type other than a league race.
    	if ( RlocMenu.optionsHolder.selectedGameType != RlocGameType.leagueRace )
    		RlocMenu.optionsHolder.googleOponentsKilledInRace = 0;
    	
    	// Order matters: fillResultValues sets playerWonPrice, which executePriceAnimation reads.
    	fillResultValues();
    	executePriceAnimation();
    }
    
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Stops the counting animation; on the next resume the prize and balance are refilled from
    	// scratch.
    	timerHandler.removeCallbacks(timerRunnable);
    }

    
    private void executePriceAnimation()
    {
    	if ( playerWonPrice < 0 )
    	{
    		priceTextView.setVisibility(TextView.INVISIBLE);
    		priceTitleTextView.setVisibility(TextView.INVISIBLE);    		
    	}
    	else
    	{
    		priceTextView.setVisibility(TextView.VISIBLE);
    		priceTitleTextView.setVisibility(TextView.VISIBLE);    		
    		// The counting starts half a second after the prize becomes visible.
    		timerHandler.postDelayed(timerRunnable, 500);
    	}
    }
    
    
    private void fillPlayerCreditsInfo()
    {
    	// Without a league the balance text is left as the layout set it.
    	if ( RlocMenu.optionsHolder.league != null )
    	{
    		TextView tv = (TextView) findViewById(R.id.credits_num);
    		tv.setText(""+RlocMenu.optionsHolder.league.playerCredits);
    	}
    }
    
    private void fillMileStoneInfo() {
		
    	if ( RlocMenu.optionsHolder == null )
    		return;
    	
		TextView tv = (TextView) findViewById(R.id.cleared_milestone); 
		if ( RlocMenu.optionsHolder.justClearedMileStones != null )
		{
			String trackNames = "";
			// The unlocked milestone ids are copied to googleClearedTrackAchievements before the
			// list is cleared.
			RlocMenu.optionsHolder.googleClearedTrackAchievements = new int[RlocMenu.optionsHolder.justClearedMileStones.length];
			for ( int i=0;i<RlocMenu.optionsHolder.justClearedMileStones.length; i++ )
			{
				int id = RlocMenu.optionsHolder.justClearedMileStones[i];
				RlocMenu.optionsHolder.googleClearedTrackAchievements[i] = id;
				// Each milestone id leads through its reference track to the name added to the
				// message.
				RlocProgressMileStone ms = RlocMenu.optionsHolder.trackMileStones[id];
				RlocTrackDescriptor track = RlocMenu.optionsHolder.tracksList[ms.referenceTrack];
				if ( trackNames.length() > 0 )
					trackNames += ", ";
				trackNames += track.trackName;
			}
			tv.setText("Track '"+trackNames+"' unlocked!");
			tv.setVisibility(TextView.VISIBLE);
			RlocMenu.optionsHolder.justClearedMileStones = null; //as they are displayed, no need to show them again.
		}
		else
		{
			tv.setVisibility(TextView.INVISIBLE);
		}
    }
    
    
    private void fillResultValues()
    {
    	if ( RlocMenu.optionsHolder == null )
    		return;
    	
    	playerWonPrice = -1;
    	priceTextView.setText("");
    	
    	fillPlayerCreditsInfo();
    	fillMileStoneInfo();
    	
    	
    	TableLayout table = (TableLayout) findViewById(R.id.result_table);
    	table.removeAllViews();
    	
    	addTableRow("Pos.", "Name", -1, -1, -1, "Points");

    	// Only the first result list is shown; its entries are in finishing order.
    	ArrayList<int[]> raceRes = RlocMenu.optionsHolder.lastRaceResults.get(0); 
    	
    	for ( int i=0; i<raceRes.size(); i++ ) 
    	{
    		// Points fall by one per place: with 6 racers first gets 5 and last gets 0.
    		int score = RlocOptionsHolder.numberOfRacePlayers-1-i;
    		
    		//returns pair int[2]  aiCharIndex, status( 0-DNF, else normaly finished)
    		int[] aiCharIndexAndStatus = raceRes.get(i);
    		int aiCharIndex = aiCharIndexAndStatus[0];
    		int status = aiCharIndexAndStatus[1];
    		String pts = ""+score;
    		if ( status == 0 )   //DNF
    		{
    			pts = "DNF";
    		}
    		if ( aiCharIndex == -1 )  //player
    		{
    			addTableRow(""+(i+1), RlocMenu.optionsHolder.playerName,  -1, -1, -1, pts); 
    			boolean playerDNF = pts.equals("DNF"); 
    			// Prize index is points - 1, so with 5 points the prize is positionRaceCredits[4];
    			// last place and DNF leave the prize at -1, and the prize views stay hidden.
    			if ( !playerDNF && score > 0 )
    			{
    				playerWonPrice = RlocOptionsHolder.positionRaceCredits[score-1];
    				priceTextView.setText("+"+playerWonPrice);
    			}
    			if ( playerDNF ) //means that real player quit race before finish
    				RlocMenu.optionsHolder.googleOponentsKilledInRace = 0;
    			
    		} else {
    			RlocAiDescriptor aiChar = RlocMenu.optionsHolder.aiCharacters[aiCharIndex];
    			addTableRow(""+(i+1), aiChar.name, aiChar.aiIconHighRes, aiChar.aiIcon, aiChar.aiIconHDRes, pts);
    		}
    	}
    }
    
    /**
     * Adds one row using the layout and icon variant for graphType; an icon id of -1 hides the
     * image, as for the header and the player.
     */
    private void addTableRow(String pos, String name, int icon, int iconLow, int iconHD, String pts)
    {
    	TableLayout table = (TableLayout) findViewById(R.id.result_table);
    	
    	TableRow tr;
    	int aiIconPtr = icon;

    	if ( graphType == RlocGraphicsType.LowRes )
    	{
    		tr = (TableRow)getLayoutInflater().inflate(R.layout.race_result_table_row_low, null);
    		aiIconPtr = iconLow;
    	}
    	else if ( graphType == RlocGraphicsType.HDRes )
    	{
    		tr = (TableRow)getLayoutInflater().inflate(R.layout.race_result_table_row_high, null);
    		aiIconPtr = iconHD;
    	}
    	else
    		tr = (TableRow)getLayoutInflater().inflate(R.layout.race_result_table_row, null);
    	
    	TextView tv = (TextView) tr.findViewById(R.id.table_pos_item);
    	tv.setText(pos);
    	
    	ImageView imageView = (ImageView) tr.findViewById(R.id.table_img_item);
    	if ( aiIconPtr != -1 )
    		imageView.setImageResource(aiIconPtr);
    	else
    		imageView.setVisibility(ImageView.INVISIBLE);
    	
    	tv = (TextView) tr.findViewById(R.id.table_name_item);
    	tv.setText(name);
    	tv = (TextView) tr.findViewById(R.id.table_pts_item);
    	tv.setText(pts);
    	table.addView(tr);
    }
    
    
}
