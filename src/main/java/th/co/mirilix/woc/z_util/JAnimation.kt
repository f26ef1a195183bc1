/*
 * Factory of view animations tied to a context. Each call returns a new Animation, so callers can
 * start them independently. Translate offsets are in pixels, and none of these animations sets
 * fillAfter except the alpha inside animateRecyclerView. The expand and collapse animations resize
 * the view's layout height frame by frame instead of transforming its drawing.
 */
package th.co.mirilix.woc.z_util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.view.animation.Transformation

class JAnimation(internal var context: Context) {

    /**
     * The view fades in over 1000 ms while sliding up from 1000 px below over 500 ms. The last
     * alpha, 1 to 1 starting at 1000 ms, changes nothing visible but stretches the set to 1500 ms,
     * which delays any end listener.
     */
    fun animateSplash(): AnimationSet {
        val set = AnimationSet(context, null)
        var animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000
        set.addAnimation(animation)
        animation = TranslateAnimation(0f, 0f, 1000f, 0f)
        animation.interpolator = DecelerateInterpolator(4f)
        animation.duration = 500
        set.addAnimation(animation)
        animation = AlphaAnimation(1.0f, 1.0f)
        animation.startOffset = 1000
        animation.duration = 500
        set.addAnimation(animation)
        return set
    }

    /**
     * The view fades in while shrinking from 3x to normal size around its centre, overshooting
     * slightly. The trailing 1-to-1 alpha extends the set to 2000 ms.
     */
    fun animateSplash2(): AnimationSet {
        val set = AnimationSet(context, null)
        var animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000
        set.addAnimation(animation)
        animation = ScaleAnimation(
            3f,
            1f,
            3f,
            1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 1000
        animation.interpolator = OvershootInterpolator()
        set.addAnimation(animation)
        animation = AlphaAnimation(1.0f, 1.0f)
        animation.startOffset = 1000
        animation.duration = 1000
        set.addAnimation(animation)
        return set
    }

    /**
     * LayoutAnimationController starts each child 0.25 of the animation's duration after the
     * previous one. With 300 ms children, the rows start 75 ms apart.
     */
    fun animateRecyclerView(): LayoutAnimationController {
        val set = AnimationSet(true)
        var animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 300
        animation.fillAfter = true
        set.addAnimation(animation)
        animation = TranslateAnimation(0.0f, 0.0f, 500.0f, 0.0f)
        animation.interpolator = DecelerateInterpolator(4f)
        animation.duration = 300
        set.addAnimation(animation)
        return LayoutAnimationController(set, 0.25f)
    }

    /**
     * The view pops in from zero size around its centre. The overshoot briefly takes it past full
     * size before it settles.
     */
    fun animateBubbleIn(): ScaleAnimation {
        val animation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 400
        animation.interpolator = OvershootInterpolator()
        return animation
    }

    /**
     * A pulse from 120% back to normal size.
     */
    fun animateBubble(): ScaleAnimation {
        val animation = ScaleAnimation(
            1.2f,
            1f,
            1.2f,
            1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 400
        animation.interpolator = OvershootInterpolator()
        return animation
    }

    /**
     * The view shrinks from 120% to nothing. Because fillAfter is not set, the view draws at
     * normal size again after the animation unless the caller hides it.
     */
    fun animateBubbleOut(): ScaleAnimation {
        val animation = ScaleAnimation(
            1.2f,
            0f,
            1.2f,
            0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 400
        animation.interpolator = OvershootInterpolator()
        return animation
    }

    fun animationFragmentSlideUp(): TranslateAnimation {
        val animation = TranslateAnimation(0.0f, 0.0f, 600.0f, 0.0f)
        animation.interpolator = DecelerateInterpolator(4f)
        animation.duration = 1000
        return animation
    }

    fun animationBarSlideUp(): TranslateAnimation {
        val animation = TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f)
        animation.interpolator = DecelerateInterpolator(4f)
        animation.duration = 400
        return animation
    }

    /**
     * The bar ends 200 px lower but, without fillAfter, it is drawn back in place once finished.
     */
    fun animationBarSlideDown(): TranslateAnimation {
        val animation = TranslateAnimation(0.0f, 0.0f, 0.0f, 200.0f)
        animation.interpolator = DecelerateInterpolator(4f)
        animation.duration = 400
        return animation
    }

    /**
     * Measures the view at its parent's width with unconstrained height to learn its natural
     * height, then grows the layout height toward it. For example, a target of 400 at
     * interpolatedTime 0.5 gives 200. The parent must be a View that has already been laid out.
     */
    fun expand(v: View): Animation {
        v.measure(View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = v.measuredHeight

        // The height is shrunk before making the view visible, so it does not flash at full size
        // for a frame.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            // Tells the framework this animation changes the view's bounds.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        animation.duration = 350
        return animation
    }

    /**
     * Uses the last measured height, so the view must have been measured already. For example, 400
     * at interpolatedTime 0.25 gives 300.
     */
    fun collapse(v: View): Animation {
        val initialHeight = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // On the final frame the view is hidden instead of being set to height 0. The
                    // layout height keeps its last value until expand sets it again.
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        animation.duration = 350
        return animation
    }


}
