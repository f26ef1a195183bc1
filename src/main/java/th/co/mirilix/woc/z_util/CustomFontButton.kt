package th.co.mirilix.woc.z_util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

// Made by the layouts that name it; draws its text in the psl.ttf font from the assets.
class CustomFontButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init { typeface = Typeface.createFromAsset(context.assets, "psl.ttf") }
}
