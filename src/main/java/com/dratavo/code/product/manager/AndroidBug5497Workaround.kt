/*
 * Resizes the activity's content child from a global layout listener that onResume registers and
 * onPause or onDestroy removes. isListening makes both calls idempotent, so repeated lifecycle
 * calls never add the listener twice or remove it when it is absent. The child and its layout
 * params are captured once, at construction, so the content view must already be set by then.
 */
package com.dratavo.code.product.manager

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Keeps the content above the soft keyboard where adjustResize has no effect (full-screen
 * windows): on each layout pass the content child is given the height of the visible area.
 */
class AndroidBug5497Workaround(activity: Activity) {
    private val childOfContent: View =
        (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
    private val frameLayoutParams = childOfContent.layoutParams
    /**
     * Starts at 0, so the first positive measurement always applies a height.
     */
    private var usableHeightPrevious = 0
    private var isListening = false
    private val listener = ViewTreeObserver.OnGlobalLayoutListener { possiblyResizeChildOfContent() }

    fun onResume() {
        if (!isListening) {
            childOfContent.viewTreeObserver.addOnGlobalLayoutListener(listener)
            isListening = true
        }
    }

    fun onPause() {
        if (isListening) {
            childOfContent.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            isListening = false
        }
    }

    fun onDestroy() {
        onPause()
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // requestLayout triggers another layout pass and so another call here; because the height
        // is unchanged on that pass, the loop stops. A zero height is ignored.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            val usableHeightSansKeyboard = childOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // The keyboard counts as shown when it hides more than a quarter of the root. Example:
            // root 2000 and visible 1200 give a difference of 800, which is over 500, so the
            // height becomes 1200. Visible 1900 gives 100, so the height goes back to
            // MATCH_PARENT.
            frameLayoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                usableHeightSansKeyboard - heightDifference
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val rect = Rect()
        childOfContent.getWindowVisibleDisplayFrame(rect)
        // This is the height of the window's visible frame, which shrinks while the keyboard
        // covers part of the window.
        return rect.bottom - rect.top
    }
}
