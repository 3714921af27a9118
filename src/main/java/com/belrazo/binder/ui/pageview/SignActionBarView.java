/*
 * Builds a one-row bar for the signing page from the sign_action_bar layout. It holds a left
 * button and a right button, each with a text or an image variant, plus a one-line title, a
 * separate signing-title container and a bookmark toggle. The constructors inflate and color every
 * child once from OrgBranding; after that, callers only switch text, images and visibility. Two
 * flags remember whether the right side was last set up as text or as image, so the plain
 * showRightButton and hideRightButton calls toggle only that variant.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.sdk.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignActionBarView extends LinearLayout {

    private View contentView;
    private ImageButton leftImageButton;
    private Button leftTextButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private TextView signedTitle;
    private TextView signingTitle;
    private BrandingStateImageView bookmarkView;
    private View signTitleContainer;
    /**
     * Set only by the showRightButtonAs* methods and the private right-button setters. Both start
     * false, so showRightButton and hideRightButton change nothing until one of those has run.
     */
    private boolean rightTextVisible;
    private boolean rightImageVisible;

    public SignActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Shared by both constructors, so every field below is set once construction finishes,
     * provided the layout contains each id. Text colors come from the navigation foreground color
     * when nav customization is on, and from the branding color otherwise. In the branding case
     * the signed title keeps its layout color.
     */
    private void initViews(Context context) {
        // Passing this as the root attaches the inflated layout to the bar itself, so contentView
        // is this view and the findViewById calls search its children.
        contentView = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);
        leftTextButton = contentView.findViewById(R.id.btn_left_text);
        rightTextButton = contentView.findViewById(R.id.btn_right_text);
        leftImageButton = contentView.findViewById(R.id.btn_left_image);
        rightImageButton = contentView.findViewById(R.id.btn_right_image);
        signedTitle = contentView.findViewById(R.id.tv_signed_title);
        signingTitle = contentView.findViewById(R.id.tv_signing_title);
        signedTitle.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkView = contentView.findViewById(R.id.iv_flow_book_mark);
        CalligraphyUtils.applyFontToTextView(context, signedTitle, "fonts/ProximaNova-Bold.otf");
        signedTitle.setHorizontallyScrolling(true);
        signedTitle.setLines(1);

        signTitleContainer = contentView.findViewById(R.id.sign_title_container);

        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            signedTitle.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Also registers the listener on the bar itself. The same instance then receives clicks from
     * the four buttons, the bookmark and the title, so a handler that reacts differently must tell
     * them apart by the clicked view. The sign title container is not included here and is wired
     * through setSignTitleOnClickListener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        leftTextButton.setOnClickListener(listener);
        leftImageButton.setOnClickListener(listener);
        rightTextButton.setOnClickListener(listener);
        rightImageButton.setOnClickListener(listener);

        bookmarkView.setOnClickListener(listener);
        signedTitle.setOnClickListener(listener);
    }

    /**
     * Set bookmark button activated
     */
    public void setBookmarkActivated(boolean activated) {
        if (bookmarkView != null) {
            bookmarkView.setActivated(activated);
        }
    }

    /**
     * Switches the title area to signing mode: the regular title is hidden and the container
     * holding signingTitle is shown. setTitle shows the regular title again but leaves the
     * container visible; showSignContainer(false) hides it.
     */
    public void setSignTitle(String title) {
        signedTitle.setVisibility(View.GONE);
        signTitleContainer.setVisibility(View.VISIBLE);
        signingTitle.setText(title);
    }

    public void setSignTitleOnClickListener(View.OnClickListener listener) {
        if (signTitleContainer != null) {
            signTitleContainer.setOnClickListener(listener);
        }
    }

    public void setTitle(int resId) {
        signedTitle.setText(resId);
        signedTitle.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence text) {
        signedTitle.setText(text);
        signedTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleOnClickListener(View.OnClickListener listener) {
        if (signedTitle != null) {
            signedTitle.setOnClickListener(listener);
        }
    }

    public void setTitleTextColor(int color) {
        signedTitle.setTextColor(color);
    }

    public void showBookmarkButton(boolean visible) {
        if (bookmarkView != null) {
            bookmarkView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showLeftButton() {

    }

    public void showLeftButtonAsImage(int res) {
        leftImageButton.setImageResource(res);
        leftImageButton.setVisibility(View.VISIBLE);
        leftTextButton.setVisibility(View.GONE);
    }

    public void showLeftButtonAsNormal(int res) {
        setLeftButtonContent(res, null);
    }

    public void hideLeftButton() {

    }

    /**
     * Shows whichever right variant was chosen last. For example, after showRightButtonAsImage the
     * flags are text=false and image=true, so only the image button reappears and the text button
     * stays gone.
     */
    public void showRightButton() {
        if (rightTextVisible) {
            rightTextButton.setVisibility(View.VISIBLE);
        }

        if (rightImageVisible) {
            rightImageButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightButton() {
        if (rightTextVisible) {
            rightTextButton.setVisibility(View.GONE);
        }

        if (rightImageVisible) {
            rightImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is handled here because the private setters only change flags, typeface, text and
     * tag.
     */
    public void showRightButtonAsBold(int res) {
        rightTextVisible = true;
        rightImageVisible = false;
        setRightButtonBold(res, null);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
    }

    public void showRightButtonAsImage(int res) {
        rightTextVisible = false;
        rightImageVisible = true;
        rightImageButton.setImageResource(res);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
    }

    public void showRightButtonAsNormal(int res) {
        rightTextVisible = true;
        rightImageVisible = false;
        setRightButtonRegular(res, null);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
    }

    /**
     * Clears any compound drawables so only the text from resId shows, and applies the regular
     * font asset loaded from the app's assets. It stores the given tag, which is null from
     * showLeftButtonAsNormal. Showing the text button and hiding the image one leaves only the
     * text variant visible.
     */
    private void setLeftButtonContent(int resId, Object tag) {
        Typeface TF = TypefaceUtils.load(getContext().getAssets(),
                "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(TF, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(resId);
        leftTextButton.setTag(tag);
        leftTextButton.setVisibility(View.VISIBLE);
        leftImageButton.setVisibility(View.GONE);
    }

    private void setRightButtonBold(int resId, Object tag) {
        Typeface TF = TypefaceUtils.load(getContext().getAssets(),
                "fonts/ProximaNova-Bold.otf");
        rightTextVisible = true;
        rightImageVisible = false;
        rightTextButton.setTypeface(TF, Typeface.BOLD);
        setRightButtonContent(resId, tag);
    }

    private void setRightButtonRegular(int resId, Object tag) {
        Typeface TF = TypefaceUtils.load(getContext().getAssets(),
                "fonts/ProximaNova-Reg.otf");
        rightTextVisible = true;
        rightImageVisible = false;
        rightTextButton.setTypeface(TF, Typeface.NORMAL);
        setRightButtonContent(resId, tag);
    }

    /**
     * Shared tail of the two right-button setters. It sets text and tag only and leaves visibility
     * to the callers.
     */
    private void setRightButtonContent(int resId, Object tag) {
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
    }

    /**
     * A disabled button gets the fixed mxCommon5 color. Re-enabling restores the same color choice
     * initViews made: the nav foreground color when nav customization is on, and the branding
     * color otherwise.
     */
    public void enableRightButton(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        if (!enabled) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
        } else {
            if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    /**
     * Toggles only the container; the regular title's visibility is left as is.
     */
    public void showSignContainer(boolean visible) {
        signTitleContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
