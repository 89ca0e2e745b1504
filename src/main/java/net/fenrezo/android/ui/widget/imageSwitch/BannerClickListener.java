package net.fenrezo.android.ui.widget.imageSwitch;

/**
 * Told which banner was clicked, by its index in the list given to the banner view.
 */
public interface BannerClickListener {

    void onBannerClick(int position, M_LinkImage link);
}
