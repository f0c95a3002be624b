/*
 * Composite image tile: a main GIF sized by the caller, two overlay images and an avatar icon
 * stacked on it, a text badge along its bottom edge and a rounded tip row below it. Callers take
 * an id from allocateRequestId, which clears any item shown, then call load to fetch the image and
 * loadIfCurrent to attach its ImageItem only if no newer id was allocated since. Clicking a ready
 * image either reports an ad click or opens ImageDetail, and clicking a failed one reloads it.
 * Attach and detach resume and pause both animated drawables.
 */
package com.valnezo.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.core.data.model.ImageItem;
import com.valnezo.core.data.model.ImageItemLabel;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.theme.style.MessageTipStyle;
import com.valnezo.sdk.tracking.AdTracker;
import com.valnezo.sdk.ui.DisplayUtils;
import com.valnezo.sdk.ui.GifDrawable;
import com.valnezo.sdk.ui.IdGenerator;
import com.valnezo.sdk.util.ViewUtils;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.DTDefaultImageViewConfigProvider;
import com.valnezo.sdk.visible.config.DTImageViewConfigProvider;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser;
import com.valnezo.sdk.visible.widget.IDTImageView;

import java.util.concurrent.atomic.AtomicInteger;

public class DTImageView extends RelativeLayout implements IDTImageDrawableUser, IDTImageView {
    /**
     * Ids are static and shared by all instances; they only need to be unique among one view's
     * children, and the layout rules below resolve them there.
     */
    private static final int mainImageId = IdGenerator.generateId();
    private static final int avatarViewId = IdGenerator.generateId();
    private static final int tipLayoutId = IdGenerator.generateId();

    /**
     * Read once in each constructor, so replacing it changes only views built afterwards.
     */
    private static DTImageViewConfigProvider defaultViewConfig = new DTDefaultImageViewConfigProvider();

    /**
     * Sets the tip colours that DTImageViews created from now on start with.
     */
    public static void setMessageTipStyle(final MessageTipStyle style) {
        // TipLayout copies these values when applyConfig runs, so each view keeps the colours that
        // were in force when it was built.
        defaultViewConfig = new DTImageViewConfigProvider() {
            @Override
            public int tipBackground() {
                return style.getBackgroundColor();
            }

            @Override
            public int tipText1() {
                return style.getPrimaryTextColor();
            }

            @Override
            public int tipText2() {
                return style.getSecondaryTextColor();
            }
        };
    }

    /**
     * Version stamp for item assignment. It starts at Integer.MIN_VALUE, so the first allocated id
     * is Integer.MIN_VALUE + 1.
     */
    private AtomicInteger requestCounter = new AtomicInteger(Integer.MIN_VALUE);

    /**
     * Initial child box size in pixels. load overwrites both, but only the main image's layout
     * params are updated from them.
     */
    private int imageWidth = 240;
    private int imageHeight = 240;

    private DrawableFitView mainImage;
    private DrawableFitView extraImageOne;
    private DrawableFitView extraImageTwo;
    private TextView badgeText;
    private View avatarView;
    private TipLayout tipView;
    private GifDrawable gifDrawable;

    /**
     * Each flag is kept apart from its drawable, so a placeholder set to null is distinct from an
     * unset one.
     */
    private boolean loadingPlaceholderSet = false;
    private Drawable loadingPlaceholder;

    private boolean failedPlaceholderSet = false;
    private Drawable failedPlaceholder;

    /**
     * Animated ad icon shown in avatarView. It is paused before each replacement so that the
     * dropped one stops playing.
     */
    private GifDrawable secondaryDrawable;

    private String gifUrl;
    private String gifId;
    private String sessionId;

    private ImageItem imageItem;
    /**
     * Id returned by the last impression report, sent along with the ad click report.
     */
    private String trackingId;


    public DTImageView(Context context) {
        this(context, null);
    }

    public DTImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mainImage = new DrawableFitView(context);
        mainImage.setId(mainImageId);
        // Built from imageWidth and imageHeight, which are still 240 px at construction time.
        RelativeLayout.LayoutParams mainImageLP = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        mainImage.setLayoutParams(mainImageLP);
        addView(mainImage);

        extraImageOne = new DrawableFitView(context);
        RelativeLayout.LayoutParams extraImageOneLP = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        // With all four edges aligned to the main image, RelativeLayout sizes this overlay to
        // cover it exactly, overriding the width and height given in its params.
        extraImageOneLP.addRule(RelativeLayout.ALIGN_LEFT, mainImageId);
        extraImageOneLP.addRule(RelativeLayout.ALIGN_TOP, mainImageId);
        extraImageOneLP.addRule(RelativeLayout.ALIGN_RIGHT, mainImageId);
        extraImageOneLP.addRule(RelativeLayout.ALIGN_BOTTOM, mainImageId);
        extraImageOne.setLayoutParams(extraImageOneLP);
        addView(extraImageOne);

        extraImageTwo = new DrawableFitView(context);
        RelativeLayout.LayoutParams extraImageTwoLP = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        extraImageTwoLP.addRule(RelativeLayout.ALIGN_LEFT, mainImageId);
        extraImageTwoLP.addRule(RelativeLayout.ALIGN_TOP, mainImageId);
        extraImageTwoLP.addRule(RelativeLayout.ALIGN_RIGHT, mainImageId);
        extraImageTwoLP.addRule(RelativeLayout.ALIGN_BOTTOM, mainImageId);
        extraImageTwo.setLayoutParams(extraImageTwoLP);
        addView(extraImageTwo);

        // A 25 dp square anchored to the main image's top-right corner, holding the ad icon as its
        // background.
        avatarView = new View(context);
        avatarView.setId(avatarViewId);
        int avatarSize = DisplayUtils.dpToPx(context, 25.0F);
        RelativeLayout.LayoutParams avatarLP = new RelativeLayout.LayoutParams(
                avatarSize, avatarSize);
        avatarLP.addRule(RelativeLayout.ALIGN_RIGHT, mainImageId);
        avatarLP.addRule(RelativeLayout.ALIGN_TOP, mainImageId);
        avatarView.setLayoutParams(avatarLP);
        addView(avatarView);

        // The wrapper spans the main image's width so the badge text can be centred horizontally,
        // 4 dp above the image's bottom edge.
        FrameLayout badgeLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams badgeLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeLP.addRule(RelativeLayout.ALIGN_BOTTOM, mainImageId);
        badgeLP.addRule(RelativeLayout.ALIGN_LEFT, mainImageId);
        badgeLP.addRule(RelativeLayout.ALIGN_RIGHT, mainImageId);
        int margin = DisplayUtils.dpToPx(context, 4.0F);
        badgeLP.bottomMargin = margin;
        badgeLayout.setLayoutParams(badgeLP);
        badgeText = new TextView(context);
        FrameLayout.LayoutParams badgeTextLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        badgeTextLP.gravity = Gravity.CENTER_HORIZONTAL;
        badgeText.setLayoutParams(badgeTextLP);
        badgeText.setPadding(margin, margin, margin, margin);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
        badgeLayout.addView(badgeText);
        addView(badgeLayout);

        // Starts invisible; applyItem shows it only when an ad item has a non-empty title or
        // subtitle.
        tipView = new TipLayout(context);
        tipView.setId(tipLayoutId);
        RelativeLayout.LayoutParams tipViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipViewLP.addRule(RelativeLayout.BELOW, mainImageId);
        tipViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipViewLP.topMargin = DisplayUtils.dpToPx(context, 6.0F);
        tipView.setLayoutParams(tipViewLP);
        tipView.setVisibility(INVISIBLE);
        addView(tipView);
        // Takes the static default colours; config can replace them later.
        tipView.applyConfig(defaultViewConfig);

        // At last make the whole layout clickable
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A LOADING status matches neither branch, so clicks during loading do nothing.
                Status status = getStatus();

                if (status == Status.READY) {
                    // Items of type 1 whose ad has a click target report a click with the
                    // trackingId from their impression; every other ready image opens ImageDetail
                    // instead.
                    if (imageItem != null && imageItem.type == 1 && imageItem.ad != null && imageItem.ad.clickTarget != null) {
                        AdTracker.reportClick((Activity) getContext(), imageItem.ad.clickTarget, imageItem.ad.trackInfo, "imagetail_adclick", null, trackingId);
                    } else {
                        Intent intent = new Intent(context, ImageDetail.class);
                        intent.putExtra("session_id", sessionId);
                        intent.putExtra("gif_id", gifId);
                        intent.putExtra("gif_url", gifUrl);
                        // Zero is sent for both sizes when gifDrawable is null.
                        intent.putExtra("gif_width", gifDrawable == null ? 0 : gifDrawable.getIntrinsicWidth());
                        intent.putExtra("gif_height", gifDrawable == null ? 0 : gifDrawable.getIntrinsicHeight());
                        context.startActivity(intent);
                    }

                } else if (status == Status.FAILED) {
                    // Retry loading the image.
                    gifDrawable = GifDrawable.create(gifUrl, getResources(), loadingPlaceholderSet,
                            loadingPlaceholder, failedPlaceholderSet, failedPlaceholder, null);
                    // The retry rebuilds the drawable from the stored URL and the current
                    // placeholder settings, but with no outcome listener, so the listener given to
                    // load is not attached to the new drawable.
                    mainImage.setBackgroundDrawable(gifDrawable);
                    // The ad icon is rebuilt from the item held now, after the old icon is paused.
                    if (secondaryDrawable != null) {
                        secondaryDrawable.setPlaying(false);
                    }
                    if (imageItem != null && imageItem.type == 1 && imageItem.ad != null && imageItem.ad.icon != null) {
                        secondaryDrawable = new GifDrawable(imageItem.ad.icon, null, getResources(), false, null);//不带placehoder
                        ViewUtils.setBackground(avatarView, secondaryDrawable);
                    } else {
                        ViewUtils.setBackground(avatarView, null);
                    }
                    invalidate();
                }
            }
        });
    }

    /**
     * Clearing first means a tile reused for new content never shows the previous item's tips,
     * badge or overlays while it waits.
     */
    public int allocateRequestId() {
        // Reset the image item here.
        applyItem(null);

        // Allocate and return an id for a later load.
        return requestCounter.incrementAndGet();
    }

    /**
     * sessionId is updated even when the reload is skipped. width and height go straight into the
     * main image's layout params, so they are pixels.
     */
    public void load(String sessionId, String url, String gifId, int width, int height,
            DTOutcomeListener outcomeListener) {
        this.sessionId = sessionId;

        // Avoid reloading if there is still a valid image.
        if (TextUtils.equals(url, gifUrl) && getStatus() != Status.FAILED) {
            // The same URL while loading or ready keeps the current drawable, so the new gifId,
            // width, height and listener are ignored.
            return;
        }

        // Really only used in this view.
        if (gifDrawable != null) {
            // Paused before it is dropped so the old GIF stops animating.
            gifDrawable.setPlaying(false);
        }

        // Download and show the image.
        gifUrl = url;
        this.gifId = gifId;
        imageWidth = width;
        imageHeight = height;
        // Placeholder choices are read now; later set or unset calls affect only the next load or
        // retry.
        gifDrawable = GifDrawable.create(gifUrl, getResources(), loadingPlaceholderSet,
                loadingPlaceholder, failedPlaceholderSet, failedPlaceholder, outcomeListener);
        mainImage.setBackgroundDrawable(gifDrawable);
        mainImage.getLayoutParams().width = width;
        mainImage.getLayoutParams().height = height;
        // The params were changed in place, which does not schedule a new layout by itself.
        mainImage.requestLayout();

        invalidate();
    }

    /**
     * Example: allocateRequestId returns n, then n+1 for newer content; a late loadIfCurrent(n,
     * item) is dropped, so the stale item never reaches the tile.
     */
    public void loadIfCurrent(int currentVersion, ImageItem item) {
        // Don't assign the outdated image item to view.
        if (requestCounter.get() == currentVersion) {
            applyItem(item);
        }
    }

    /**
     * Rebuilds every item-driven child from item, or hides them all when item is null. Type 1 with
     * an ad sets the icon, tips, badge and overlays, and type 3 with trackInfo only reports an
     * impression. Any other item changes no child view and leaves what the previous call set.
     */
    private void applyItem(ImageItem item) {
        // Really only used in this view.
        if (secondaryDrawable != null) {
            secondaryDrawable.setPlaying(false);
        }

        imageItem = item;

        if (imageItem != null) {
            if (imageItem.type == 1 && imageItem.ad != null) {
                if (item.ad.icon != null) {
                    secondaryDrawable = new GifDrawable(item.ad.icon, null, getResources(), false, null);
                    ViewUtils.setBackground(avatarView, secondaryDrawable);
                } else {
                    ViewUtils.setBackground(avatarView, null);
                }

                // Expects tips, tipColors and label.overlays to hold at least two entries each;
                // index 0 feeds the title line and index 1 the subtitle.
                String title = imageItem.ad.tips[0];
                String subtitle = imageItem.ad.tips[1];
                boolean emptyTips = TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle);
                // Hidden only when both strings are null or empty.
                tipView.setVisibility(emptyTips ? View.INVISIBLE : View.VISIBLE);

                // A null colour falls back to the colour taken from the tip config.
                tipView.setTitle(title, imageItem.ad.tipColors[0]);
                tipView.setSubtitle(subtitle, imageItem.ad.tipColors[1]);
                if (imageItem.ad.label != null) {
                    ImageItemLabel label = imageItem.ad.label;
                    // With neither text nor background the badge is hidden; a null text alone
                    // keeps whatever text the badge already had.
                    if (label.text == null && label.backgroundColor == null) {
                        badgeText.setVisibility(GONE);
                    } else {
                        badgeText.setVisibility(VISIBLE);
                        if (label.text != null) {
                            badgeText.setText(label.text);
                        }
                        if (label.backgroundColor != null) {
                            badgeText.setBackgroundColor(label.backgroundColor);
                        } else {
                            ViewUtils.setBackground(badgeText, null);
                        }
                        if (label.textColor != null) {
                            badgeText.setTextColor(label.textColor);
                        }
                    }
                    // Each non-null overlay slot is shown with a fresh GifDrawable, and an empty
                    // slot hides its view.
                    if (label.overlays[0] != null) {
                        extraImageOne.setVisibility(VISIBLE);
                        ViewUtils.setBackground(extraImageOne, new GifDrawable(label.overlays[0], null, getResources(), false, null));
                    } else {
                        extraImageOne.setVisibility(GONE);
                    }
                    if (label.overlays[1] != null) {
                        extraImageTwo.setVisibility(VISIBLE);
                        ViewUtils.setBackground(extraImageTwo, new GifDrawable(label.overlays[1], null, getResources(), false, null));
                    } else {
                        extraImageTwo.setVisibility(GONE);
                    }
                } else {
                    badgeText.setVisibility(GONE);
                    extraImageOne.setVisibility(GONE);
                    extraImageTwo.setVisibility(GONE);
                }
                // Only clickable ads report an impression, and the returned id is what a later
                // click report sends.
                if (imageItem.ad.clickTarget != null) {
                    trackingId = AdTracker.reportImpression(imageItem.ad.trackInfo, "imagetail_1", null, null);
                }
            } else if (imageItem.type == 3 && item.trackInfo != null) {
                trackingId = AdTracker.reportImpression(item.trackInfo, "imagetail_3", null, null);
            }
        } else {
            // A null item hides all item-driven children and removes the icon background.
            tipView.setVisibility(INVISIBLE);
            ViewUtils.setBackground(avatarView, null);
            badgeText.setVisibility(GONE);
            extraImageOne.setVisibility(GONE);
            extraImageTwo.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resumes both animations on attach; detach pauses them again, matching the pauses made
        // when drawables are replaced.
        if (gifDrawable != null) {
            gifDrawable.setPlaying(true);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setPlaying(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (gifDrawable != null) {
            gifDrawable.setPlaying(false);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setPlaying(false);
        }
    }

    @Override
    public Status getStatus() {
        // Failure is checked before readiness, and a view with no drawable yet counts as LOADING.
        if (gifDrawable != null) {
            if (gifDrawable.isFailed()) {
                return Status.FAILED;
            } else if (gifDrawable.isReady()) {
                return Status.READY;
            }
        }
        return Status.LOADING;
    }



    @Override
    public void setLoadingPlaceholder(Drawable drawable) {
        loadingPlaceholderSet = true;
        loadingPlaceholder = drawable;
    }

    @Override
    public void unsetLoadingPlaceholder() {
        // Only the flag is cleared; the stored drawable stays and is used again if a later set
        // call replaces it.
        loadingPlaceholderSet = false;
    }

    @Override
    public void setFailedPlaceholder(Drawable drawable) {
        failedPlaceholderSet = true;
        failedPlaceholder = drawable;
    }

    @Override
    public void unsetFailedPlaceholder() {
        failedPlaceholderSet = false;
    }

    @Override
    public void config(DTImageViewConfigProvider configProvider) {
        // Null is ignored. New text colours reach the title and subtitle only at the next
        // applyItem, and the background colour at the tip's next redraw.
        if (configProvider != null) {
            tipView.applyConfig(configProvider);
        }
    }
}
