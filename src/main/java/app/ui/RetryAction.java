/*
 * Each constructor fixes the mode: the EditText one gives 0, the list one 1, and the SearchBar one
 * 2, which is handled by the default branch. Mode 0 re-posts itself every 70 ms for 10 runs in
 * all, requesting focus whenever the view is shown but not focused.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.leanback.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * mode 0 反复请求输入框焦点，mode 1 通知初始化回调，mode 2 播放搜索栏音效。
 */
public final class RetryAction implements Runnable {

    public final Object target;
    public int index;
    public final int mode;

    public RetryAction(EditText et) {
        mode = 0;
        target = et;
        index = 0;
    }

    public RetryAction(SearchBar bar, int soundId) {
        mode = 2;
        target = bar;
        index = soundId;
    }

    public RetryAction(List cbs, int n, Throwable t) {
        mode = 1;
        java.util.Objects.requireNonNull(cbs, "initCallbacks cannot be null");
        // Copying the callbacks means later changes to the caller's list do not affect this run.
        target = new ArrayList<Object>(cbs);
        index = n;
    }

    @Override public void run() {
        switch (mode) {
        default:
            SearchBar bar = (SearchBar) target;
            // index is the key into mSoundMap, and the sound found there is played once at full
            // volume and normal rate.
            bar.mSoundPool.play(bar.mSoundMap.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
            return;
        case 1: {
            ArrayList<Object> cbs = (ArrayList<Object>) target;
            int size = cbs.size();
            // The a() call on each callback is made only when n is 1.
            if (index == 1) {
                for (int i = 0; i < size; i++) {
                    ((androidx.emoji2.text.g_2) cbs.get(i)).a();
                }
            } else {
                for (int i = 0; i < size; i++) {
                    ((androidx.emoji2.text.g_2) cbs.get(i)).getClass();
                }
            }
            return;
        }
        case 0:
            final View v = (View) target;
            if (v.isShown() && !v.isFocused()) v.requestFocus();
            if (index++ < 9) v.postDelayed(this, 70);
            return;
        }
    }
}
