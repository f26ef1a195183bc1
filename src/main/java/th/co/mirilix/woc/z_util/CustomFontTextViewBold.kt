package th.co.mirilix.woc.z_util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

// Made by the layouts that name it; draws its text in the imc_bold.otf font from the assets.
class CustomFontTextViewBold(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init { typeface = Typeface.createFromAsset(context.assets, "imc_bold.otf") }
}
