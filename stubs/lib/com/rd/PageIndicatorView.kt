// Stand-in for com.rd.PageIndicatorView (PageIndicatorView, not served): one dot per page of the
// pager's adapter, the current page's dot in the selected colour, following page changes.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Draws one 3 dp dot per adapter page, the current one white and the others translucent white.
 * Radius and colours are fixed and no custom XML attributes are read, unlike the library view,
 * which takes them from its own attributes.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val radius = 3 * resources.displayMetrics.density
    private val gap = 2 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = invalidate()
    }
    private val adapterListener = object : ViewPager.OnAdapterChangeListener {
        override fun onAdapterChanged(pager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) =
            requestLayout()
    }

    // The pager's adapter may be set or replaced later; it is read when drawing.
    fun setViewPager(pager: ViewPager?) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager?.removeOnAdapterChangeListener(adapterListener)
        viewPager = pager
        pager?.addOnPageChangeListener(pageListener)
        pager?.addOnAdapterChangeListener(adapterListener)
        requestLayout()
    }

    private val count: Int get() = viewPager?.adapter?.count ?: 0
    private val dotsWidth: Float get() = count * 2 * radius + maxOf(count - 1, 0) * gap

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = dotsWidth.toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var x = (width - dotsWidth) / 2 + radius
        val y = height / 2f
        for (page in 0 until count) {
            paint.color = if (page == viewPager?.currentItem) SELECTED else UNSELECTED
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + gap
        }
    }

    companion object {
        private const val SELECTED = Color.WHITE
        private const val UNSELECTED = 0x66FFFFFF
    }
}
