/*
 * Plays game audio through one SoundPool: looping engine sounds, tyre skids and crashes for each
 * car, weapon and repair effects, and optional start beeps. addCar puts each car in a fixed slot
 * and loads or reuses its sound ids. manageSoundEffects is then called repeatedly to start, retune
 * or stop each engine stream and to trigger skids. Volumes come from each car's distance and
 * sideways offset from the player car. They are cached in volumeForCar as {overall, left, right}
 * and scaled by factors taken from the options. One-shot effects go through playEffectIfEnded,
 * which stores an end time for each sound so that sound is not restarted before that time.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Hashtable;

public class RlocSoundManager {
	private RlocB2Car[] cars;
	private Hashtable<RlocB2Car, Integer> engineStreamForCar;
	private Hashtable<RlocB2Car, Integer> engineSoundForCar;
	public Hashtable<RlocB2Car, float[]> volumeForCar;
	public Hashtable<RlocB2Car, Float> engineRateForCar;
	private SoundPool sndPool;
	/**
	 * Keyed by raw resource id, so cars of the same type share one loaded engine sound.
	 */
	private Hashtable<Integer, Integer> carSoundResToPoolSndId;
	private Hashtable<Integer, Integer> carTyreSoundResToPoolSndId;
	private Hashtable<RlocB2Car, Integer> skidSoundForCar;
	private Hashtable<RlocB2Car, Integer> crashSoundForCar;
	private Hashtable<RlocB2Car, Integer> crashSoundForCarLight;
	private Hashtable<Integer, Long> sndPlayEndTime;
	private int beepSoundIdx[];
	private int playedBeep;
	private int shotSoundIdx;
	private int reloadSoundIdx;
	private int emptyGunSoundIdx;
	private int fixSoundIdx;
	private RlocB2Car playerCar;
	private float engineSoundVolumeFactor;
	private float tyreSoundVolumeFactor;
	
	public static int maxCollisionSounds = 4;

	public RlocSoundManager(int numberOfCars, Context ctx, boolean loadBeaps, RlocOptionsHolder oHolder) {
		cars = new RlocB2Car[numberOfCars];
		for (int i=0; i < numberOfCars; ++i)
			cars[i] = null;
		engineStreamForCar = new Hashtable<RlocB2Car, Integer>(numberOfCars);
		engineSoundForCar = new Hashtable<RlocB2Car, Integer>(numberOfCars);
		volumeForCar = new Hashtable<RlocB2Car, float[]>(numberOfCars);
		engineRateForCar = new Hashtable<RlocB2Car, Float>(numberOfCars);
		// Allows three streams per car plus the collision streams and one more. For example, 4
		// cars give 12+4+1 = 17 streams.
		sndPool = new SoundPool(numberOfCars*3+maxCollisionSounds+1 , AudioManager.STREAM_MUSIC, 0);
		carSoundResToPoolSndId = new Hashtable<Integer, Integer>();
		carTyreSoundResToPoolSndId = new Hashtable<Integer, Integer>();
		skidSoundForCar = new Hashtable<RlocB2Car, Integer>(numberOfCars);
		crashSoundForCar = new Hashtable<RlocB2Car, Integer>();
		crashSoundForCarLight = new Hashtable<RlocB2Car, Integer>();
		sndPlayEndTime = new Hashtable<Integer, Long>(numberOfCars);
		
		// Without loadBeaps, beepSoundIdx stays null, so playBeep must not be called.
		if (loadBeaps) {
			beepSoundIdx = new int[2];
			beepSoundIdx[0] = sndPool.load(ctx, R.raw.beep1, 1);
			beepSoundIdx[1] = sndPool.load(ctx, R.raw.beep2, 1);
			playedBeep = -1;
		}
		shotSoundIdx = sndPool.load(ctx, R.raw.shot_13_2db, 1);
		reloadSoundIdx = sndPool.load(ctx, R.raw.reload_gun_13_2db, 1);
		emptyGunSoundIdx = sndPool.load(ctx, R.raw.empty_gun_18_2db, 1);
		fixSoundIdx = sndPool.load(ctx, R.raw.fix_1_8db, 1);
		// Maps the option values linearly. For example, engineSoundVolume 50 gives 0.3+0.525 =
		// 0.825, and tyreSoundVolume 50 gives 0.2+0.5 = 0.7.
		engineSoundVolumeFactor = 0.3f + (0.0105f * oHolder.engineSoundVolume);
		tyreSoundVolumeFactor = 0.2f + (0.01f * oHolder.tyreSoundVolume);
	}
	
	public void addPlayerCar(RlocB2Car car, Context ctx) {
		playerCar = car;
		addCar(car, ctx);
	}

	/**
	 * Takes the first empty slot. If every slot is full, the car is dropped without any sound.
	 * Crash sounds are loaded again for every car, while engine and skid sounds are cached by
	 * resource.
	 */
	public void addCar(RlocB2Car car, Context ctx) {
		for (int i=0; i < cars.length; ++i) {
			if (cars[i] != null)
				continue;
			cars[i] = car;
			RlocCarDescriptor carType = car.carTypeDescr;
			int sndIdx = getOrLoadEngineSound(carType, ctx);
			engineSoundForCar.put(car, sndIdx);
			sndIdx = getOrLoadTyreSound(carType, ctx);
			skidSoundForCar.put(car, sndIdx);
			sndIdx = sndPool.load(ctx, R.raw.bump_2_8db, 1);
			crashSoundForCar.put(car, sndIdx);
			sndIdx = sndPool.load(ctx, R.raw.bump_light_5_3db, 1);
			crashSoundForCarLight.put(car, sndIdx);
			break;
		}
	}

	/**
	 * Returns the pool id already loaded for this engine resource, or loads it once and caches it.
	 */
	private int getOrLoadEngineSound(RlocCarDescriptor carType, Context ctx) {
		int sndIdx;
		if (carSoundResToPoolSndId.containsKey(carType.engineSound))
			sndIdx = carSoundResToPoolSndId.get(carType.engineSound);
		else {
			sndIdx = sndPool.load(ctx, carType.engineSound, 1);
			carSoundResToPoolSndId.put(carType.engineSound, sndIdx);
		}
		return sndIdx;
	}
	
	private int getOrLoadTyreSound(RlocCarDescriptor carType, Context ctx) {
		int sndIdx;
		if (carTyreSoundResToPoolSndId.containsKey(carType.tyreSkidSound))
			sndIdx = carTyreSoundResToPoolSndId.get(carType.tyreSkidSound);
		else {
			sndIdx = sndPool.load(ctx, carType.tyreSkidSound, 1);
			carTyreSoundResToPoolSndId.put(carType.tyreSkidSound, sndIdx);
		}
		return sndIdx;
	}	

	/**
	 * Every slot must hold a car before this runs, since each entry is dereferenced. A stream id
	 * of 0 means no engine stream has been started yet.
	 */
	public void manageSoundEffects() {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		for (RlocB2Car c : cars) {
			int streamId = 0;
			if (engineStreamForCar.containsKey(c))
				streamId = engineStreamForCar.get(c);
			if (c.carBroken()) {
				// A broken car's stream is stopped, but its entry stays in the map, so the engine
				// is not started again by this loop.
				if (engineStreamForCar.containsKey(c)) {
					streamId = engineStreamForCar.get(c);
					sndPool.stop(streamId);
				}
			} else {
				if (engineStreamForCar.containsKey(c))
					streamId = engineStreamForCar.get(c);
				if (streamId != 0)
					updateEngineRateAndVolumeFor(streamId, c);
				else
					startEngineSound(c);
			}
			
			// Skids reuse the engine volume cached for the car and are throttled to one play per
			// 350/0.7 = 500 ms.
			if (c.frontIsSliding || c.rearIsSliding) {
				int sndIdx = skidSoundForCar.get(c);
				float[] v = volumeForCar.get(c);
				playEffectIfEnded(sndIdx, 350, -1, 0.7f, c, v, tyreSoundVolumeFactor);
			}
		}		
	}

	/**
	 * The player's engine gets priority 2 and a fixed 0.7 volume, while other cars get a volume
	 * based on position. The stream loops without end (-1) until it is stopped.
	 */
	private void startEngineSound(RlocB2Car c) {
		int snd = engineSoundForCar.get(c);
		int priority = 1;
		float rate = 1.0f;
		if (playerCar == c)
			priority+=1;
		float[] volume;
		if (c == playerCar)
			volume = new float[] {0.7f, 0.7f, 0.7f};
		else
			volume = getCarVolume(c);
		volumeForCar.put(c, volume);
		engineRateForCar.put(c, rate);
		volume = getEngineCarVolume(volume, c);
		int strId = sndPool.play(snd, volume[1], volume[2], priority, -1, rate);
		engineStreamForCar.put(c, strId);
	}
	
	// plays the sound unless it or the alternative sound is still playing
	private void playEffectIfEnded(int sndIdx, int sndMsTime, int alterIdx, float setRate, RlocB2Car car, float[] volume, float sndVolumeMod) {
		long timeNow = System.currentTimeMillis();
		boolean playSnd = true;
		// Lockout length: slower plays last longer, e.g. 250 ms at rate 0.7 blocks replays for
		// 357 ms.
		long playTime = (long) (sndMsTime / setRate);
		// A negative difference means the sound's stored end time has not yet passed.
		if (sndPlayEndTime.containsKey(sndIdx)) {
			long endPlay = sndPlayEndTime.get(sndIdx);
			if (timeNow - endPlay < 0)
				playSnd = false;
		}
		// Callers pass -1 as alterIdx when no other sound should block this one.
		if (playSnd && sndPlayEndTime.containsKey(alterIdx)) {
			long endPlay = sndPlayEndTime.get(alterIdx);
			if (timeNow - endPlay < 0)
				playSnd = false;
		}
		if (playSnd) {
			sndPool.play(sndIdx, volume[1]*sndVolumeMod, volume[2]*sndVolumeMod, 1, 0, setRate);
			sndPlayEndTime.put(sndIdx, timeNow + playTime);
		}
	}
	
	/**
	 * Heavy and light crash sounds block each other, so a car never plays both at once. A hard hit
	 * uses the heavy sound at rate 0.7. A soft hit uses the light sound with a 1600 ms lockout.
	 */
	public void playCollisionSoundFor(RlocB2Car c, RlocCollision collision, boolean hard) {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		int sndIdx = crashSoundForCar.get(c);
		int snd2Idx = crashSoundForCarLight.get(c);
		float[] volume = volumeForCar.get(c);
		// Louder for stronger hits: an impulse of 0 gives about 0.367, 1000 gives about 0.533, and
		// about 3800 reaches 1.0.
		float factor = 0.000166f * collision.impulse + 0.36666f;
		float[] volForCollision = new float[3];
		for (int i=0; i<volume.length; ++i) {
			volForCollision[i] = volume[i]*factor;
		}
		if (hard)
			playEffectIfEnded(sndIdx, 250, snd2Idx, 0.7f, c, volForCollision, 1.0f);
		else
		 	playEffectIfEnded(snd2Idx, 1600, sndIdx, 1.0f, c, volForCollision, 1.0f);
	}
	
	public void playShotSound(RlocB2Car c) {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		// This needs the car's engine to have been started, because only that fills volumeForCar.
		float[] volume = volumeForCar.get(c);
		playEffectIfEnded(shotSoundIdx, 100, -1, 1.0f, c, volume, 1.0f);
	}
	
	public void playReloadSound(RlocB2Car c) {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		float[] volume = volumeForCar.get(c);
		playEffectIfEnded(reloadSoundIdx, 290, -1, 1.0f, c, volume, 1.0f);
	}

	public void playEmptyGunSound(RlocB2Car c) {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		float[] volume = volumeForCar.get(c);
		playEffectIfEnded(emptyGunSoundIdx, 200, -1, 1.0f, c, volume, 1.0f);
	}
	
	public void playFixSound(RlocB2Car c) {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		float[] volume = volumeForCar.get(c);
		playEffectIfEnded(fixSoundIdx, 290, -1, 1.0f, c, volume, 1.0f);
	}

	
	public void playBeep(int toPlaySeqIndex, int beepIdx) {
		if (RlocMenu.optionsHolder.soundMuted)
			return;
		// Each sequence index plays at most once, and indices must rise. playedBeep starts at -1,
		// so index 0 plays first.
		if (toPlaySeqIndex > playedBeep) {
			int sndIdx = beepSoundIdx[beepIdx];
			sndPool.play(sndIdx, 0.5f, 0.5f, 1, 0, 1.0f);
			playedBeep = toPlaySeqIndex;
		}
	}
	
	private void updateEngineRateAndVolumeFor(int streamId, RlocB2Car c) {
		float vel = c.frontVelocity;
		// Pitch follows speed in bands, with a floor of 0.6. For example, vel 3 gives 0.588,
		// raised to 0.6. vel 8 gives 8/9.1 = 0.88, vel 12 gives 12/13.2 = 0.91, and vel 20 gives
		// 20/17 = 1.18.
		float newRate = vel / 17;
		if (vel < 6)
			newRate = vel / 5.1f;
		else if (vel < 10.5)
			newRate = vel / 9.1f;
		else if (vel < 14)
			newRate = vel / 13.2f;
		if (newRate < 0.6f)
			newRate = 0.6f;
		sndPool.setRate(streamId, newRate);
		engineRateForCar.put(c, newRate);
		
		// Other cars' volume is recomputed each call as they move. The player keeps the fixed
		// volume stored when its engine started.
		if (c != playerCar) {
			float[] volume = getCarVolume(c);
			volumeForCar.put(c, volume);
			volume = getEngineCarVolume(volume, c);
			sndPool.setVolume(streamId, volume[1], volume[2]);
		}
		else {
			float[] volume = getEngineCarVolume(volumeForCar.get(c), c);
			sndPool.setVolume(streamId, volume[1], volume[2]);
		}
	}
	
	/**
	 * This needs playerCar to be set through addPlayerCar. Within 100 units the volume is a flat
	 * 0.65. Beyond that, v = 0.1+54/dst, and a car more than 100 units to one side softens the far
	 * channel. For example, dx=130 and dy=0 give v = 0.515, left = 0.515*(50/100+0.1) = 0.309,
	 * right = 0.515.
	 */
	private float[] getCarVolume(RlocB2Car nonPlayerCar) {
		float[] fs;
		float dx = nonPlayerCar.modelX - playerCar.modelX;
		float dy = nonPlayerCar.modelY - playerCar.modelY;
		float dst = (float) Math.sqrt(dx*dx + dy*dy);
		if (dst < 100)
			fs = new float[] {0.65f, 0.65f, 0.65f};
		else {
			float v = 0.1f + 54 / dst;
			float vLeft = v;
			float vRight = v;
			if (dx > 100)
				vLeft *= (50/(dx-30) + 0.1f);
			else if (dx < -100)
				vRight *= (50/(-dx-30) + 0.1f);
			fs = new float[] {v, vLeft, vRight };
		}
		return fs;
	}
	
	private float[] getEngineCarVolume(float[] volume, RlocB2Car car) {
		float[] newVol = new float[3];
		// Near standstill the engine is quieter, scaling from 0.4 at speed 0 to 1.0 at speed 3.
		// For example, speed 1.5 gives a factor of 0.7.
		if (car.frontVelocity < 3) {
			for (int i=0; i<3; ++i) {
				newVol[i] = volume[i] * (0.4f + 0.2f*car.frontVelocity) * engineSoundVolumeFactor;
			}
			return newVol;
		}
		for (int i=0; i<3; ++i) {
			newVol[i] = volume[i] * engineSoundVolumeFactor;
		}
		return newVol;
	}

	public void setMute(boolean muted) {
		// Unmuting needs no work here: clearing the map lets manageSoundEffects start fresh engine
		// streams on its next call.
		if (muted) {
			for (RlocB2Car c : engineStreamForCar.keySet()) {
				int streamId = engineStreamForCar.get(c);
				sndPool.stop(streamId);
			}
			engineStreamForCar.clear();
		}
	}
	
	/**
	 * Only engine streams are paused. One-shot effects are left to finish on their own.
	 */
	public void pauseSounds() {
		for (RlocB2Car c : engineStreamForCar.keySet()) {
			int streamId = engineStreamForCar.get(c);
			sndPool.pause(streamId);
		} 
	}
	
	public void resumeSounds() {
		for (RlocB2Car c : engineStreamForCar.keySet()) {
			int streamId = engineStreamForCar.get(c);
			sndPool.resume(streamId);
		} 
	}
	
	public void dispose() {
		for (RlocB2Car c : engineStreamForCar.keySet()) {
			int streamId = engineStreamForCar.get(c);
			sndPool.stop(streamId);
		}
		engineStreamForCar.clear();
		skidSoundForCar.clear();
		// After release the pool cannot play, so the manager must not be used again.
		sndPool.release();
	}
}
