/*
 * Holds the fixed setup for one AI opponent: its name, character index, grade, maximum start
 * delay, picture and icon values, and a price table per car. Each field takes one constructor
 * argument unchanged.
 */
package pl.com.tellevio.rloc;

public class RlocAiDescriptor {

    public String name;
    public int charIndex;
    public RlocAiGrade aiGrade;
    public long possibleStartDelay;
    public int aiPicture;
    public int aiIcon;
    public int aiIconHighRes;
    public int aiIconHDRes;
    /**
     * The array is stored by reference, not copied.
     */
    public int[] newCarPtsPrice;

    public RlocAiDescriptor( String newName, int charIdx, RlocAiGrade grade,
                             long posStartDelay, int picture, int icon, int iconHighRes, int iconHDRes,
                             int[] carTypePts ) {
        this.name = newName;
        this.charIndex = charIdx;
        this.aiGrade = grade;
        this.possibleStartDelay = posStartDelay;
        this.aiPicture = picture;
        this.aiIcon = icon;
        this.aiIconHighRes = iconHighRes;
        this.aiIconHDRes = iconHDRes;
        this.newCarPtsPrice = carTypePts;
    }

}
