/*
 * Activity that lets the player step through car types with left and right buttons and confirm
 * one. It picks one of three layouts by screen width and records the matching graphics type, which
 * setCarChoice uses to choose thumbnails. The selection index lives in the shared
 * RlocMenu.optionsHolder, so it survives between visits, and onResume redraws that choice.
 * Confirming a locked car only shows the locking milestone's title. Otherwise it prepares the
 * start grid for non-time-trial games, finishes, and opens the grid screen, help screen or race,
 * in that priority.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class RlocCarMenu extends Activity 
{	    
	/**
	 * Car last shown by setCarChoice; the OK button checks this one.
	 */
	private RlocCarDescriptor selCarType;
	
	private RlocGraphicsType graphType;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        // Width in pixels decides the layout: at least highResLength gives HD, at least
        // normalResLength normal, anything smaller low.
        int width = display.getWidth(); 
        if (width >= RlocOptionsHolder.highResLength)
        {
        	setContentView(R.layout.car_menu_high);
        	graphType = RlocGraphicsType.HDRes;
        }
        else if (width >= RlocOptionsHolder.normalResLength)
        {
            setContentView(R.layout.car_menu);
            graphType = RlocGraphicsType.Normal;
        }
        else
        {
        	setContentView(R.layout.car_menu_low);
        	graphType = RlocGraphicsType.LowRes;
        }
        
        Button trackOkButton = (Button) this.findViewById(R.id.car_ok);
        trackOkButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// Null means no uncleared milestone blocks the car.
				RlocProgressCarMileStone mileStone = isCarAvailable(selCarType);
				if(mileStone != null)
				{
					Toast.makeText(getApplicationContext(), mileStone.title, 
							Toast.LENGTH_LONG).show();
				}
				else
				{
					// Cleared first so a time trial never carries a grid from an earlier choice.
					RlocMenu.optionsHolder.startGrid2Race = null;
					if(RlocMenu.optionsHolder.selectedGameType != 
							RlocGameType.timeTrial)
					{
						RlocMenu.optionsHolder.startGrid2Race = 
								RlocMenu.optionsHolder.league.get2RaceStartGrid();
					}
					// Finishing here means Back from the next screen does not return to the car
					// menu.
					finish();
					// The grid screen takes priority over the help screen; the race starts
					// directly only when neither is shown.
					if(RlocMenu.optionsHolder.selectedGameType != 
							RlocGameType.timeTrial &&
							RlocMenu.optionsHolder.showGrid)
					{
						Intent startGridIntent = new Intent(RlocCarMenu.this,RlocStartGridMenu.class); 
						startActivity(startGridIntent);
					}
					else if(RlocMenu.optionsHolder.showHelp)
					{
						Intent helpIntent = new Intent(RlocCarMenu.this,RlocHelpMenu.class); 
						startActivity(helpIntent);
					}
					else
					{
						Intent StartGameIntent = new Intent(RlocCarMenu.this,RlocTouch.class); 
						startActivity(StartGameIntent);
					}
				}
			}        	
        });
        
        Button trackLeftButton = (Button) this.findViewById(R.id.car_left);
        trackLeftButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// Stops at index 0, with no wraparound.
				if(RlocMenu.optionsHolder.carSelectionNumber > 0)
				{
					RlocMenu.optionsHolder.carSelectionNumber--;
					RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[
					                RlocMenu.optionsHolder.carSelectionNumber];
					setCarChoice(carType);
				}
			}        	
        });
        
        Button trackRightButton = (Button) this.findViewById(R.id.car_right);
        trackRightButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// Stops at the last car type, with no wraparound.
				if(RlocMenu.optionsHolder.carSelectionNumber < 
						RlocMenu.optionsHolder.carTypes.length - 1)
				{
					RlocMenu.optionsHolder.carSelectionNumber++;
					RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[
					                RlocMenu.optionsHolder.carSelectionNumber];
					setCarChoice(carType);
				}
			}        	
        });
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// onResume also runs after onCreate, so the first thumbnail and name are set here from the
    	// stored index.
    	RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[
	            RlocMenu.optionsHolder.carSelectionNumber];
    	
    	setCarChoice(carType);
    }
    
    private void setCarChoice(RlocCarDescriptor carType)
    {
    	this.selCarType = carType;
    	int thumbId;
    	// A locked car shows the lock picture at the matching resolution, but its name is still
    	// shown.
    	if(isCarAvailable(carType) == null)
    	{
    		if(graphType == RlocGraphicsType.HDRes)
        	{
        		thumbId = carType.carPicHigh;    		
        	}
    		else if(graphType == RlocGraphicsType.LowRes)
        	{
        		thumbId = carType.carPicLow;    		
        	}
        	else
        	{
    	    	thumbId = carType.carPic;
        	}
    	}
    	else
    	{
    		if(graphType == RlocGraphicsType.HDRes)
        	{
        		thumbId = R.drawable.car_locked_high;    		
        	}
    		else if(graphType == RlocGraphicsType.LowRes)
        	{
        		thumbId = R.drawable.car_locked_low;    		
        	}
        	else
        	{
    	    	thumbId = R.drawable.car_locked;
        	}
    	}
    	
    	ImageView imageView = (ImageView) findViewById(R.id.car_img);
    	imageView.setImageResource(thumbId); 
    	
    	TextView textView = (TextView)this.findViewById(R.id.car_name);
    	textView.setText(carType.name);
    }
    
    // Returns the milestone locking the car, or null if the car is available
    private RlocProgressCarMileStone isCarAvailable(RlocCarDescriptor carType)
    {
    	// The first milestone that references this car decides: uncleared returns it, cleared
    	// stops the scan and returns null. Later milestones for the same car are ignored, and a
    	// car with none is available.
    	for(int i = 0; i < RlocMenu.optionsHolder.carMileStones.length; i++)
		{
    		RlocProgressCarMileStone ms = RlocMenu.optionsHolder.carMileStones[i];
			if(ms.referenceCar == carType.carTypeIndex)
			{
				if(!ms.isMileStoneCleared)
				{
					return ms;
				}
				else
				{
					break;
				}
			}
		}
    	return null;
    }
}
