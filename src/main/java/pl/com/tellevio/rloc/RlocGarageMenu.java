/*
 * Shows the garage screen, where the player browses car types, buys a car and repairs damage,
 * reading and changing the shared league state in RlocMenu.optionsHolder. onCreate picks a layout
 * by screen width and wires the buttons. onResume refreshes the credit, damage and car views and,
 * when play-games mode is enabled, connects the games client; onStop disconnects it. A purchase
 * goes through a Yes/No dialog whose Yes branch buys the car, refreshes the views, clears the
 * matching milestone, unlocks an achievement if connected and saves the milestones to shared
 * preferences.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class RlocGarageMenu extends Activity  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{


	/**
	 * Index into optionsHolder.carTypes of the car on display; the arrow buttons keep it in
	 * 0..length-1, and fillValues resets it to the player's own car.
	 */
	private int currentCarIndex;
	/**
	 * Set once in onCreate from the screen width; it picks the drawable variant for the fix icon
	 * and the car pictures.
	 */
	private RlocGraphicsType graphType;
	
	private GoogleApiClient googleApiClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The client is only built here; connecting happens in onResume and disconnecting in
		// onStop.
		googleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
		
		Display display =  getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The thresholds are checked from the highest down, so a width between normalResLength and
		// highResLength gets the normal layout, and anything narrower gets the low one.
		if(width >= RlocOptionsHolder.highResLength)
		{
			this.setContentView(R.layout.garage_menu_high);
			graphType = RlocGraphicsType.HDRes;
		}
		else if(width >= RlocOptionsHolder.normalResLength)
		{
			this.setContentView(R.layout.garage_menu);
			graphType = RlocGraphicsType.Normal;
		}
		else
		{
			this.setContentView(R.layout.garage_menu_low);
			graphType = RlocGraphicsType.LowRes;
		}
		
		Button backButton = (Button)findViewById(R.id.garage_back);
    	backButton.setOnClickListener(
                new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                    	RlocGarageMenu.this.finish();
                    }
                });

    	Button fixButton = (Button)findViewById(R.id.fix_car_button);
    	// A press shows the pressed fix icon and a release restores the normal one, independently
    	// of the click handling.
    	fixButton.setOnTouchListener(new View.OnTouchListener() {

    		public boolean onTouch(View v, MotionEvent event) {
    			switch (event.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				 fixButtonTouched(false);
    				break;
    			case MotionEvent.ACTION_UP:
    				 fixButtonTouched(true);
    				break;

    			}
    			// Returning false leaves the touch unconsumed, so the click listener set below
    			// still runs fixClicked.
    			return false;
    		}
    	});
    	fixButton.setOnClickListener(
                new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                    	fixClicked();
                    }
                });

    	Button leftButton = (Button)findViewById(R.id.car_left);
    	leftButton.setOnClickListener(
                new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                    	// The index stops at the first car and does not wrap around.
                    	if(currentCarIndex > 0)
                    	{
                    		currentCarIndex--;
                    		fillCarDescription();
                    	}
                    }
                });

    	Button rightButton = (Button)findViewById(R.id.car_right);
    	rightButton.setOnClickListener(
                new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                    	// The index stops at the last car type and does not wrap around.
                    	if(currentCarIndex < RlocMenu.optionsHolder.carTypes.length-1 )
                    	{
                    		currentCarIndex++;
                    		fillCarDescription();
                    	}
                    }
                });

        // Both dialog buttons share this listener and are told apart by which; No does nothing.
        final DialogInterface.OnClickListener buyCarClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	// The car bought is the one on display when Yes is pressed, read from the
                	// field at that moment.
                	RlocMenu.optionsHolder.league.buyNewCar(currentCarIndex);
                	// fillValues resets currentCarIndex to league.playerCarTypeIdx, so the
                	// milestone update below receives that index rather than the one browsed.
                	fillValues();
                	//update mile stones
                	updateCarMileStones(currentCarIndex);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
            }
        };

    	Button buyButton = (Button)findViewById(R.id.buy_car_button);
    	buyButton.setOnClickListener(
                new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                    	// Without an options holder or league, the buy button does nothing.
                    	if(RlocMenu.optionsHolder != null && RlocMenu.optionsHolder.league != null)
                    	{
                    		// A one-element array serves as an out parameter: canBuyNewCar fills
                    		// resultDesc[0] with the text shown either in the dialog or in the
                    		// toast.
                    		String []resultDesc = new String[1];
                    		boolean canBuy = RlocMenu.optionsHolder.league.canBuyNewCar(currentCarIndex, resultDesc);
                    		if(canBuy)
                    		{
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setMessage(resultDesc[0]);
                                builder.setPositiveButton("Yes", buyCarClickListener);
                                builder.setNegativeButton("No", buyCarClickListener);
                                builder.setIcon(null);
                                builder.show();
                    			
                    		}
                    		else
                    		{
                        		Toast.makeText(getApplicationContext(), resultDesc[0], Toast.LENGTH_SHORT).show();;
                    		}
                    		
                    	}
                    }
                    }
        );

	}
	
    @Override
    public void onResume()
    {
        super.onResume();
        
        fillValues();
        
        onResumeToGamesApi();
       
    }

	@Override
	public void onStop() {

		super.onStop();
		// Disconnecting while still connecting also cancels a pending connect started in onResume.
		if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
			googleApiClient.disconnect();
		}
	}

    private void onResumeToGamesApi()
    {
       // Only the enabled mode connects; otherwise the client stays idle and achievements are
       // never unlocked.
       if(RlocMenu.optionsHolder.playGamesMode == RlocGooglePlayGamesMode.enabled && googleApiClient != null)
       {
       	  googleApiClient.connect();
       }
    }

	
    public void fixClicked()
    {
    	if(RlocMenu.optionsHolder != null && RlocMenu.optionsHolder.league != null)
    	{
    		// The views are refreshed only when the league reports that something changed.
    		boolean updated = RlocMenu.optionsHolder.league.fixCar3Ptc();
    		if(updated)
    		{
    			fillValues();
    		}
    	}
    }
    
    public void fixButtonTouched(boolean isUp)
    {
		 // isUp true restores the normal icon, false shows the pressed variant; graphType picks
		 // the size, with the low-resolution image as the fallback.
		 ImageView img = (ImageView)findViewById(R.id.garage_fix_ico);
		 if(isUp)
		 {
			 if(graphType == RlocGraphicsType.Normal)
				 img.setImageResource(R.drawable.garage_ico);
			 else if(graphType == RlocGraphicsType.HDRes)
				 img.setImageResource(R.drawable.garage_ico_high);
			 else 
				 img.setImageResource(R.drawable.garage_ico_low);
		 }
		 else
		 {
			 if(graphType == RlocGraphicsType.Normal)
				 img.setImageResource(R.drawable.garage_ico2);
			 else if(graphType == RlocGraphicsType.HDRes)
				 img.setImageResource(R.drawable.garage_ico2_high);
			 else 
				 img.setImageResource(R.drawable.garage_ico2_low);
		 }
    }

    public void fillValues()
    {
    	if(RlocMenu.optionsHolder != null && RlocMenu.optionsHolder.league != null)
    	{
        	TextView tv = (TextView)findViewById(R.id.credits_number);
        	tv.setText(""+RlocMenu.optionsHolder.league.playerCredits);
        	TextView tv1 = (TextView)findViewById(R.id.damage_number);
        	// Damage is shown as the remaining condition: a playerCarDamage of 30 displays "70%".
        	tv1.setText((100-RlocMenu.optionsHolder.league.playerCarDamage)+"%");
        	// This overwrites any browsing position, so every refresh jumps back to the player's
        	// car.
        	currentCarIndex = RlocMenu.optionsHolder.league.playerCarTypeIdx;
        	fillCarDescription();
    	}
    }
    
    public void fillCarDescription()
    {
		 ImageView img = (ImageView)findViewById(R.id.car_for_buy);
		 // The array lookup relies on currentCarIndex being within carTypes.
		 RlocCarDescriptor carDesc = RlocMenu.optionsHolder.carTypes[currentCarIndex];
		 if(graphType == RlocGraphicsType.Normal)
			 img.setImageResource(carDesc.carPic);
		 else if(graphType == RlocGraphicsType.HDRes)
			 img.setImageResource(carDesc.carPicHigh);
		 else 
			 img.setImageResource(carDesc.carPicLow);
		 
    	 TextView tv = (TextView)findViewById(R.id.car_for_buy_descr);
    	 tv.setText(carDesc.description+"\nprice: "+carDesc.price);
    	 
    	 TextView tv1 = (TextView)findViewById(R.id.car_for_buy_name);
    	 // The suffix marks the car the player already owns.
    	 if(currentCarIndex == RlocMenu.optionsHolder.league.playerCarTypeIdx)
    	 {
    		 tv1.setText(carDesc.name+" (current car)");
    	 }
    	 else
    	 {
    	     tv1.setText(carDesc.name);
    	 }

    }

    public void updateCarMileStones(int newCarIndex)
    {
    	// Only the first milestone whose referenceCar matches is cleared, because the loop breaks
    	// after it.
    	for(int i=0; i< RlocMenu.optionsHolder.carMileStones.length; i++)
    	{
    		RlocProgressCarMileStone mileStone = RlocMenu.optionsHolder.carMileStones[i];
    		if(mileStone.referenceCar == newCarIndex)
    		{
    			mileStone.isMileStoneCleared = true;
    			break;
    		}
    	}
    	
        // The achievement and the save follow the milestone flag, so the stored string already
        // includes the cleared milestone.
        updateCarAchievement(newCarIndex);
    	
    	saveMileStonesToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsMileStonesKey);
    }

	

	public void saveMileStonesToPrefs(String basePrefName, String prefName)
	{
		String value = RlocMenu.optionsHolder.getMileStonesStringValue();
		
        // commit writes synchronously on the calling thread; its result is not checked.
        SharedPreferences prefs = getSharedPreferences(basePrefName, MODE_PRIVATE);
        SharedPreferences.Editor prefValueEditor = prefs.edit();
        prefValueEditor.putString(prefName, value);
        prefValueEditor.commit();    		
	}

	private void updateCarAchievement(int newCarIndex)
	{
		   // When the client is not connected, the unlock is skipped and not retried later.
		   if(RlocMenu.optionsHolder.playGamesMode == RlocGooglePlayGamesMode.enabled && googleApiClient != null && googleApiClient.isConnected())
		   {
			   // The array is indexed by car index and holds string resource IDs of achievement
			   // ids; 0 means the car has no achievement.
			   int achvIdx = RlocMenu.optionsHolder.googleCarAchievementKeys[newCarIndex];
			   // A value of 0 makes getString unnecessary and skips the unlock.
			   if (achvIdx != 0) {
				   String achId = getString(achvIdx);
				   Games.Achievements.unlock(googleApiClient, achId);
			   }
		   }
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// Only a toast is shown; no resolution of the connection problem is attempted.
		Toast.makeText(getApplicationContext(), "Problems while connecting to Games service", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}	
}
