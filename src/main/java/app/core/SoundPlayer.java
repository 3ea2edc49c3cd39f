package app.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import com.velralio.game.GameThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class for sound playback routines.
 * sound effects are played through AudioTracks, music through MediaPlayer.
 */
public final class SoundPlayer
{
    /**
     * class for holding playback state of one AudioTrack.
     */
    public final class PlaybackState
    {
        /**
         * Set by saveStates() only while the SoundTrack's state is 1, and read by restart() to
         * decide which slots to play again.
         */
        public boolean active = false;
        public int resId = 0;
        /**
         * Playback head in frames. restart() copies it to SoundTrack.seekPos, where run() turns it
         * into a byte offset of twice its value past the header.
         */
        public int headPosition = 0;
        /**
         * Holds the SoundTrack's remaining loopCount, not a position. restart() puts it back into
         * loopCount.
         */
        public int seekPos = 0;
    }

    /**
     * class for managing sound playback. plays one WAV file per AudioTrack.
     */
    public final class SoundTrack implements Runnable
    {
        public Thread thread;
        public byte[] pcmData;
        public int resId; // id for playback wav data
        public int state; // 0 : stopped , 1 : playing
        public int index;
        /**
         * The playback loop repeats while this is non-zero. A positive value counts down by one
         * per write, and 0 gives a single pass. A negative value repeats until state leaves 1.
         */
        public int loopCount;
        /**
         * A frame position. When non-zero, the next write starts seekPos * 2 bytes into the sample
         * data after the header, and then the field is reset to 0. For example, 1000 gives byte 2038.
         */
        public int seekPos;
        public int dataLength;
        public SoundPlayer owner;
        public Context context;
        public AudioTrack track;

        public SoundTrack()
        {
            index = 0;
            AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        }

        /**
         * Scales both channels by the music stream volume over its maximum. For example, 5 / 15
         * gives 0.33. track must already be set.
         */
        public final void setVolume()
        {
            synchronized (this)
            {
                float volume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                track.setStereoVolume(volume, volume);
            }
        }

        /**
         * loads PCM data of resId from the raw resources into pcmData, using the cache
         *
         * @return : true if success, false if failed
         */
        public final boolean loadData()
        {
            // Locks this SoundTrack, which run() also holds for a whole playback. pcmData is
            // cleared first so that a failed load never leaves the previous clip in place.
            synchronized (this)
            {
                pcmData = null;
                Integer key = resId;
                // Cached arrays are handed out as-is, so every SoundTrack playing the same resId
                // shares one byte array.
                if (sampleCache.containsKey(key)) {
                    pcmData = sampleCache.get(key);
                    dataLength = pcmData.length;
                    return true;
                }
                try
                {
                    // The resource is opened once: its size from available(), then a single read() call.
                    InputStream in = context.getResources().openRawResource(resId);
                    dataLength = in.available();
                    pcmData = new byte[dataLength];
                    in.read(pcmData);
                    in.close();
                    // Only a completed read is cached. On IOException nothing is stored and false
                    // is returned.
                    sampleCache.put(key, pcmData);
                }
                catch (IOException ex)
                {
                    Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }
            }
            return true;
        }

        /**
         * Called at the end of run() and by term(). Setting state to 0 ends run()'s loop. pcmData
         * is cleared under the lock that run() and loadData() use.
         */
        public final void clearTrack()
        {
            if(track != null) {
                track.stop();
            }

            loopCount = 0;
            state = 0;

            synchronized (this)
            {
                pcmData = null;
            }
        }

        // thread
        @Override
        public final void run()
        {
            int platchk = 0;

            // state is set to 1 before the lock is taken, so stopTrack() can still set it back to
            // 0 while this thread waits.
            state = 1;
            synchronized (this)
            {
                if (pcmData == null)
                {
                    state = 0;
                    return;
                }

                // start of the sample data
                int headerSize = 38;
                platchk = pcmData[35] & 0xFF << 8 | pcmData[34] & 0xFF;
                // Little-endian sample rate from bytes 24 to 27 of the WAV header. For example,
                // 44100 is stored as 44 AC 00 00.
                int sample_rate = (pcmData[27] & 0xFF) << 24 | (pcmData[26] & 0xFF) << 16 | (pcmData[25] & 0xFF) << 8 | (pcmData[24] & 0xFF);

                // The preallocated track is released and replaced by a mono 16-bit track at the
                // clip's own rate, at the current volume. Its buffer equals the sample data length,
                // so one write holds the whole clip.
                if(track != null) {
                    track.release();
                }
                track = null;
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                       AudioFormat.ENCODING_PCM_16BIT, pcmData.length - headerSize, AudioTrack.MODE_STREAM);
                setVolume();

                // Publishes the new track in owner.tracks, because playSound() checks play state
                // through that array.
                owner.tracks[index] = null;
                owner.tracks[index] = track;

                try
                {
                    track.play();
                    int lastPos = 0;
                    do
                    {
                        if(pcmData != null) {
                            // 3 is AudioTrack.PLAYSTATE_PLAYING. Data is only written while the
                            // track is playing.
                            if (track.getPlayState() == 3) {
                                if(seekPos != 0) {
                                    track.write(pcmData, headerSize + seekPos * 2, dataLength - headerSize - seekPos * 2);
                                    seekPos = 0;
                                }
                                else {
                                    track.write(pcmData, headerSize, dataLength - headerSize);
                                }

                                // A count of 0 leaves the loop after this pass, and a negative
                                // count is never decremented.
                                if (loopCount > 0) {
                                    loopCount--;
                                }
                            }
                            else {
                                if (loopCount != 0 && pcmData != null) {
                                    Thread.yield();
                                    System.out.println(track.getState() + " error play " + track.getPlayState());
                                }
                            }
                        }
                        // Polls every 100 ms. A head that is still at 0 while playing counts as
                        // stalled: the track is flushed and the position is read again, but the
                        // stall is only logged.
                        Thread.sleep(100L);
                        lastPos = track.getPlaybackHeadPosition();
                        if (lastPos == 0 && track.getPlayState() == 3)
                        {
                            Thread.yield();
                            track.flush();
                            lastPos = track.getPlaybackHeadPosition();
                            if (lastPos == 0) {
                                System.out.println("thread error");
                            }
                        }
                    } while ((loopCount != 0) && (state == 1));
                }
                catch (Exception ex)
                {
                    // On any error the loop count is dropped, and clearTrack() below still runs.
                    loopCount = 0;
                    Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
                }

                // Runs with the lock still held, so state is 0 before playSound() or restart() can
                // reuse this SoundTrack.
                clearTrack();
            }
        }

        @Override
        public final void finalize() throws Throwable
        {
            super.finalize();
            Log.d("track End", "final");
        }
    }

    // # of AudioTracks for managing backgound sound (including sound effect)
    public final int trackCount = 5;

    // array of AudioTrack for managing backgound sound (including sound effect)
    public AudioTrack tracks[] = new AudioTrack[trackCount];

    // array of SoundTrack
    public SoundTrack[] soundTracks = new SoundTrack[trackCount];

    // next AudioTrack to use, corresponds to the array index
    public int nextTrack = 0;

    // if false, sound playback is disabled
    public boolean enabled = true;

    // cached PCM data by resource id
    public HashMap<Integer, byte[]> sampleCache;

    // AudioManager used for getting current volume
    public AudioManager audioManager;

    // status of AudioTracks
    public PlaybackState states[] = new PlaybackState[trackCount];

    // MediaPlayer used for music playback
    public MediaPlayer player;

    // game object passed by the owner
    public final GameThread callback;

    // context of the activity
    public final Context context;

    // true if music playback should be resumed
    public boolean resumePending = false;

    /**
     * Creates trackCount mono 44.1 kHz tracks sized by the stereo minimum buffer. Each
     * SoundTrack's index equals its slot, so run() can write its own track back into tracks.
     */
    public SoundPlayer(Context context, GameThread callback)
    {
        this.context = context;
        this.callback = callback;
        sampleCache = new HashMap<>();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        for(int i = 0; i < trackCount; i++) {
            tracks[i] = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                       AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            soundTracks[i] = new SoundTrack();
            soundTracks[i].index = i;
            soundTracks[i].owner = this;
            states[i] = new PlaybackState();
        }
    }

    /**
     * stops all the AudioTracks
     * and pauses the MediaPlayer
     */
    public final void off()
    {
        for(int i = 0; i < trackCount; i++) {
            stopTrack(i);
        }
        pauseMusic();
    }

    /**
     * releases all the sound resources
     */
    public final void term()
    {
        if (sampleCache != null) {
            sampleCache.clear();
        }
        sampleCache = null;
        if (player != null) {
            player.release();
        }
        player = null;
        if (audioManager != null) {
            audioManager.unloadSoundEffects();
        }
        audioManager = null;
        for(int i = 0; i < trackCount; i++) {
            if (soundTracks[i] != null) {
                soundTracks[i].clearTrack();
                // The lock is held by run() until its playback ends, so no thread still uses
                // the track when it is released.
                synchronized (soundTracks[i]) {
                    if (soundTracks[i].track != null) {
                        soundTracks[i].track.release();
                    }
                }
            }
            if (tracks[i] != null) {
                tracks[i].release();
            }
            tracks[i] = null;
            soundTracks[i] = null;
        }
        tracks = null;
        soundTracks = null;
        if (states != null) {
            states = null;
        }
        Log.d("snd end", "del ed");
    }

    /**
     * Unlike off(), this releases the MediaPlayer and clears resumePending. loadMusic() is needed
     * again before playMusic().
     */
    public final void stopAllTracks()
    {
        for(int i = 0; i < trackCount; i++) {
            stopTrack(i);
        }
        resumePending = false;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * plays back sound effect 'id'
     *
     * @param id
     * id of the sound effect
     */
    public final void playSound(int id)
    {
        if (!enabled) {
            return;
        }
        // Slots are chosen round-robin with no search for a free one, so a busy slot gets cut off.
        nextTrack = nextTrack < 1 ? 1 : nextTrack; // track 0 is skipped
        // Any play state other than 1 (stopped) is stopped first. This sets state to 0 so the
        // running loop exits and releases the SoundTrack lock taken below.
        if (tracks[nextTrack].getPlayState() != 1) {
            stopTrack(nextTrack);
        }
        SoundTrack st = soundTracks[nextTrack];
        Context context = this.context;
        AudioTrack track = tracks[nextTrack];
        synchronized (st)
        {
            st.track = track;
            st.resId = id;
            st.context = context;

            st.seekPos = 0;
            st.loopCount = 0;
            if (st.loadData())
            {
                st.setVolume();
                // Waits for the earlier playback thread on this SoundTrack to end before starting
                // a new one. wait() lets go of st, which that thread needs to run and end.
                if ((st.thread != null) && (st.thread.getState() != Thread.State.TERMINATED))
                {
                    Log.d("play", "sound!!!!" + st.thread.getState());
                    try
                    {
                        while (st.thread.isAlive()) {
                            st.wait(100L);
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                st.thread = null;
                st.thread = new Thread(st);
                st.thread.start();
            }
        }
        // Advances even when loadData() failed.
        nextTrack = ++nextTrack % trackCount;
    }

    /**
     * stops the AudioTrack 'i'
     *
     * @param i
     * index of the AudioTrack
     */
    public final void stopTrack(int i)
    {
        // Uses the SoundTrack's current track, which run() may have replaced. AudioTrack.stop()
        // throws IllegalStateException on an uninitialised track, which is caught here.
        AudioTrack mTrack = soundTracks[i].track;
        if (mTrack != null) {
            try {
                mTrack.stop();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
        // Playback ends after the current pass, once the loop sees state 0.
        soundTracks[i].loopCount = 0;
        soundTracks[i].state =  0;
    }

    /**
     * update the 'states' data
     */
    public final void saveStates()
    {
        for(int i = 0; i < trackCount; i++) {
            PlaybackState s = states[i];
            SoundTrack st = soundTracks[i];
            AudioTrack track = st.track;
            s.active = false;
            s.resId = 0;
            s.seekPos = 0;
            s.headPosition = 0;

            if ((track == null) || (st == null)) {
                continue;
            }
            if (st.state == 1)
            {
                s.active = true;
                s.resId = st.resId;
                try
                {
                    s.headPosition = track.getPlaybackHeadPosition();
                }
                catch (IllegalStateException ex)
                {
                    s.headPosition = 0;
                }
                // Stores the remaining loop count in seekPos. restart() restores it as loopCount.
                s.seekPos = st.loopCount;
            }
            else
            {
                s.active = false;
                s.resId = 0;
                s.headPosition = 0;
                s.seekPos = 0;
            }
        }
    }

    /**
     * stops current music playback,
     * preparing the resource of resid
     *
     * @param resid
     * resource id of the music file
     */
    public final void loadMusic(int resid)
    {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = MediaPlayer.create(context, resid);
    }

    /**
     * pauses music playback
     */
    public final void pauseMusic()
    {
        if (player == null) {
            return;
        }
        // resumePending is true only when music was actually playing, so restart() never starts
        // music that was already paused.
        if (player.isPlaying())
        {
            player.pause();
            resumePending = true;
        }
        else {
            resumePending = false;
        }
    }

    /**
     * plays the music from the beginning, looping
     */
    public final void playMusic()
    {
        if (!enabled) {
            return;
        }
        if (player == null) {
            return;
        }
        // Only a playing player is rewound. A paused player resumes where it stopped.
        if (player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
        player.setLooping(true);
        player.start();
    }

    /**
     * Replays the slots that saveStates() marked active, resuming at the saved head position with
     * the saved loop count. Music resumes only if pauseMusic() had paused it.
     */
    public final void restart()
    {
        for(int i = 0; i < trackCount; i++) {
            stopTrack(i);
            synchronized (soundTracks[i])
            {
                if (states[i].active)
                {
                    SoundTrack st = soundTracks[i];
                    st.state = 1;
                    st.resId = states[i].resId;
                    st.loadData();

                    st = soundTracks[i];
                    // The head position in frames becomes the seek position. run() doubles it to
                    // get a byte offset into the sample data.
                    st.seekPos = states[i].headPosition;
                    int pos = states[i].seekPos;

                    st = soundTracks[i];
                    if (st.state == 1)
                    {
                        st.loopCount = pos;
                        st.thread = null;
                        st.thread = new Thread(st);
                        st.thread.start();
                    }
                }
            }
        }
        if (player != null && resumePending) {
            player.start();
            resumePending = false;
        }
    }

    @Override
    public final void finalize()
            throws Throwable
    {
        super.finalize();
        if (sampleCache != null) {
            sampleCache.clear();
        }
        sampleCache = null;
        if (player != null) {
            player.release();
        }
        player = null;
        if (audioManager != null) {
            audioManager.unloadSoundEffects();
        }
        audioManager = null;
        if (tracks != null) {
            for(int i = 0; i < trackCount; i++) {
                tracks[i] = null;
            }
        }
        tracks = null;
    }
}
