/*
 * Steps the music stream volume down or up by one unit through the system AudioManager, showing
 * the system volume bar. It logs the stream's maximum and current volume after each change.
 */
package com.alvono.yizhipingtu.logic;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioUtils {
    private AudioManager audioManager;
    
    public AudioUtils(Activity activity) {
        // The manager is fetched once here, and both adjust methods reuse it.
        audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // Logs the starting levels before any change.
        Log.d("MUSIC", "max : "+ max + " current : " + current );
    }
    
    /**降低音量*/
    public void lowerAudio() {
        /*
         * 三个参数：
         * 参数一：音量类型，对于多媒体的音频可以用AudioManager.STREAM_MUSIC
         * 参数二：表明是降低音量还是提高音量，AudioManager.ADJUST_LOWER或AudioManager.ADJUST_RAISE
         * 参数三：调整音量时，是否显示音量滚动条，AudioManager.FLAG_SHOW_UI或0
         */
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,  
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        
        // Read after the adjustment, so the log shows the new level. The level is clamped at the
        // stream's limits.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        Log.d("MUSIC", "max : "+ max + " current : " + current );
    }
    
    /**升高音量*/
    public void raiseAudio() {
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
        
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        Log.d("MUSIC", "max : "+ max + " current : " + current );
    }

}
