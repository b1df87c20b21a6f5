package pl.com.tellevio.rloc;

/**
 * Class to hold progress table mile stone for one car.
 * 
 */
public class RlocProgressCarMileStone {

	// ---------- public data
	
	public String title;
	public int referenceCar;
	public boolean isMileStoneCleared;

	public RlocProgressCarMileStone(String tit, int refCar){
		title= tit;
		referenceCar= refCar;
		// Every milestone starts uncleared, and referenceCar is kept as given.
		isMileStoneCleared= false;
	}
	
}
