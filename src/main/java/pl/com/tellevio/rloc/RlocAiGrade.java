/*
 * Tunes an AI driver's mistakes and shooting. errorLevel, shotAggresivnes and shotMissProbability
 * are compared with random floats in [0, 1), while shotSightRange is a distance in model units.
 */
package pl.com.tellevio.rloc;

public class RlocAiGrade {

    public float errorLevel;
    public RlocAiType type;
    public float shotAggresivnes;
    public float shotMissProbability;
    public float shotSightRange;

    public RlocAiGrade( float errLvl, RlocAiType t, float shotAggresive,
                        float shotMissFactor, float shotRange ) {
        this.errorLevel = errLvl;
        this.type = t;
        this.shotAggresivnes = shotAggresive;
        this.shotMissProbability = shotMissFactor;
        this.shotSightRange = shotRange;
    }

}
