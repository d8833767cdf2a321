/*
 * Plays short sound effects through up to eleven MediaPlayer slots, so several can overlap. play
 * takes the first null slot and creates a player for the raw resource that translateSoundEnum maps
 * the enum to. It applies the stored stream and volume, then registers a prepared listener that
 * starts that slot's player, with this object as the completion listener. onCompletion finds the
 * slot holding the finished player, releases it and nulls the slot so play can reuse it. soundOn
 * and volume are read only when a player is created, so changing them does not affect players
 * already made.
 */
package com.zalrarex.android.cards_house.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.zalrarex.android.cards_house.R;

public class SoundPleer implements OnCompletionListener{
	
	public Context context;
	/**
	 * Checked only at the start of play; turning it off does not stop players already running.
	 */
	public boolean soundOn;
	/**
	 * Passed as both left and right volume to each new player; MediaPlayer.setVolume expects 0.0
	 * to 1.0.
	 */
	public float volume;
	/**
	 * Each pleerN is a slot: null means free, non-null holds a player created by play that has not
	 * yet completed.
	 */
	public MediaPlayer pleer1;
	public MediaPlayer pleer2;
	public MediaPlayer pleer3;
	public MediaPlayer pleer4;
	public MediaPlayer pleer5;
	public MediaPlayer pleer6;
	public MediaPlayer pleer7;
	public MediaPlayer pleer8;
	public MediaPlayer pleer9;
	public MediaPlayer pleer10;
	public MediaPlayer pleer11;
	

	/**
	 * No players are created here; slots fill only as play is called.
	 */
	public SoundPleer(Context context,boolean soundOn, float volume){
		this.context=context;
		this.soundOn=soundOn;
		this.volume=volume;
	}
	
	public void setSoundOn(boolean soundOn){
		this.soundOn=soundOn;
	}
	
	public void play(SoundEnum sound){
		if(soundOn){
			// If MediaPlayer.create returns null, the next call throws NullPointerException, which
			// the catch swallows; the slot stays null and therefore free.
			try{
				// use the first free player slot
				if(pleer1 == null){
					pleer1=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer1.setVolume(volume,volume);
					pleer1.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	// Starts the player only if the slot still holds this same instance.
				        	if(mp==pleer1){
				        		pleer1.start();
				        	}
				        }
				    });
					// Registers this object so the slot is released and freed when playback ends.
					pleer1.setOnCompletionListener(this);
				}else if (pleer2 == null){
					pleer2=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer2.setVolume(volume,volume);
					pleer2.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer2){
				        		pleer2.start();
				        	}
				        }
				    });
					pleer2.setOnCompletionListener(this);
				}
else if (pleer3 == null){
					pleer3=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer3.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer3.setVolume(volume,volume);
					pleer3.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer3){
				        		pleer3.start();
				        	}
				        }
				    });
					pleer3.setOnCompletionListener(this);
				}else if (pleer4 == null){
					pleer4=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer4.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer4.setVolume(volume,volume);
					pleer4.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer4){
				        		pleer4.start();
				        	}
				        }
				    });
					pleer4.setOnCompletionListener(this);
				}else if (pleer5 == null){
					pleer5=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer5.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer5.setVolume(volume,volume);
					pleer5.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer5){
				        		pleer5.start();
				        	}
				        }
				    });
					pleer5.setOnCompletionListener(this);
				}else if (pleer6 == null){
					pleer6=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer6.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer6.setVolume(volume,volume);
					pleer6.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer6){
				        		pleer6.start();
				        	}
				        }
				    });
					pleer6.setOnCompletionListener(this);
				}else if (pleer7 == null){
					pleer7=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer7.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer7.setVolume(volume,volume);
					pleer7.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer7){
				        		pleer7.start();
				        	}
				        }
				    });
					pleer7.setOnCompletionListener(this);
				}else if (pleer8 == null){
					pleer8=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer8.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer8.setVolume(volume,volume);
					pleer8.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer8){
				        		pleer8.start();
				        	}
				        }
				    });
					pleer8.setOnCompletionListener(this);
				}else if (pleer9 == null){
					pleer9=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer9.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer9.setVolume(volume,volume);
					pleer9.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer9){
				        		pleer9.start();
				        	}
				        }
				    });
					pleer9.setOnCompletionListener(this);
				}else if (pleer10 == null){
					pleer10=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer10.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer10.setVolume(volume,volume);
					pleer10.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer10){
				        		pleer10.start();
				        	}
				        }
				    });
					pleer10.setOnCompletionListener(this);
				}else if (pleer11 == null){
					pleer11=MediaPlayer.create(context, translateSoundEnum(sound));
					pleer11.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pleer11.setVolume(volume,volume);
					pleer11.setOnPreparedListener(new OnPreparedListener() {
				        @Override
				        public void onPrepared(MediaPlayer mp) {
				        	if(mp==pleer11){
				        		pleer11.start();
				        	}
				        }
				    });
					pleer11.setOnCompletionListener(this);
				}

			}catch (IllegalStateException e){
			}catch(Exception ex){
			}
		}
	}
	
	
	public void setVolume(float volume){
		this.volume=volume;
	}
	
	/**
	 * Falls back to small_buttons; all fifteen constants have their own branch, so the default
	 * applies only to a value not listed. A null sound throws NullPointerException at the first
	 * equals, which play swallows, so nothing plays.
	 */
	public int translateSoundEnum(SoundEnum sound){
		int ret=R.raw.small_buttons;
		if(sound.equals(SoundEnum.SMALL_BUTTON)){
			ret=R.raw.small_buttons;
		}else if(sound.equals(SoundEnum.CHANGE)){
			ret=R.raw.change;
		}else if(sound.equals(SoundEnum.ADD_MONEY)){
			ret=R.raw.add_money;
		}else if(sound.equals(SoundEnum.ENOUGH)){
			ret=R.raw.enough;
		}else if(sound.equals(SoundEnum.GET_MONEY)){
			ret=R.raw.get_money;
		}else if(sound.equals(SoundEnum.LOSE_MONEY)){
			ret=R.raw.lose_money;
		}else if(sound.equals(SoundEnum.ANOTHER)){
			ret=R.raw.another;
		}else if(sound.equals(SoundEnum.BEATED)){
			ret=R.raw.beated;
		}else if(sound.equals(SoundEnum.FLUSH)){
			ret=R.raw.flush;
		}else if(sound.equals(SoundEnum.CHOOSE_GAME)){
			ret=R.raw.choose_game;
		}else if(sound.equals(SoundEnum.EXIT)){
			ret=R.raw.exit;
		}else if(sound.equals(SoundEnum.START)){
			ret=R.raw.start;
		}else if(sound.equals(SoundEnum.WIN)){
			ret=R.raw.win;
		}else if(sound.equals(SoundEnum.LOSE)){
			ret=R.raw.lose;
		}else if(sound.equals(SoundEnum.ALERT)){
			ret=R.raw.alert;
		}
		return ret;
	}
	
	public void playByPleer(MediaPlayer pleer, SoundEnum sound){
		

	}
	
	/**
	 * Each constant maps in translateSoundEnum to the raw resource of the matching lowercase name.
	 */
	public static enum SoundEnum{
		SMALL_BUTTON, CHANGE, ADD_MONEY, ENOUGH, GET_MONEY, LOSE_MONEY, 
		ANOTHER, BEATED, FLUSH,CHOOSE_GAME, EXIT, START, WIN, LOSE,ALERT;
	}

	/**
	 * Checks slots in order and frees only the one holding mp; a player in no slot is left
	 * untouched.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(pleer1 != null && pleer1.equals(mp)){
			// reset and release free the native player; nulling the field is what marks the slot
			// free for play.
			pleer1.reset();
			pleer1.release();
			pleer1=null;
		}else if(pleer2 != null && pleer2.equals(mp)){
			pleer2.reset();
			pleer2.release();
			pleer2=null;
		}else if(pleer3 != null && pleer3.equals(mp)){
			pleer3.reset();
			pleer3.release();
			pleer3=null;
		}else if(pleer4 != null && pleer4.equals(mp)){
			pleer4.reset();
			pleer4.release();
			pleer4=null;
		}else if(pleer5 != null && pleer5.equals(mp)){
			pleer5.reset();
			pleer5.release();
			pleer5=null;
		}else if(pleer6 != null && pleer6.equals(mp)){
			pleer6.reset();
			pleer6.release();
			pleer6=null;
		}else if(pleer7 != null && pleer7.equals(mp)){
			pleer7.reset();
			pleer7.release();
			pleer7=null;
		}else if(pleer8 != null && pleer8.equals(mp)){
			pleer8.reset();
			pleer8.release();
			pleer8=null;
		}else if(pleer9 != null && pleer9.equals(mp)){
			pleer9.reset();
			pleer9.release();
			pleer9=null;
		}else if(pleer10 != null && pleer10.equals(mp)){
			pleer10.reset();
			pleer10.release();
			pleer10=null;
		}else if(pleer11 != null && pleer11.equals(mp)){
			pleer11.reset();
			pleer11.release();
			pleer11=null;
		}
	}
}
