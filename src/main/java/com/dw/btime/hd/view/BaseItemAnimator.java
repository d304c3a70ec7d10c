/*
 * Queues adds and removes as RecyclerView reports them, then starts them together in
 * runPendingAnimations, removals first. A holder counts as animating once a DefaultAddVpaListener
 * or DefaultRemoveVpaListener is constructed for it, which puts it in addAnimations or
 * removeAnimations. The listener's end callback takes the holder out again and dispatches its
 * finish. isRunning is true while any of the four lists is non-empty, and dispatchFinishedIfDone
 * reports the end once all are empty.
 */
package com.dw.btime.hd.view;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add and remove animations come from subclasses: preAnimateAddImpl sets the
 * start state of an added view, animateAddImpl and animateRemoveImpl run the animation with a
 * DefaultAddVpaListener or DefaultRemoveVpaListener, which end it. An add or remove the subclass
 * does not animate ends at once. Moves and changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    /**
     * Holders queued by animateRemove and animateAdd until runPendingAnimations starts them.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Holders whose animation is in flight. Only the listener constructors add to these lists.
     */
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();

    public BaseItemAnimator() {
        // RecyclerView then rebinds a changed item in its existing holder instead of asking
        // animateChange to animate an old and a new holder.
        setSupportsChangeAnimations(false);
    }

    /**
     * Resets the view of an added holder before its animation; subclasses set their start state
     * after calling this.
     */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        clear(holder.itemView);
    }

    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
        clear(holder.itemView);
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    private static void clear(View view) {
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotation(0);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending first finishes any earlier queued state of this holder, so the holder is not
        // queued twice.
        endAnimation(holder);
        preAnimateRemoveImpl(holder);
        pendingRemovals.add(holder);
        // True asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The move is reported finished at once, and false means it needs no pending run, so the
        // view jumps to its new position.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder != null) {
            dispatchChangeFinished(oldHolder, true);
        }
        // When old and new are the same holder, it is dispatched only once, as the old one.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Working on a copy and clearing the queue first means calls made from the subclass, such
        // as endAnimation, cannot change the list being looped over.
        List<RecyclerView.ViewHolder> removals = new ArrayList<>(pendingRemovals);
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : removals) {
            animateRemoveImpl(holder);
            // No DefaultRemoveVpaListener was made for this holder, so the subclass did not
            // animate it: reset the view and finish now.
            if (!removeAnimations.contains(holder)) {
                clear(holder.itemView);
                dispatchRemoveFinished(holder);
            }
        }
        List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingAdditions.clear();
        for (RecyclerView.ViewHolder holder : additions) {
            animateAddImpl(holder);
            if (!addAnimations.contains(holder)) {
                clear(holder.itemView);
                dispatchAddFinished(holder);
            }
        }
        // Covers the case where nothing was animated, so the finish is still reported.
        dispatchFinishedIfDone();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Stops any property animation on the view. Only holders still queued are reset and
        // dispatched here.
        ViewCompat.animate(item.itemView).cancel();
        if (pendingRemovals.remove(item)) {
            clear(item.itemView);
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            clear(item.itemView);
            dispatchAddFinished(item);
        }
        dispatchFinishedIfDone();
    }

    @Override
    public void endAnimations() {
        // Queued holders are finished through endAnimation; holders already animating only get
        // their property animations cancelled.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty()
                || !addAnimations.isEmpty() || !removeAnimations.isEmpty();
    }

    private void dispatchFinishedIfDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Ends the add animation of its holder; made before the animation starts, it marks the holder
     * as animating.
     */
    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
            // The contains check keeps a single entry per holder, even if a subclass builds two
            // listeners for it.
            if (!addAnimations.contains(holder)) {
                addAnimations.add(holder);
            }
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // The view is reset before dispatching, so the holder goes back for reuse with neutral
            // alpha, translation, scale and rotation.
            clear(view);
            addAnimations.remove(holder);
            dispatchAddFinished(holder);
            dispatchFinishedIfDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            // Resets the view, so a later animation of this holder starts from the neutral state.
            clear(view);
        }
    }

    /**
     * Ends the remove animation of its holder; made before the animation starts, it marks the
     * holder as animating.
     */
    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
            if (!removeAnimations.contains(holder)) {
                removeAnimations.add(holder);
            }
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            clear(view);
            removeAnimations.remove(holder);
            dispatchRemoveFinished(holder);
            dispatchFinishedIfDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }
}
