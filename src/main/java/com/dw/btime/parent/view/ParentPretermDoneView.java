/*
 * Plays a timed sequence over a list of text lines. After a one-second pause it shows each line,
 * fades it out over 900 ms, swaps in the next line and fades that in over 100 ms, then repeats the
 * step, starting the circle view on every step. startAnimation, fadeOut and fadeIn drive each
 * other through animator end listeners and posted runnables, and all of them share currentIndex as
 * the position in contentList. When the last line is reached the circle is drawn, and 400 ms later
 * a GIF replaces the text; after the GIF's duration a done image appears and the callback fires.
 * setContentList must be called before startAnimation, and clearAnimation resets the sequence.
 */
package com.dw.btime.parent.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.parent.R;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class ParentPretermDoneView extends RelativeLayout {
    private ParentPretermCircleView circleView;
    private TextView                contentView;
    private ImageView               gifView;
    private ImageView               doneView;
    /**
     * -1 marks the pre-roll step before any line is shown. Values 0 to size - 1 index contentList,
     * and size is reached once the last fade-out finishes.
     */
    private int                     currentIndex = -1;
    private List<String>            contentList;
    private OnAnimationDoneCallback doneCallback;
    /**
     * clearAnimation increments this. Every delayed runnable and listener captures the value when
     * it is scheduled and does nothing if the value has changed since, so work queued before a
     * reset cannot advance a new run.
     */
    private int                     animationGeneration;
    /**
     * Only the most recent fade animator is kept, so that clearAnimation can cancel it.
     */
    private Animator                textAnimator;

    public ParentPretermDoneView(Context context) {
        this(context, null);
    }

    public ParentPretermDoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentPretermDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_parent_preterm_done, this);
        circleView = view.findViewById(R.id.circle);
        contentView = view.findViewById(R.id.tv_content);
        gifView = view.findViewById(R.id.iv_gif);
        doneView = view.findViewById(R.id.iv_done);
    }

    public void startAnimation() {
        if (contentList == null || contentList.isEmpty()) {
            return;
        }
        if (contentView != null) {
            // Shows the current line at its index; on the pre-roll step the index is -1, so the
            // text is hidden instead.
            if (currentIndex >= 0 && currentIndex <= contentList.size() - 1) {
                contentView.setVisibility(VISIBLE);
                contentView.setText(contentList.get(currentIndex));
            } else {
                contentView.setVisibility(GONE);
            }
        }
        // The GIF and done images are hidden on every step, so starting again after a finished run
        // clears them.
        if (gifView != null) {
            gifView.setVisibility(GONE);
        }
        if (doneView != null) {
            doneView.setVisibility(GONE);
        }
        // Only real lines fade. For indexes 0 and above, the fade-out's end listener is what
        // advances the index.
        if (currentIndex >= 0 && currentIndex < contentList.size()) {
            fadeOut();
        }
        startCircle();
        // The pre-roll step has no fade to advance it, so a one-second delayed runnable moves the
        // index from -1 to 0 instead.
        if (currentIndex < 0) {
            final int generation = animationGeneration;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (generation != animationGeneration) {
                        return;
                    }
                    currentIndex += 1;
                    startAnimation();
                }
            }, 1000);
        }
    }

    /**
     * Overrides View.clearAnimation to also reset this sequence. The index returns to the pre-roll
     * value, so the next startAnimation begins from the start.
     */
    @Override
    public void clearAnimation() {
        currentIndex = -1;
        // Incremented before the text animator is cancelled because the Android animator calls
        // onAnimationEnd after a cancel. With the generation already changed, that end listener
        // returns instead of advancing the index.
        animationGeneration++;
        if (textAnimator != null) {
            textAnimator.cancel();
            textAnimator = null;
        }
        if (contentView != null) {
            contentView.clearAnimation();
        }
        if (circleView != null) {
            circleView.clearAnimation();
        }
    }

    /**
     * Fades the newly set line in over 100 ms, then re-enters startAnimation for that index, which
     * starts its fade-out.
     */
    private void fadeIn() {
        if (contentView == null) {
            return;
        }
        final int generation = animationGeneration;
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        textAnimator = animator;
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (generation != animationGeneration) {
                    return;
                }
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Fades the current line out over 900 ms. On completion it moves to the next index, swaps the
     * text while it is invisible and fades it in. Past the last line it stops and leaves the
     * ending to the GIF path that startCircle began.
     */
    private void fadeOut() {
        if (contentView == null || contentList == null) {
            return;
        }
        final int generation = animationGeneration;
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 1, 0);
        textAnimator = animator;
        animator.setDuration(900);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (generation != animationGeneration) {
                    return;
                }
                currentIndex += 1;
                // With two lines, for example, the index goes from 1 to 2 here and the chain ends.
                if (currentIndex < 0 || currentIndex >= contentList.size()) {
                    return;
                }
                if (contentView != null) {
                    contentView.setText(contentList.get(currentIndex));
                }
                fadeIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * The circle is drawn only when the index is at or past size - 1, which is also where the
     * finishing GIF is scheduled. Earlier steps start the circle without drawing it.
     */
    private void startCircle() {
        if (contentList == null || contentList.isEmpty() || circleView == null) {
            return;
        }
        if (currentIndex >= contentList.size() - 1) {
            circleView.setDrawCircle(true);
            showGif();
        } else {
            circleView.setDrawCircle(false);
        }
        circleView.start();
    }

    /**
     * 400 ms after the last line's step begins, the GIF replaces the text. Once loaded, the GIF
     * stays up for the delay getDuration returns, then the done image replaces it and the done
     * callback runs. Each nested callback re-checks the generation, so a clearAnimation at any
     * point stops the rest.
     */
    private void showGif() {
        final int generation = animationGeneration;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != animationGeneration) {
                    return;
                }
                if (contentView != null) {
                    contentView.setVisibility(GONE);
                }
                if (gifView != null) {
                    gifView.setVisibility(VISIBLE);
                    SimpleImageLoader.with(gifView).load(R.drawable.iv_parent_pretrerm).into(new ITarget<GifDrawable>() {
                        @Override
                        public void loadResult(GifDrawable result, int from) {
                            if (generation != animationGeneration) {
                                return;
                            }
                            showResult(result, from);
                        }

                        @Override
                        public void loadPlaceholder(Drawable placeholder, int from) {

                        }

                        @Override
                        public void loadError(Drawable error, int from) {

                        }

                        // A helper of this target, not an ITarget override. A null result leaves
                        // the GIF view visible but empty and skips the done image and callback.
                        public void showResult(final GifDrawable result, int from) {
                            if (result != null) {
                                gifView.setImageDrawable(result);
                                gifView.setVisibility(VISIBLE);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (generation != animationGeneration) {
                                            return;
                                        }
                                        gifView.setVisibility(GONE);
                                        doneView.setVisibility(VISIBLE);
                                        if (doneCallback != null) {
                                            doneCallback.onAnimationDoneCallback();
                                        }
                                    }
                                }, result.getDuration());
                            }
                        }
                    });
                }
            }
        }, 400);
    }

    /**
     * The list is stored as given and read on every step, so changing it during a run changes what
     * later steps show.
     */
    public void setContentList(List<String> list) {
        this.contentList = list;
    }

    public interface OnAnimationDoneCallback {
        void onAnimationDoneCallback();
    }

    /**
     * Invoked only at the end of the GIF path, so it does not fire for an empty list or for a run
     * cleared before that point.
     */
    public void setOnAnimationDoneCallback(OnAnimationDoneCallback callback) {
        this.doneCallback = callback;
    }
}
