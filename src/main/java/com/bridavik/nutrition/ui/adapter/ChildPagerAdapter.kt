/*
 * Builds one ViewPager page per HomeBean.ChildDataBean record from the same layout_child_info
 * card. instantiateItem fills a card, adds it to the container and returns the view itself as the
 * page key. isViewFromObject matches that key, and destroyItem removes the view again. A tap on a
 * page passes the record's id to DairyFragment.gotoDetails.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.HomeBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.fragments.DairyFragment
import com.bridavik.nutrition.utils.CircleImageView
import com.bridavik.nutrition.utils.Utils

class ChildPagerAdapter(
    private val data: List<HomeBean.ChildDataBean>,
    private val context: Activity,
    private val dairyFragment: DairyFragment
) : PagerAdapter() {


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View);
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated unattached and added to the container only after every field is
        // filled.
        val view = inflater.inflate(R.layout.layout_child_info, container, false)
        // From here, data names the single record at position and shadows the list property.
        val data = data[position]
        val tvName = view.findViewById<TextView>(R.id.tvName)
        tvName.text = data.name


        val tvGender = view.findViewById<TextView>(R.id.tvGender)

        tvGender.text = data.gender


        if (data.gender == "male") {
            view.findViewById<ImageView>(R.id.ivGender).setImageResource(R.drawable.ic_male_white)
            view.findViewById<TextView>(R.id.tvGender).text = "Boy"
        } else {
            view.findViewById<ImageView>(R.id.ivGender).setImageResource(R.drawable.ic_female_white)
            view.findViewById<TextView>(R.id.tvGender).text = "Girl"

        }

        // Values appear as given, unlike in ChildAdapter: weight 0 with unit kg shows "Weight : 0
        // (kg)", and growth is not capped at 100%.
        view.findViewById<TextView>(R.id.tvWeight).text =
            "Weight : ${data.weight} (${data.weight_unit})"
        view.findViewById<TextView>(R.id.tvHeight).text =
            "Height : ${data.height} (${data.height_unit})"
        view.findViewById<TextView>(R.id.tvGrowthPercentage).text = "${data.growth}%"
        view.findViewById<CircularProgressIndicator>(R.id.childCircularProgress)
            .setProgress(data.growth.toDouble(), 100.0)

        Utils.loadImage(
            context,
            AppConstant.IMAGEBASEURL + data.image,
            view.findViewById<CircleImageView>(R.id.ivImageProfile)
        )


        view.setOnClickListener {
            dairyFragment.gotoDetails(data.id)
        }
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key is the inflated root, so this cast requires the layout's root to be a
        // ConstraintLayout; otherwise it throws ClassCastException.
        return view == obj as ConstraintLayout
    }

    /**
     * No adapter state is saved, and restoreState ignores its input, so pages are rebuilt from the
     * list.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}


}
