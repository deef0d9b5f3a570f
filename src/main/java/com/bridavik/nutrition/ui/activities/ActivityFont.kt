/*
 * Lets the user choose the app's text font from a fixed list of eight names and saves the choice
 * under the "textfont" preference. onCreate first stores Montserrat if nothing is saved yet. It
 * then fills a RecyclerView through FontAdapter and handles taps with RecyclerTouchListener. A tap
 * saves the font and closes the screen. The last step of onCreate resizes the text of a few views
 * through Utils.getSize.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bridavik.nutrition.R
import com.bridavik.nutrition.ui.adapter.FontAdapter
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.Utils
import kotlinx.android.synthetic.main.activity_font.*

class ActivityFont : BaseActivity() {
    override fun getLayoutView(): View =
        LayoutInflater.from(this)
            .inflate(R.layout.activity_font, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        tvTitle.text = "Fonts"

        // Opening this screen stores Montserrat as the font when none was chosen yet.
        if (PrefManager.getString("textfont").isEmpty()) PrefManager.putString("textfont","Montserrat" )
        val views = listOf(tvTitle, tvNameProfile, etEmail, tvAddFood,tvScanCode)
        ivBack.setOnClickListener {
            finish()
        }

        // The same array is handed to FontAdapter and indexed by tap position, so one list drives
        // both what is displayed and the value that is saved.
        var fonts = arrayOf("Segoe UI", "Montserrat", "Playfair Display","Nunito Sans","Proxima Nova",
            "Butler","Consolas","Helvetica")
        rvFontList?.layoutManager = LinearLayoutManager(this)
        var fontAdapter = FontAdapter(this,fonts)
        rvFontList?.adapter = fontAdapter

        rvFontList.addOnItemTouchListener(
            RecyclerTouchListener(
                this,
                rvFontList,
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View?, position: Int) {
                        // Each branch saves the same string it compares, so the chain amounts to
                        // saving fonts[position]; for example, position 2 saves "Playfair
                        // Display". A name added to the array without a matching branch would be
                        // displayed but never saved.
                        if(fonts[position]=="Segoe UI")
                        {
                            PrefManager.putString("textfont", "Segoe UI")
                        }
                        else
                        if(fonts[position]=="Montserrat")
                        {
                            PrefManager.putString("textfont", "Montserrat")
                        }
                        else
                        if(fonts[position]=="Playfair Display")
                        {
                            PrefManager.putString("textfont", "Playfair Display")
                        }
                        else
                        if(fonts[position]=="Nunito Sans")
                        {
                            PrefManager.putString("textfont", "Nunito Sans")
                        }
                        else
                        if(fonts[position]=="Proxima Nova")
                        {
                            PrefManager.putString("textfont", "Proxima Nova")
                        }
                        else
                        if(fonts[position]=="Butler")
                        {
                            PrefManager.putString("textfont", "Butler")
                        }
                        else
                        if(fonts[position]=="Consolas")
                        {
                            PrefManager.putString("textfont", "Consolas")
                        }
                        else
                        if(fonts[position]=="Helvetica")
                        {
                            PrefManager.putString("textfont", "Helvetica")
                        }

                        // finish() only schedules closing, so the line after it still runs on the
                        // finishing activity.
                        fontAdapter.notifyDataSetChanged()
                        finish()
                        tvSuccessfully.visibility = View.VISIBLE
                    }
                })
        )

        // This runs once at startup and replaces each listed view's textSize with the value
        // Utils.getSize returns for it.
        for (view in views) {
            view.textSize = Utils.getSize(view,this)

        }
    }
}
