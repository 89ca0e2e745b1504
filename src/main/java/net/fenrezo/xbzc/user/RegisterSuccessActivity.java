/*
 * Shows the free-day text passed in by the caller after registration and offers one button that
 * continues to AddPersonDataActivity. start puts the day string into the intent. bindViews reads
 * it into freeDay, and initData writes it to the text view, so the read has to happen before
 * initData. Back presses are swallowed, so the button is the only way forward.
 */
package net.fenrezo.xbzc.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.xbzc.R;

public class RegisterSuccessActivity extends XLBaseActivity {

    private static final String EXTRA_FREE_DAY = "EXTRA_FREE_DAY";
    private String freeDay;

    public static void start(Activity activity,String day){
        Intent intent = new Intent(activity,RegisterSuccessActivity.class);
        intent.putExtra(EXTRA_FREE_DAY,day);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a1x:
                AddPersonDataActivity.start(this);
                // Finishing here keeps this screen off the back stack, so going back from the
                // profile form cannot land on it.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setDarkMode(this);
    }

    @Override
    protected void bindViews() {
        // Null when the extra is absent, and the text view then shows nothing.
        freeDay=getIntent().getStringExtra(EXTRA_FREE_DAY);
    }

    @Override
    protected void initData() {
        findClickableView(R.id.a1x);
        TextView tvDay=findView(R.id.a1y);
        tvDay.setText(freeDay);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely, so the button is the only way to leave.
        return;
    }
}
