/*
 * Reads and changes the ringer mode, the ringer vibrate setting, and the ring and music stream
 * volumes through AudioManager. The AudioManager is fetched anew from the stored Context in each
 * method. Each method other than the constructor does its work under a lock on the instance, so
 * calls on one VoiceTool do not interleave. Exceptions are caught and printed rather than thrown,
 * so getters fall back to a default value and setters leave the setting as it was.
 */
package com.solvano.hunter.ophone.tool;

import android.content.Context;
import android.media.AudioManager;

public class VoiceTool {
    private Context ctx;

    public VoiceTool(Context context) {
        this.ctx = context;
    }
    /**
     * The null check skips the call when the audio service is unavailable; the same pattern
     * repeats in the other mode setters.
     */
    public void ChangeToSilentMode() {
        synchronized (this) {
            try {
                AudioManager mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void ChangeToNormalMode() {
        synchronized (this) {
            try {
                AudioManager mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void ChanageToVibrate() {
        synchronized (this) {
            try {
                AudioManager mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes mode straight to setRingerMode with no range check; the AudioManager RINGER_MODE
     * constants give the valid values.
     */
    public void setVoiceMode(int mode) {
        synchronized (this) {
            try {
                AudioManager mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    mAudioManager.setRingerMode(mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public int getVoiceMode() {
        synchronized (this) {
            // Returned as -2 when getting the service or reading the mode throws, a value no real
            // ringer mode takes.
            int nMode = -2;
            try {

                AudioManager mAudioManager =  (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
                // 0: 静音，1: 震动, 2: 普通
                nMode = mAudioManager.getRingerMode();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return nMode;
        }
    }

    public boolean getRingerVibrate() {
        boolean b = false;

        synchronized (this) {

            try {
                AudioManager mAudioManager =  (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);

                int nVibrate = mAudioManager
                        .getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                // Only 1 (VIBRATE_SETTING_ON) yields true; 0, any other value, or an exception all
                // leave false.
                if(nVibrate ==1){
                    b = true;
                }else if(nVibrate==0) {
                    b = false;
                }else{
                    b = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return b;
    }
    public void changeVibrate(boolean vibvrate) {
        synchronized (this) {
            try {

                AudioManager mAudioManager =  (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);

                // true stores VIBRATE_SETTING_ON and false stores VIBRATE_SETTING_OFF, in both
                // cases for the ringer vibrate type only.
                if (vibvrate) // 开

                {
                    mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } else {
                    mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void setMusicValue(int value) {
        synchronized (this) {
            // Non-positive input is raised to 1, then doubled and capped at the music stream
            // maximum. For example, 0 becomes 2, 5 becomes 10, and 9 becomes 18, which is capped
            // to 15 when the maximum is 15.
            if (value <= 0 ){
                value=1;
            }

            value *= 2;
            try {
                AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
                if (value> maxVolume ){
                    value=maxVolume;
                }
                // Flags 0 sets the volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(audioManager.STREAM_MUSIC, value, 0);
            }catch(Exception e) {
                e.printStackTrace();
                // Falls back to the ring stream with the already doubled value; the lock is
                // reentrant, so calling setRingValue from inside this block does not block.
                setRingValue(value);
            }
        }
    }
    public int getcurrRingValue() {
        synchronized (this) {
            // Stays 0 when reading the ring volume throws.
            int nCurrValue = 0;
            try {
                AudioManager mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);

                // 获取手机铃声值
                nCurrValue = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return nCurrValue;
        }
    }
    public void setRingValue(int value) {
        synchronized (this) {
            try {
                AudioManager mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);

                int maxVolume = mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_RING);

                // Only the upper bound is clamped, so a value above the ring stream maximum is
                // lowered to that maximum.
                if (value > maxVolume)
                    value = maxVolume;
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, value,
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
