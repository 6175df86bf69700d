/*
 * A full-screen player for a URI passed as the Intent data. onStart checks connectivity with
 * Common.isConnected: when offline it shows an error text inflated once from a ViewStub; otherwise
 * it attaches a MediaController and listeners for prepare, completion and error. The activity's
 * own fields carry state across the lifecycle. onPrepared keeps the MediaPlayer. onPause saves the
 * playback position and the video's height-to-width ratio. onResume seeks back and, in portrait,
 * sizes the view from that ratio. mIsAutoPlay lets only the first preparation start playback by
 * itself.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class VideoPlayActivity extends FragmentActivity {

    /**
     * mCurrentPosition is in milliseconds. An mVideoAspect of 0 means no ratio has been measured
     * yet. mMediaPlayer is set in onPrepared and cleared in onStop.
     */
    private Uri mStartUri = null;
    private MediaController mController = null;
    private int mCurrentPosition = 0;
    private double mVideoAspect = 0;
    private MediaPlayer mMediaPlayer;
    private boolean mIsAutoPlay = true;

    /**
     * A null uri yields a null Intent, so callers must check it before passing it to
     * startActivity.
     */
    public static Intent createIntent(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen14();
        setContentView(R.layout.video_play_view);

        // 言語のセット
        ResourceConverter.setLanguageFromPreferences(this);
        // URIの受け取り
        Intent intent = getIntent();
        // Read once here; every later onStart reuses it.
        mStartUri = intent.getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // A new controller is made on each start, because onStop ends playback.
        mController = new MediaController(this);

        // ネットワークに接続されていない場合
        if (!Common.isConnected(getApplicationContext())) {
            showNoConnection();
            return;
        }

        // Re-showing the video and hiding the error covers a return to the screen after an earlier
        // offline start, where showError set the video to GONE.
        findViewById(R.id.videoView).setVisibility(View.VISIBLE);

        View error = findViewById(R.id.errorMessage);
        if (error != null) {
            error.setVisibility(View.INVISIBLE);
        }

        videoView.setMediaController(mController);
        videoView.setVideoURI(mStartUri);

        // Hides the spinner and keeps the player so that onPause can read the video size. The flag
        // makes only the first preparation auto-start.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                mMediaPlayer = mp;
                if (mIsAutoPlay) {
                    VideoView videoView = (VideoView) findViewById(R.id.videoView);
                    videoView.start();
                    mIsAutoPlay = false;
                }
            }
        });

        VideoPlayActivity activity = VideoPlayActivity.this;

        // Showing the controls at the end lets the user replay without tapping first.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mController.show();
            }
        });

        // Returning true while offline tells VideoView the error is handled after the dialog is
        // shown. When online, returning false lets VideoView's default error handling run.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean isErrorTreated = true;
                boolean isConnected = Common.isConnected(getApplicationContext());
                if (!isConnected) {
                    UiUtils.showAlertDialog(activity, 3);
                } else {
                    isErrorTreated = false;
                }

                return isErrorTreated;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Restores the position saved in onPause; on the first resume this is 0.
        videoView.seekTo(mCurrentPosition);
        // Example: a 1280×720 video gives 0.5625, and on a 1080-pixel-wide display the height
        // becomes (int)(1080 × 0.5625) = 607. Landscape keeps the current layout.
        if (mVideoAspect != 0) {
            if (getApplicationContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                int width = Common.getDisplayWidth(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        (int)(width * mVideoAspect),
                        Gravity.CENTER);

                videoView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Pausing first means the saved position is where playback stopped.
        videoView.pause();
        mCurrentPosition = videoView.getCurrentPosition();
        if (mMediaPlayer != null) {
            double height = mMediaPlayer.getVideoHeight();
            double width = mMediaPlayer.getVideoWidth();
            // Double division keeps the fraction, since int division of 720 by 1280 would give 0.
            mVideoAspect = height / width;
        }
        // After any pause, playback resumes only when the user starts it.
        mIsAutoPlay = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Ends this playback session. The next onStart sets the URI again, and onPrepared stores
        // the new player.
        videoView.stopPlayback();
        mMediaPlayer = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController = null;
        mStartUri = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        videoView.setLayoutParams(params);
    }

    //プレイヤーを全画面表示に変更
    private void setFullScreen14() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // ネットワーク環境が無い場合の表示
    private void showNoConnection() {
        int messageResId = ResourceConverter.convertId(R.string.ja_digitalPosterNoConnection);
        showError(getString(messageResId));
    }

    /**
     * エラーメッセージを表示する
     *
     * @param message 表示するメッセージ
     */
    private void showError(String message) {
        // The stub is inflated only while no view with R.id.errorMessage exists; later calls reuse
        // that view and only update its text, background and visibility.
        findViewById(R.id.videoView).setVisibility(View.GONE);
        // エラーメッセージ画面を初回表示時にのみViewStubを使って生成する
        View errorView = findViewById(R.id.errorMessage);
        if (errorView == null) {
            View view = ((ViewStub) findViewById(R.id.viewStub)).inflate();
            if (view != null) {
                TextView textView = (TextView) view;
                textView.setBackgroundResource(R.color.white);
                textView.setText(message);
            }
        } else {
            TextView textView = (TextView) errorView;
            textView.setText(message);
            textView.setBackgroundResource(R.color.white);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
