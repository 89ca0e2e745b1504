/*
 * Plays one audio file, given by URL, in a preview screen, and lets the user hand playback to a
 * background service instead. The static start method packs name, URL, resource id and key into
 * intent extras, and bindViews reads them back into fields. The screen asks the AudioPlayerManager
 * singleton to play or toggle the URL with itself as the PlaybackListener. The player's callbacks
 * then switch the play/pause icon, the loading spinner and the elapsed-time text. When the
 * activity is destroyed, including after moving to the background, ReportTracker gets the resource
 * id and key.
 */
package net.fenrezo.android.media.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import app.base.shared.common.R;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;
import app.media.preview.ReportTracker;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.audio.background.AudioBackgroundService;

public class AudioPreviewActivity extends XLBaseActivity implements View.OnClickListener, PlaybackListener {

    private static final String EXTRA_FILE_NAME = "PARAM_FILE_NAME";
    private static final String EXTRA_FILE_URL = "PARAM_FILE_URL";
    private static final String EXTRA_FILE_KEY = "PARAM_FILE_KEY" ;
    private static final String EXTRA_RESOURCE_ID = "PARAM_RESOURCE_ID" ;

    private String resourceId;
    private String fileName;
    private String fileUrl;
    private String fileKey ;
    private ImageButton playButton;
    private TextView timeText;
    private ProgressBar progressBar;


    /**
     * If notifications are on, playback moves to the background at once. Otherwise a dialog asks
     * first: the positive button only opens the notification settings and leaves this screen open,
     * while the negative button still moves playback to the background.
     */
    private void confirmBackgroundPlay() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            playInBackground() ;
        } else {
            new AlertPopup.AlertPopupBuilder(this, getRootView())
                    .setTitle("试听提示")
                    .setMessage("小云姐姐发现您关闭了通知，这样将无法显示试听进度，建议您打开！")
                    .setNegativeText("知道了")
                    .setPositiveText("去打开")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean isPositive) {
                            if (isPositive) {
                                FileOpener.openNotificationSettings(AudioPreviewActivity.this);
                            } else {
                                playInBackground();
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * The service gets the name with its extension already removed by bindViews. Calling finish
     * right after means onDestroy runs and reports the duration for this screen.
     */
    private void playInBackground() {
        AudioBackgroundService.startAudio(this, fileName, fileUrl);
        ToastUtils.showLongToast("已切换到后台试听");
        finish();
    }

    @Override
    public void onPlay() {
        playButton.setImageResource(R.drawable.ic_audio_pause_big);
    }

    @Override
    public void onLoading() {
        // INVISIBLE rather than GONE keeps the button's layout space while the spinner shows, so
        // the layout does not jump when onLoaded swaps them back.
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onComplete() {
        playButton.setImageResource(R.drawable.ic_audio_play_big);
    }
    @Override
    public void onLoaded() {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back image closes with RESULT_CANCELED, so a caller waiting for a result can tell
        // the preview was left without a choice.
        if (id == R.id.title_left_image) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.title_right_image) {
            // An empty or null URL stops here, so neither the dialog nor the background service
            // ever receives an empty address.
            if (TextUtils.isEmpty(fileUrl)) {
                ToastUtils.showToast("无效音频地址");
                return;
            }
            confirmBackgroundPlay();
        } else if (id == R.id.ib_audioPreview_btn) {
            // The same URL and listener are passed on each tap, leaving the manager to decide
            // between pausing and resuming.
            AudioPlayerManager.getInstance().togglePause(fileUrl,this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_preview_audio);
        setStatusBarOrangeDark();
        AudioPlayerManager.getInstance().play(fileUrl,this);
    }

    @Override
    protected void onDestroy() {
        ReportTracker.getInstance().reportDuration(resourceId, fileKey) ;
        super.onDestroy();
    }

    @Override
    public void onRelease() {
        playButton.setImageResource(R.drawable.ic_audio_play_big);
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        // The title drops the extension after the last dot: "song.mp3" becomes "song" and
        // "a.b.mp3" becomes "a.b". A name such as ".mp3", whose only dot is at index 0, is kept
        // whole because index must be above 0.
        fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf('.');
            if (index > 0) {
                fileName = fileName.substring(0, index);
            }
        }
        fileUrl = intent.getStringExtra(EXTRA_FILE_URL);
        resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID);
        fileKey = intent.getStringExtra(EXTRA_FILE_KEY);

    }

    @Override
    public void initData() {
        playButton = findClickableView(R.id.ib_audioPreview_btn);
        timeText = findView(R.id.time);
        progressBar = findView(R.id.pb_audioPreview_loading);
        if (!TextUtils.isEmpty(fileName)) {
            TextView titleText = findViewById(R.id.title_text);
            titleText.setText(String.format("试听 %s", fileName));
        }
    }

    public static void start(Context context, String fileName, String fileUrl,String resourceId,String fileKey) {
        Intent intent = new Intent(context, AudioPreviewActivity.class);
        // With CLEAR_TOP, any activities above an existing instance of this screen are cleared
        // from the task, rather than stacking a second preview on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_FILE_URL, fileUrl);
        intent.putExtra(EXTRA_RESOURCE_ID, resourceId) ;
        intent.putExtra(EXTRA_FILE_KEY, fileKey) ;
        context.startActivity(intent);
    }

    @Override
    public void onProgress(int current, int duration) {
        // current is in milliseconds, turned into whole seconds here. For example,
        // 3725000 gives 3725 s, shown as "01:02:05". Hours are padded to two digits but never cut,
        // so 100 hours stays "100".
        int totalSeconds = current/1000 ;
        int minute = totalSeconds/60 ;
        // Whole hours are built as a string so that the padding below adds a zero only to single
        // digits.
        String hour = (minute/60 + "") ;
        if (hour.length() == 1) {
            hour = "0" + hour ;
        }
        // These are the minutes left over within the hour and the seconds left over within the
        // minute.
        long min = minute%60 ;
        long second = totalSeconds%60 ;
        timeText.setText(String.format("%s:%02d:%02d", hour, min, second));
    }
    @Override
    public LifecycleOwner getAudioOwner() {
        return this ;
    }
}
