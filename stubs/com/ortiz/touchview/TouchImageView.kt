// Stand-in for the TouchImageView library (com.github.MikeOrtiz:TouchImageView), which no registry
// here serves. The app only uses ImageView members, so this is a plain image view.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs)
