/*
 * Records microphone audio into AMR-NB files and reports progress to a RecorderListener. Starting
 * a recording posts a runnable on the main looper that adds half a second to the elapsed time
 * every 500 ms, notifies the listener, and stops the recorder once 60 seconds are reached. Each
 * started path is kept in a list so that a private merge step can join several recordings.
 * onStartRecorder must come before onStopRecorder; the two share mRecorder, mRecStop and the
 * elapsed time.
 */
package com.mellenia.android.ui.mgr;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundRecorder {
    
    private final static int SECOND_TIME = 1000;
    /**
     * Measured in seconds against mRecSecond, which grows by 0.5 per tick, so 120 ticks end a
     * recording.
     */
    private final static int MAX_RECORD_TIME = 60;    // maximum time of the record
    private final static int THD_DELAY_TIME = 500;
    
    public final static String FILE_EXT_AMR = ".amr";
    
    private final static String FILE_EXT_TMP = ".tmp";
    /**
     * Byte count dropped from the start of every file after the first when recordings are joined,
     * so only one header stays in the output.
     */
    private final static int REC_HEADER_LEN = 6;
    
    private MediaRecorder mRecorder = null;
    /**
     * Bound to the main looper, so ticks and onRecoding callbacks run on the UI thread whatever
     * thread starts recording.
     */
    private Handler       mHandler  = new Handler(Looper.getMainLooper());
    /**
     * True while idle; it starts true so that ticks do nothing before a recording begins.
     */
    private boolean       mRecStop;
    private float         mRecSecond;
    private String        mRecPathName;
    /**
     * Paths of every recording started since construction or the last merge, in start order.
     */
    private List<String>  mRecList;
    private RecorderListener mListener;

    public SoundRecorder(RecorderListener listener) {
        mRecStop = true;
        mRecSecond = 0;
        mListener = listener;
        mRecList = new ArrayList<String>();
    }
    
    private Runnable mRunnable = new Runnable(){

        @Override
        public void run() {
            // Time only advances while recording, but the tick still reschedules itself below
            // until the limit is reached or stop removes it.
            if (!mRecStop) {
                mRecSecond += 0.5f;
                updateRecorder();
            }
            // At 60 seconds rescheduling ends; by then updateRecorder has already stopped the
            // recorder on this same tick.
            if(mRecSecond < MAX_RECORD_TIME) {
                mHandler.postDelayed(mRunnable, THD_DELAY_TIME);
            } else {
                mHandler.removeCallbacks(this);
            }
        }
        
    };
    
    private void updateRecorder() {
        // Reaching the limit stops the recorder, which fires onFinish instead of onRecoding for
        // that tick.
        if (mRecorder != null && !mRecStop && mRecSecond >= MAX_RECORD_TIME) {
            onStopRecorder();
        } else {
            if (!mRecStop && mListener != null) {
                mListener.onRecoding();
            }
        }
    }
    
    public String getRecPathFileName() {
        return this.mRecPathName;
    }
    
    public float getRecTime() {
        return mRecSecond;
    }
    
    public void onStartRecorder(String pathFileName) {
        // Reset before setup, so getRecTime counts from zero for each new recording.
        mRecSecond = 0;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            File pathFile = new File(pathFileName);
            // Creates an empty file if none exists; an existing file is handed to the recorder as
            // it is.
            if (!pathFile.isFile()) {
                pathFile.createNewFile();
            }
            mRecorder.setOutputFile(pathFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The first tick runs 500 ms later on the main looper, after mRecStop has been cleared
            // below.
            mHandler.postDelayed(mRunnable, THD_DELAY_TIME);
            mRecStop = false;
            // The path is stored and onStart fires only after start succeeded; on either caught
            // exception the method returns with mRecorder null and no callback.
            mRecList.add(pathFileName);
            mRecPathName = pathFileName;
            if (mListener != null) {
                mListener.onStart();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mRecorder = null;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder = null;
            return;
        }
    }
    
    public void onStopRecorder() {
        if (mRecorder != null) {
            try {
                // stop can throw a RuntimeException, for example when stopped almost at once with
                // no data captured; it is caught so that reset and release still run.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.reset();
            mRecorder.release();
            mHandler.removeCallbacks(mRunnable);
            mRecStop = true;
            if (mListener != null) {
                mListener.onFinish();
            }
        }
        // Cleared even when no recorder existed, so repeated calls do nothing further and fire no
        // second onFinish.
        mRecorder = null;
    }
    
    /**
     * Merges all recorded files into the first one, writing through a .tmp file.
     */
    @SuppressWarnings("unused")
    private void onMergeRecorder() {
        // With zero or one recording there is nothing to join. Each source is deleted once it is
        // copied, and after the rename only the first path stays in the list.
        if (mRecList.size() > 1) {
            FileOutputStream fos = null;
            FileInputStream fin = null;
            try {
                String firstFile = mRecList.get(0);
                File outFile = new File(firstFile + FILE_EXT_TMP);
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                fos = new FileOutputStream(outFile);
                for (int i = 0; i < mRecList.size(); i++) {
                    File iFile = new File(mRecList.get(i));
                    fin = new FileInputStream(iFile);
                    // The buffer is sized from available; for files after the first, the write
                    // starts at offset 6 to drop their header.
                    byte[] b = new byte[fin.available()];
                    int len = b.length;
                    int pos = 0;
                    // Skip the header of every file after the first
                    if (i != 0) {
                        pos = REC_HEADER_LEN;
                    }
                    while (fin.read(b) != -1) {
                        fos.write(b, pos, len - pos);
                    }
                    fos.flush();
                    fin.close();
                    if (iFile.isFile()) {
                        iFile.delete();
                    }
                }
                outFile.renameTo(new File(firstFile));
                mRecList.clear();
                mRecList.add(firstFile);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * onStart runs on the thread that called onStartRecorder and onRecoding on the main looper.
     * onFinish runs on whichever thread calls onStopRecorder, which is the main looper when the
     * time limit ends the recording.
     */
    public interface RecorderListener {
        public void onStart();
        public void onRecoding();
        public void onFinish();
    }
    
}
