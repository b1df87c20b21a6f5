/*
 * Lets the player browse tracks with left and right buttons and confirm one with OK, showing
 * either the chosen track's title and thumbnail or a locked placeholder sized to the screen. The
 * selection lives in the shared RlocMenu.optionsHolder.trackNumber, so other screens read the same
 * value. Each step looks up the track's milestone to decide whether it counts as unlocked, and
 * confirming an unlocked track closes this screen and opens RlocCarMenu.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class RlocTrackMenu extends Activity {

	/**
	 * Set once in onCreate from the screen width and read by setTrackChoice to pick high, normal
	 * or low resolution images.
	 */
	private RlocGraphicsType graphType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Widths at or above highResLength get the high layout, widths at or above normalResLength
		// get the normal one, and anything smaller gets the low one.
		Display drDisplay = getWindowManager().getDefaultDisplay();
		int screenWidth = drDisplay.getWidth(); 
		if( screenWidth >= RlocOptionsHolder.highResLength )
		{
			setContentView(R.layout.track_menu_high);
			graphType = RlocGraphicsType.HDRes;
		}
		else if( screenWidth >= RlocOptionsHolder.normalResLength )
		{
			setContentView(R.layout.track_menu);
			graphType = RlocGraphicsType.Normal;
		}
		else
		{
			setContentView(R.layout.track_menu_low);
			graphType = RlocGraphicsType.LowRes;
		}
		
		// Every creation restarts the selection at the first track. The first images shown come
		// from the layout, because setTrackChoice is not called here.
		RlocMenu.optionsHolder.trackNumber = 0;

		Button trackOkButton = (Button) findViewById(R.id.track_ok);
		trackOkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RlocProgressMileStone ms = RlocMenu.optionsHolder.getTrackMileStone(RlocMenu.optionsHolder.trackNumber);
				// A null milestone is reported as a locked track, and a milestone that exists but
				// is not cleared shows its title as the hint.
				if( ms != null && ms.isMileStoneCleared )
				{
					// finish() removes this screen, so going back from the car menu does not
					// return here.
					finish();

					// switch to next screen 
					Intent selCarIntent = new Intent(RlocTrackMenu.this, RlocCarMenu.class);
					startActivity(selCarIntent);
				}
				else if( ms ==  null)
				{
					Context ctx = getApplicationContext();
					Toast.makeText(ctx, "Track is locked", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Context ctx = getApplicationContext();
					Toast.makeText(ctx, ms.title, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		Button trackLeftButton = (Button) findViewById(R.id.track_left);
		trackLeftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// At index 0 the press does nothing. Otherwise the index always moves left, and a
				// missing or uncleared milestone shows the locked images.
				if( RlocMenu.optionsHolder.trackNumber > 0 )
				{
					RlocMenu.optionsHolder.trackNumber--;
					RlocProgressMileStone ms = RlocMenu.optionsHolder.getTrackMileStone(RlocMenu.optionsHolder.trackNumber);
					
					if( ms != null && ms.isMileStoneCleared )
					{
						RlocTrackDescriptor track = RlocMenu.optionsHolder.tracksList[RlocMenu.optionsHolder.trackNumber];
	
						setTrackChoice(track);
					}
					else
					{
						setTrackChoice(null);
					}
				}
			}
		});
		
		Button trackRightButton = (Button) findViewById(R.id.track_right);
		trackRightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if( RlocMenu.optionsHolder.trackNumber < RlocMenu.optionsHolder.tracksList.length - 1 )
				{
					int newNum = RlocMenu.optionsHolder.trackNumber + 1;
					RlocProgressMileStone next = RlocMenu.optionsHolder.getTrackMileStone(newNum);
					RlocProgressMileStone ms = RlocMenu.optionsHolder.getTrackMileStone(RlocMenu.optionsHolder.trackNumber);
					
					// Moving right is blocked only when both milestones exist and neither is
					// cleared. For example, a cleared current track lets the player step onto an
					// uncleared next one, which is then shown as locked.
					if( next == null || ms == null || ms.isMileStoneCleared || next.isMileStoneCleared)
					{
						RlocMenu.optionsHolder.trackNumber++;
						
						if( next != null && next.isMileStoneCleared )
						{
							RlocTrackDescriptor track = RlocMenu.optionsHolder.tracksList[RlocMenu.optionsHolder.trackNumber];
		
							setTrackChoice(track);
						}
						else
						{
							setTrackChoice(null);
						}
					}
					else
					{
						Context ctx = getApplicationContext();
						Toast.makeText(ctx, "Clear this mile stone first!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Picks title and thumbnail resource ids to match graphType; a null track selects the locked
	 * label and picture instead.
	 */
	private void setTrackChoice(RlocTrackDescriptor track)
	{
		int titleId;
		int thumbId;
		
		if( track != null )
		{
			if( graphType == RlocGraphicsType.HDRes)
			{
				titleId = track.trackBitmapTitleHighId;
				thumbId = track.trackBitmapThumbHighId;
			}
			else if( graphType == RlocGraphicsType.LowRes)
			{
				titleId = track.trackBitmapTitleLowId;
				thumbId = track.trackBitmapThumbLowId;
			}
			else
			{
				titleId = track.trackBitmapTitleId;
				thumbId = track.trackBitmapThumbId;
			}
		}
		else
		{
			if( graphType == RlocGraphicsType.HDRes)
			{
				titleId = R.drawable.track_locked_label_high;
				thumbId = R.drawable.track_locked_high;
			}
			else if( graphType == RlocGraphicsType.LowRes)
			{
				titleId = R.drawable.track_locked_label_low;
				thumbId = R.drawable.track_locked_low;
			}
			else
			{
				titleId = R.drawable.track_locked_label;
				thumbId = R.drawable.track_locked;
			}
		}

		ImageView imageView = (ImageView) findViewById(R.id.track_img);
		imageView.setImageResource(thumbId);

		ImageView imageView1 = (ImageView) findViewById(R.id.track_name);
		imageView1.setImageResource(titleId);
	}
}
