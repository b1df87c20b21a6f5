/*
 * Turns native collision and ray-cast results into game consequences. Each step, manageCollisions
 * fetches contacts, maps body addresses to cars through the table filled by addCar, and applies
 * damage, wreck effects and sounds. manageFires and manageAiFires handle shooting on a counter.
 * Call the constructor, then setupHelpers with the world, then addCar for each car, then the
 * per-step methods, and dispose last. dispose requires setupHelpers to have run, while
 * manageCollisions does nothing before that.
 */
package pl.com.tellevio.rloc;

import java.util.ArrayList;
import java.util.Hashtable;

import pl.com.tellevio.physics.box2d.Vector2;
import pl.com.tellevio.physics.box2d.World;

public class RlocCollisionManager
{
	
	
	/**
	 * Impulses are divided by these factors and truncated to int damage: the faster car takes
	 * impulse/800 and the other takes impulse/2000.
	 */
	public static final float impulseDamageFactor=800.0f;
	public static final float impulseSourceDamageFactor=2000.0f;
	/**
	 * Impulses above 800 cause damage plus a sound, impulses above 100 up to 800 cause only a
	 * sound, and 100 or less causes nothing.
	 */
	public static final float minimalDamageB2Impulse=800.0f;
	public static final float minimalEffectB2Impulse=100.0f;
    
    /**
     * Keyed by the car body's native addr, the same value found in RlocCollision and returned by
     * the ray cast. Bodies not added through addCar are therefore ignored.
     */
    private Hashtable<Long,RlocB2Car> carsByAddr;
	private RlocCollisionHelper collisionHelper;
	private RlocRayCastHelper rayCastHelper;
	private RlocEffectsManager effectsManager;
	private RlocSoundManager soundManager;
	
	
	public RlocCollisionManager(int numberOfCars,RlocEffectsManager effMan,RlocSoundManager sndMan)
	{
		carsByAddr=new Hashtable<Long,RlocB2Car>(numberOfCars);
        effectsManager=effMan;
        soundManager=sndMan;

	}

	public void setupHelpers(World b2World)
	{
		collisionHelper=new RlocCollisionHelper(b2World);
		rayCastHelper=new RlocRayCastHelper(b2World);
	}

	
	public void dispose()
	{
		collisionHelper.dispose();
		rayCastHelper.dispose();
	}
	
	public void addCar(RlocB2Car car)
	{
		// A second car with the same body addr replaces the first.
		carsByAddr.put(car.carB2Body.addr, car);
	}
	
	public void manageCollisions()
	{
		ArrayList<RlocCollision> collisions; 
        if (collisionHelper!=null)
		{
			collisions=collisionHelper.getCollisions();
			if (collisions!=null)
			{
				distributeCollisionDamage(collisions);
				effectsManager.manageCollisionEffects(collisions);
			}	    	
		}
           	
	}
	
	private void distributeCollisionDamage(ArrayList<RlocCollision> collisions)
	{
		RlocB2Car car;
		
		for(RlocCollision c:collisions)
		{
			// The comparisons are strict, so an impulse of exactly 800 only plays a sound. A
			// sound-only contact plays for the first body that is a registered car.
			if (c.impulse>minimalDamageB2Impulse)
			{
				applyCollisionDamage(c);
			}
			else
			if (c.impulse>minimalEffectB2Impulse)
			{
				car=carsByAddr.get(c.addrA);
				if (car==null)
				{
					car=carsByAddr.get(c.addrB);
				}
				if (car!=null)
				{
					soundManager.playCollisionSoundFor(car,c,false);
				}
			}
		}
	}
	
	private void applyCollisionDamage(RlocCollision c)
	{
        RlocB2Car a;
        RlocB2Car b;
        Vector2 velocA;
        Vector2 velocB;
        double aVel;
        double bVel;
        boolean aWasBroken;
        boolean bWasBroken;
            
        // If only the second body is a car, it is moved into a so the single-car branch handles
        // it; if neither body is a car, nothing happens.
        a=carsByAddr.get(c.addrA);
        b=carsByAddr.get(c.addrB);
             
        if (a==null)
        {
             a=b;
             b=null;
        }
            
        if (a!=null)
        {
            // Broken state is read before damage is applied, so only the hit that breaks a car
            // triggers its wreck effect and kill count.
            aWasBroken=a.carBroken();
            velocA=a.carB2Body.getLinearVelocity();
            aVel=Math.sqrt(velocA.x*velocA.x+velocA.y*velocA.y);
                
            if (b!=null)
            {
                bWasBroken=b.carBroken();
                velocB=b.carB2Body.getLinearVelocity();
                bVel=Math.sqrt(velocB.x*velocB.x+velocB.y*velocB.y);
                // The faster car takes the larger share, and equal speeds send the larger share to
                // b. For example, an impulse of 4000 gives the faster car 5 damage and the other
                // 2.
                if (aVel>bVel)
                {
                    a.addDamage((int)(c.impulse/impulseDamageFactor));
                    b.addDamage((int)(c.impulse/impulseSourceDamageFactor));
                    soundManager.playCollisionSoundFor(a,c,true);
                }
                else
                {
                    b.addDamage((int)(c.impulse/impulseDamageFactor));
                    a.addDamage((int)(c.impulse/impulseSourceDamageFactor));
                    soundManager.playCollisionSoundFor(b,c,true);
                }
                
                // A kill is credited in RlocMenu.optionsHolder only when the other car is the
                // player's.
                if (b.carBroken()&&(!bWasBroken))
                {
                	effectsManager.addWreckCarEffect(b);
                	if (a.isPlayerCar())
                	{
                		RlocMenu.optionsHolder.googleOponentsKilledInRace++;
                	}
                }

                if (a.carBroken()&&(!aWasBroken))
                {
                	effectsManager.addWreckCarEffect(a);
                	if (b.isPlayerCar())
                	{
                		RlocMenu.optionsHolder.googleOponentsKilledInRace++;
                	}                	
                }
            }
            else
            {
                // A car hitting a non-car body takes impulse/800 damage, and no kill is counted.
                a.addDamage((int)(c.impulse/impulseDamageFactor));
                soundManager.playCollisionSoundFor(a,c,true);
                
                if (a.carBroken()&&(!aWasBroken))
                {
                	effectsManager.addWreckCarEffect(a);
                }                
            }
        }
	}

    /**
     * Casts from the first wheel position to the first ray point and writes the hit point into
     * hitPtRes. Returns the car owning the hit body, or null when positions are unset or the body
     * is not a registered car.
     */
    public RlocB2Car doRayCastFor(RlocB2Car car,float[] hitPtRes)
    {
        RlocB2Car car1;
        float startX,startY;
        long bodyHitAddr;
        if ((car.wheelPositionPoints==null)||(car.rayFirePoints==null))
           car1=null;
        else
        {
            startX=car.wheelPositionPoints[0].x;
            startY=car.wheelPositionPoints[0].y;
            bodyHitAddr=rayCastHelper.doRayCast(startX,startY,car.rayFirePoints[0].x,car.rayFirePoints[0].y,hitPtRes);
            car1=carsByAddr.get(bodyHitAddr);
        }
        return car1;
    }

   public void manageFires(RlocB2Car playerCar)
   {
        RlocB2Car car1=null;
        float startX;
        float startY;
        float[] hit;
        if ((playerCar.wheelPositionPoints!=null)&&(playerCar.rayFirePoints!=null))
        {
            // The counter advances on each call, and a shot fires only when it equals
            // RlocB2Car.shotCntLimit, after which it restarts at 0. This gives one shot per
            // shotCntLimit calls.
            playerCar.shotCounter++;
            if (playerCar.shotCounter==RlocB2Car.shotCntLimit)
            {
                    playerCar.shotCounter=0;
                    if (playerCar.shotAmmo==0)
                    {
                       soundManager.playEmptyGunSound(playerCar);
                    }
                    else
                    {
                        playerCar.shotAmmo--;
                        startX=playerCar.wheelPositionPoints[0].x;
                        startY=playerCar.wheelPositionPoints[0].y;
                        hit=new float[2];
                        car1=doRayCastFor(playerCar,hit);

                        // The fire effect and shot sound happen whether or not a car was hit.
                        effectsManager.addFireHitEffect(playerCar,startX,startY,hit[0],hit[1]);
						soundManager.playShotSound(playerCar);
                        if (car1!=null)
                        {
                            // A broken car takes no further damage, and the shot that breaks a car
                            // adds the wreck effect and a kill.
                            if (!car1.carBroken())
                            {
                                car1.addDamage(1);
                                if (car1.carBroken())
                                {
                                    effectsManager.addWreckCarEffect(car1);
                                    RlocMenu.optionsHolder.googleOponentsKilledInRace++;
                                }
                            }
                        }
                    }
            }
        }    	               
   }
  
   /**
    * Uses the same counter rule as manageFires, but only while ai.fireTouched is set. Target and
    * end point come from ai.possibleShotTarget and ai.possibleShotPoint instead of a ray cast,
    * with no empty-gun sound and no kill count. wheelPositionPoints must be set whenever
    * fireTouched is true.
    */
   public void manageAiFires(RlocAiCharPlayer ai)
   {
      float startX;
      float startY;
       if (ai.fireTouched)
       {
    	   ai.car.shotCounter++;
           if (ai.car.shotCounter==RlocB2Car.shotCntLimit)
           {
             ai.car.shotCounter=0;
             if (ai.car.shotAmmo!=0)
             {
            	 ai.car.shotAmmo--;
                startX=ai.car.wheelPositionPoints[0].x;
                startY=ai.car.wheelPositionPoints[0].y;
                effectsManager.addFireHitEffect(ai.car, startX, startY, ai.possibleShotPoint[0],ai.possibleShotPoint[1]);
				soundManager.playShotSound(ai.car);
                if (ai.possibleShotTarget!=null)
                {
                    if (!ai.possibleShotTarget.carBroken())
                    {
                        ai.possibleShotTarget.addDamage(1);
                        if (ai.possibleShotTarget.carBroken())
                        {
                          effectsManager.addWreckCarEffect(ai.possibleShotTarget);
                        }
                    }
                }
             }
           }
       }
   }
	
	
}
