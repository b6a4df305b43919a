/*
 * Concrete snackbar with an icon, a title and a description, each given as a resource id, plus a
 * close button that calls hide. Its views are looked up in initViews, which runs during superclass
 * construction, so the setters can be used as soon as the constructor returns.
 */
package com.synetec.ui.snackbar

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.synetec.ui.R

@SuppressLint("ViewConstructor")
class SnackBarView(
    activity: Activity
) : SnackBarContainer(
        activity,
        attrs = null,
        defStyle = 0
) {
    override val contentView: Int
        get() = R.layout.snackbar

    /**
     * Holds the last id assigned. The default 0 is never pushed to the views, which show whatever
     * the layout defines until a value is set.
     */
    var icon: Int = 0
        set(value) {
            field = value
            iconImageView.setImageResource(value)
        }
        get() = field

    var title: Int = 0
        set(value) {
            field = value
            titleTextView.setText(value)
        }
        get() = field

    var description: Int = 0
        set(value) {
            field = value
            descriptionTextView.setText(value)
        }
        get() = field

    private lateinit var titleTextView: TextView

    private lateinit var descriptionTextView: TextView

    private lateinit var iconImageView: ImageView

    override fun initViews() {
        titleTextView = findViewById(R.id.snack_bar_title_text_view)
        descriptionTextView = findViewById(R.id.snack_bar_description_view)
        iconImageView = findViewById(R.id.snack_bar_icon_image_view)

        val closingButton: ImageButton = findViewById(R.id.snack_bar_closing_button)
        closingButton.setOnClickListener {
            close()
        }
    }

    private fun close() {
        hide()
    }
}
