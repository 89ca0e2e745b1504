/*
 * Vertical block that shows a title, rich-text content, an audio player, a note and a flow of
 * resource tiles, hiding each part whose input is empty. The constructors inflate the layout and
 * cache the children. bindDefault and bindWithColor both go through bind, with bindWithColor
 * setting the content color first. stopAudio halts playback only while the player is shown.
 */
package net.fenrezo.xbzc.diagnose.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.media.audio.widget.TapePlayView;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.widget.custom.XLFlowLayout;
import net.fenrezo.xbzc.R;

public class RequireView extends LinearLayout {

    private TextView titleView;
    private MagicImageTextView contentView;
    private TapePlayView audioView;
    private TextView noteView;
    private XLFlowLayout resourceFlow;

    public RequireView(Context context) {
        // Passes null attributes to the two-argument constructor, so every path inflates through
        // initViews once.
        this(context, null);
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Default params fill the parent's width and wrap the height, and params given when the
        // view is added replace them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.hk, this);
        titleView = findViewById(R.id.a22);
        contentView = findViewById(R.id.a21);
        audioView = findViewById(R.id.xg);
        noteView = findViewById(R.id.a26);
        resourceFlow = findViewById(R.id.a5b);
    }

    public void bind(String title, String content, String audioUrl,
                     String audioDuration, String note, List<M_Resource> resources) {

        if (!TextUtils.isEmpty(content)) {
            contentView.setVisibility(VISIBLE);
            contentView.setPlainText(content);
        } else {
            contentView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(audioUrl)) {
            audioView.setVisibility(VISIBLE);
            // The duration string is parsed to a number and handed to the player with the URL.
            audioView.setDurationAndUrl(FileSizes.parseNumber(audioDuration), audioUrl);
        } else {
            audioView.setVisibility(GONE);
        }

        // An empty note leaves the note's visibility as it was, and it is hidden below only when
        // there are no resources.
        if (!TextUtils.isEmpty(note)) {
            noteView.setVisibility(VISIBLE);
            noteView.setText(note);
        }

        // With no resources both the note and the flow are hidden, so a note shows only when at
        // least one resource is given.
        if (CollectionUtil2.isEmpty(resources)) {
            // 没有资源
            noteView.setVisibility(GONE);
            resourceFlow.setVisibility(GONE);
        } else {
            resourceFlow.setVisibility(VISIBLE);
            addResourceViews(resources);
        }
    }

    public void setContentTextColor(@ColorInt int color) {
        if (contentView != null) {
            contentView.setTextColor(color);
        }
    }

    private void addResourceViews(List<M_Resource> resources) {
        // Clears tiles from earlier binds, so rebinding with 2 resources after 3 leaves 2 tiles,
        // in list order.
        resourceFlow.removeAllViews();
        int count = resources.size();
        for (int i = 0; i < count; i++) {
            HomeWorkItemResourceView resourceView = new HomeWorkItemResourceView(getContext());
            resourceView.bindResource(resources.get(i));
            resourceFlow.addView(resourceView);
        }
    }

    public RequireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void bindDefault(String title, String content, String audioUrl,
                            String audioDuration, String note, List<M_Resource> resources) {
        bind(title, content, audioUrl, audioDuration, note, resources);
    }


    public void bindWithColor(String title, String content, String audioUrl,
                              String audioDuration, String note, List<M_Resource> resources,
                              @ColorInt int color) {
        // The color stays on the content view for later bind calls as well.
        setContentTextColor(color);
        bind(title, content, audioUrl, audioDuration, note, resources);
    }

    public void stopAudio() {
        // Only a bound audio URL makes the player visible, so this skips a player that was never
        // given one.
        if (audioView.getVisibility() == VISIBLE) {
            audioView.stopPlayback();
        }
    }
}
