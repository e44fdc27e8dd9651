// Stands in for com.allattentionhere:fabulousfilter, which no registry here serves: a bottom sheet
// showing the main content view, sliding it in and out, and handing closeFilter's result to the callbacks.
package com.allattentionhere.fabulousfilter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AAH_FabulousFragment extends BottomSheetDialogFragment {
    public interface Callbacks {
        void onResult(Object result);
    }

    public interface AnimationListener {
        void onOpenAnimationStart();

        void onOpenAnimationEnd();

        void onCloseAnimationStart();

        void onCloseAnimationEnd();
    }

    private int animationDuration;
    private int peekHeight;
    private Callbacks callbacks;
    private AnimationListener animationListener;
    private View mainContentView;

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setPeekHeight(int height) {
        peekHeight = height;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    public void setMainContentView(View view) {
        mainContentView = view;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setContentView(mainContentView);
        ((BottomSheetDialog) dialog).getBehavior().setPeekHeight(peekHeight);
        dialog.setOnShowListener(d -> {
            animationListener.onOpenAnimationStart();
            mainContentView.setTranslationY(peekHeight);
            mainContentView.animate().translationY(0).setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationListener.onOpenAnimationEnd();
                        }
                    });
        });
    }

    public void closeFilter(Object result) {
        animationListener.onCloseAnimationStart();
        mainContentView.animate().translationY(mainContentView.getHeight()).setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationListener.onCloseAnimationEnd();
                        callbacks.onResult(result);
                        dismiss();
                    }
                });
    }
}
