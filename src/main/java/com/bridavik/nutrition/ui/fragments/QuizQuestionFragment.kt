/*
 * Builds one quiz question page. onCreateView inflates the question layout, and onViewCreated
 * finds the four answer EditTexts and the Next button in that view and replaces their backgrounds
 * with RoundView drawables. The fields get a white rounded rectangle with a thin outline, and the
 * button gets a filled rounded shape in the app's primary colour. No click handlers, text watchers
 * or saved state are set up here, so the page only carries its look.
 */
package com.bridavik.nutrition.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils

class QuizQuestionFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        return inflater.inflate(R.layout.fragment_fragment_vwpager_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getView() is non-null here because onCreateView always returns the inflated layout, the
        // same view passed in.
        var editText1 = getView()!!.findViewById<EditText>(R.id.etOne)
        // Each of the four answer fields gets its own RoundView with a white fill, radius
        // Utils.getRadius(40f) and colour #E0E0E0, so no two fields share a drawable.
        editText1.background = RoundView(
            Color.parseColor("#FFFFFF"),
            Utils.getRadius(40f),
                true,
            Color.parseColor("#E0E0E0")
        )

        var editText2 = getView()!!.findViewById<EditText>(R.id.etTwo)
        editText2.background = RoundView(
            Color.parseColor("#FFFFFF"),
            Utils.getRadius(40f),
                true,
            Color.parseColor("#E0E0E0")
        )

        var editText3 = getView()!!.findViewById<EditText>(R.id.etThree)
        editText3.background = RoundView(
            Color.parseColor("#FFFFFF"),
            Utils.getRadius(40f),
                true,
            Color.parseColor("#E0E0E0")
        )

        var editText4 = getView()!!.findViewById<EditText>(R.id.etFour)
        editText4.background = RoundView(
            Color.parseColor("#FFFFFF"),
            Utils.getRadius(40f),
                true,
            Color.parseColor("#E0E0E0")
        )

        // RoundView gets only two arguments here, so its stroke is off and the button has a fill
        // but no border, unlike the four fields.
        var next = getView()!!.findViewById<Button>(R.id.btnNext)
        // The button uses the colorPrimary resource and a larger 100f radius than the fields.
        next.background = RoundView(
            resources.getColor(R.color.colorPrimary),
            Utils.getRadius(100f)
        )
    }

}
