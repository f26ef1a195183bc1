/*
 * Shows one image full-screen. It reads an image reference from the "image" intent extra, sizes
 * the view to the display, and has Glide load it into imgScale without disk caching, centred to
 * fit, with a cross-fade and the thumb_formula icon as placeholder and error image.
 */
package th.co.mirilix.woc.image

import android.graphics.Point
import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_image.*

import th.co.mirilix.woc.R

class Activity_Image : AppCompatActivity() {
    val activity: Activity_Image = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        val img = intent.getStringExtra("image")

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Replaces the view's layout params with the raw display size in pixels, for example 1080
        // by 1920, so the image area covers the whole screen whatever the layout file sets.
        imgScale.layoutParams = FrameLayout.LayoutParams(
            size.x,
            size.y
        )


        // The same thumb_formula image shows while loading and on failure. Because of
        // DiskCacheStrategy.NONE, each opening of this screen fetches the image again instead of
        // reading Glide's disk cache.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .fitCenter()
            .error(R.mipmap.thumb_formula)
            .placeholder(R.mipmap.thumb_formula)
        Glide.with(activity)
            .load(img)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imgScale)
    }
}
