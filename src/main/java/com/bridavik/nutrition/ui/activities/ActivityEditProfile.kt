/*
 * Lets the user edit their name and mobile number, see their email, and replace the profile
 * picture. onCreate styles the fields, wires the listeners and fills the fields from
 * Utils.getUserInfo(). The Update button validates input and sends a JSON request, and picking an
 * image sends a compressed multipart upload. Both requests go through one ApiController built with
 * this activity as both arguments, and onSuccess closes the screen whichever request succeeded.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.github.florent37.viewanimator.ViewAnimator
import id.zelory.compressor.Compressor
import kotlinx.android.synthetic.main.activity_edit_profile.*
import java.io.File

class ActivityEditProfile : BaseActivity(), BSImagePicker.OnSingleImageSelectedListener,
    BSImagePicker.ImageLoaderDelegate,ResponseListener {

   lateinit var apiController: ApiController


    override fun getLayoutView(): View =
        LayoutInflater.from(this)
            .inflate(R.layout.activity_edit_profile, null)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        apiController = ApiController(this,this)


        etEditName.background =
            RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(30F), true, Color.parseColor("#F2F2F2"))
        etEditEmail.background =
            RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(30F), true, Color.parseColor("#F2F2F2"))
        etNumber.background =
            RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(30F), true, Color.parseColor("#F2F2F2"))
        btnUpdate.background = RoundView(resources.getColor(R.color.colorAccent), Utils.getRadius(100F))
        tvTitle.text = "Edit Profile"

        ivBack.setOnClickListener { onBackPressed() }
        btnUpdate.setOnClickListener {

            // Blank names and names under three characters are rejected, so "Al" fails and "Ali"
            // passes. Surrounding spaces count toward the length, so " a " also passes.
            if (etEditName.text.isNullOrBlank() || etEditName.text.toString().length < 3) {
                Utils.showToast(this, "Please enter valid name", AppConstant.ERROR)
                etEditName.requestFocus()
                return@setOnClickListener
            }
            // The number is optional, but if given it must have at least 10 characters
            if (!etNumber.text.isNullOrBlank() && etNumber.text.toString().length < 10) {
                Utils.showToast(this, "Please enter valid number", AppConstant.ERROR)
                etNumber.requestFocus()
                return@setOnClickListener
            }


            // The mobile value is sent exactly as typed, even when the field was left empty. The
            // id comes from the stored user info.
            val body = HashMap<String, String>()
            body["name"] = etEditName.text.toString()
            body["mobile"] = etNumber.text.toString()
            body["id"] = Utils.getUserInfo().id.toString()

            apiController.jsonCall(AppConstant.APIUPDATEPROFILE, body)

        }
        // When social_id is empty, setUserData disables this field, and a disabled view does not
        // deliver clicks. So this toast only appears for accounts with a social_id.
        etEditEmail.setOnClickListener {
            Utils.showToast(this, "You can't change email", AppConstant.ERROR)
        }


        // Both views pop in, scaling from 0 up past full size to 1.2 and settling at 1 over one
        // second.
        ViewAnimator.animate(cvEditProfile,ivBrowse)
            .scale(0F, 1.2F, 1F)
            .duration(1000)
            .start()

        cvEditProfile.setOnClickListener {
            pickImage()
        }

        setUserData()

    }

    private fun setUserData() {
        etEditName.setText(Utils.getUserInfo().name)
        etEditEmail.text = Utils.getUserInfo().email
        if (Utils.getUserInfo().social_id=="")
        {
            etEditEmail.isEnabled = false
        }
        etNumber.setText(Utils.getUserInfo().mobile)
        // Relative image paths are resolved against the image base URL
        if (!Utils.getUserInfo().image.startsWith("https://"))
            Utils.loadImage(this, AppConstant.IMAGEBASEURL + Utils.getUserInfo().image, cvEditProfile)
        else Utils.loadImage(this, Utils.getUserInfo().image, cvEditProfile)
    }

    private fun pickImage()
    {
        // The string is the FileProvider authority handed to the picker, which shows up to 24
        // images in a three-column grid.
        BSImagePicker.Builder("com.bridavik.nutrition.fileprovider")
            .setMaximumDisplayingImages(24)
            .setSpanCount(3)
            .build().show(supportFragmentManager, "picker")
    }

    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        // The preview is set before the upload, so the new picture shows even if the request later
        // fails.
        Glide.with(this@ActivityEditProfile).load(uri).into(cvEditProfile)

        val body = HashMap<String, String>()
        body["id"] = Utils.getUserInfo().id.toString()
        // uri must be non-null here. Its path is read as a local file, compressed into a new file,
        // and that compressed file is uploaded with the user id.
        val imageFile = Compressor(this).compressToFile(File(uri!!.path))
        apiController.multipartCall(AppConstant.APIUPDATEPROFILEPICTURE, body,imageFile)
    }

    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Glide.with(this@ActivityEditProfile).load(imageFile).into(ivImage!!)
    }

    /**
     * The tag is ignored, so a profile update and a picture upload are handled alike. Each stores
     * the raw response under USER, returns RESULT_OK to the caller and closes the screen.
     */
    override fun onSuccess(tag: String, response: String) {
        PrefManager.putString(AppConstant.USER, response)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * A failure keeps the screen open so the user can try again.
     */
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        apiController.unSubscribe()
    }

}
