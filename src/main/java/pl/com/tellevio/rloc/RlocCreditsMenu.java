/*
 * Shows the credits screen in one of three layout variants picked by the display's pixel width,
 * and closes itself when its back button is pressed.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;

public class RlocCreditsMenu extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth(); 
        
        // The layout is chosen by screen width: 1300 and above is high, 750 and above is normal,
        // anything narrower is low.
        if (width >= RlocOptionsHolder.highResLength) {
        	setContentView(R.layout.credits_menu_high);
        } else if (width >= RlocOptionsHolder.normalResLength){ 
        	setContentView(R.layout.credits_menu);
        } else {
        	setContentView(R.layout.credits_menu_low);
        }
        
        // The cast and the listener call need a Button with this id in each of the three variants,
        // since a missing one gives null here and setOnClickListener would then throw.
        Button backButton = (Button) findViewById(R.id.credits_back);
        backButton.setOnClickListener(new View.OnClickListener() {
        	@Override
    	    public void onClick(View v) {
				// Closing the activity is all the button does; no result is set.
				finish();
    	    }
        });
    }
}
