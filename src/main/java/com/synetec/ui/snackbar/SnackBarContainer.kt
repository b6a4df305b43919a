/*
 * Base for a bottom bar whose layout comes from a subclass: construction inflates the shared
 * container, inflates contentView into its frame and then calls initViews. show attaches the view
 * to the activity content if needed and plays the enter animation; hide plays the exit animation
 * and, once that ends, posts a delayed detach. The shown flag is flipped at the start of each
 * call, so repeated calls are no-ops and a later show cancels a pending detach.
 */
package com.synetec.ui.snackbar

import android.app.Activity
import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.synetec.ui.R

/**
 * Milliseconds between the end of the exit animation and detaching the view.
 */
private const val TRANSLATION_ANIMATION_DURATION = 500L

abstract class SnackBarContainer(
    val activity: Activity,
    attrs: AttributeSet?,
    defStyle: Int
) : ConstraintLayout(
    activity,
    attrs,
    defStyle
) {
    /**
     * Read from the superclass init before subclass properties are initialised, so an override
     * must not depend on subclass state; the same holds for initViews.
     */
    @get:LayoutRes
    abstract val contentView: Int

    private var shown = false
    private lateinit var containerFrameLayout: FrameLayout

    init {
        initContainer()
    }

    private fun initContainer() {
        inflate(context, R.layout.snackbar_container, this)
        containerFrameLayout = findViewById(R.id.snack_bar_content_view_frame_layout)
        inflateContent()
    }

    private fun inflateContent() {
        inflate(context, contentView, containerFrameLayout)
        requestLayout()
        initViews()
    }

    fun show() {
        if (shown) {
            return
        }
        shown = true

        val params =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM

        val animation = AnimationUtils.loadAnimation(context, R.anim.snack_bar_container_in)
        // Keeps the final transform after the animation ends, so the bar stays in place after
        // entering, or out of sight after leaving, until it is detached.
        animation.isFillEnabled = true
        animation.fillAfter = true

        // Attached full width at the bottom of the activity content, on top of existing views. A
        // view shown again while it is hiding is still attached and stays where it is.
        if (parent == null) {
            activity.addContentView(this, params)
        }
        startAnimation(animation)
    }

    fun hide() {
        if (!shown) {
            return
        }
        shown = false

        val animation = AnimationUtils.loadAnimation(context, R.anim.snack_bar_container_out)
        animation.isFillEnabled = true
        animation.fillAfter = true
        // Only the exit animation gets a listener, so the enter animation never triggers removal.
        animation.setAnimationListener(HideAnimationListener())
        startAnimation(animation)
    }

    abstract fun initViews()

    inner class HideAnimationListener : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            this@SnackBarContainer.postDelayed(RemoveViewRunnable(), TRANSLATION_ANIMATION_DURATION)
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // no-op
        }

        override fun onAnimationStart(animation: Animation?) {
            // no-op
        }

        private inner class RemoveViewRunnable : Runnable {
            override fun run() {
                // Null when the view has already been detached, in which case nothing is removed. A
                // view shown again since its exit animation began stays.
                if (shown) return
                val parent = this@SnackBarContainer.parent as ViewGroup?
                parent?.removeView(this@SnackBarContainer)
            }
        }
    }
}
