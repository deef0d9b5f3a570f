/*
 * Shows a form for a child's profile (name, birth year and month, gender, height and weight with
 * units, and a picture) and sends it to the server as a multipart request, either to create a
 * child or to update one. The intent extra "type" picks the mode: "edit" relabels the screen and
 * pre-fills it from the serializable "data" extra, while "add" also requires a picture.
 * Bottom-sheet pickers write their choice straight into text views, and the submit handler reads
 * those views back. The picture comes from an avatar dialog or a BSImagePicker gallery pick;
 * `path` and the avatars' `isSelected` flags record which one was chosen. ApiController results
 * come back through the ResponseListener callbacks, which finish the activity with a result.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.AddChildBean
import com.bridavik.nutrition.models.AvatarsBean
import com.bridavik.nutrition.models.ChildDetailsNewBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterImageDailog
import com.bridavik.nutrition.ui.adapter.BasicAdapterPickerItem
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import id.zelory.compressor.Compressor

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_child.*

class AddChildActivity : BaseActivity(), BSImagePicker.OnSingleImageSelectedListener,
    BSImagePicker.ImageLoaderDelegate, ResponseListener {

    // Alias for the activity, passed as the Context in listeners and helper calls.
    private val activity = this
    // The avatar/upload dialog, assigned in dialog(); onSingleImageSelected dismisses it, which
    // works because the gallery picker can only be opened from this dialog.
    lateinit var picker: Dialog
    // File path of the chosen gallery image; empty when no gallery image is chosen or when an
    // avatar was confirmed later. A non-blank value makes submit send a compressed file instead of
    // bitmap bytes.
    var path = ""
    // Empty until a gender is tapped or loaded in edit mode; submit refuses to continue while it
    // is blank.
    var gender = ""
    // Avatars shown in the dialog. The list stays empty until dialog() first runs, so
    // checkImageSelected returns false before then.
    var avatarBean: MutableList<AvatarsBean> = mutableListOf()
    lateinit var apiController: ApiController
    // Initialized only by setupData in edit mode; the update branch reads its id.
    lateinit var childDetailsBean: ChildDetailsNewBean.ResultBean

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before any views are created.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        Utils.changeColor(activity, "#FFFFFF", true)
        // This activity is the ResponseListener, so every request result comes back to onSuccess,
        // onFailure, onError or onNoConnection.
        apiController = ApiController(activity, this)
        // Every input box and picker row gets the same rounded grey outline, built with radius 30.
        etName.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))
        rltMain.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))
        rltSecond.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))
        etHeight.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))
        rltCm.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))
        etWeight.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))
        rltKg.background =
            RoundView(0, Utils.getRadius(30f), true, Color.parseColor("#BBBBBB"))

        // In edit mode only the labels change here; the fields are filled by setupData at the end
        // of onCreate.
        if (intent.getStringExtra("type") == "edit") {
            tvTitle.text = "Edit"
            btnAddChildInfo.text = "Update"
        }

        llImage.setOnClickListener {
            dialog()
        }


        ivBack.setOnClickListener {
            onBackPressed()
        }


        tvAskQuestion.setOnClickListener {
            Utils.routeToActivity(
                Intent(
                    activity.applicationContext,
                    ActivityChildQuestion::class.java
                ), activity
            )
        }

        rltMale.setOnClickListener {
            gender = "male"
            makeSelected(0)
        }
        rltFemale.setOnClickListener {
            gender = "female"
            makeSelected(1)
        }




        // Each picker row writes the tapped item into its own TextView, for example "LBS" into
        // tvKg, and submit reads it back from there.
        rltCm.setOnClickListener {
            pickerDialog("Height Unit", getHeight(), tvCm)

        }

        rltKg.setOnClickListener {
            pickerDialog("Weight Unit", getWeight(), tvKg)
        }

        rltSecond.setOnClickListener {
            pickerDialog("Select Month", getMonths(), tvMonth)
        }

        rltMain.setOnClickListener {
            pickerDialog("Select Year", getYear(), tvBirth)
        }

        btnAddChildInfo.setOnClickListener {


            // A blank name falls back to the name of a random built-in avatar, for example
            // "Mango".
            val name: String = if (etName.text.toString().isBlank())
                prepareBean().random().name
            else
                etName.text.toString()


            val birthYear: String = tvBirth.text.toString()
            val birthMonth: String = tvMonth.text.toString()
            val height: String = etHeight.text.toString()
            val height_unit: String = tvCm.text.toString()
            val weight: String = etWeight.text.toString()
            val weight_unit: String = tvKg.text.toString()

            // The checks run in order (year, month, gender, then a picture in add mode only); the
            // first failure shows a toast and nothing is sent.
            if (birthYear.isBlank()) {
                Utils.showToast(this, "Please choose child birth year", AppConstant.ERROR)
            } else if (birthMonth.isBlank()) {
                Utils.showToast(this, "Please choose child birth month", AppConstant.ERROR)
            } else if (gender.isBlank()) {
                Utils.showToast(this, "Please choose child gender", AppConstant.ERROR)
            } else if ((intent.getStringExtra("type") == "add") && !checkImageSelected()) {
                Utils.showToast(this, "Please choose child image or avatar", AppConstant.ERROR)
            } else {
                // Whatever ivProfile shows (avatar, gallery image or loaded server image) is
                // encoded as lossless PNG bytes. The cast needs the drawable to be a
                // BitmapDrawable.
                val bos = ByteArrayOutputStream()
                (ivProfile.drawable as BitmapDrawable)
                    .bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                val byteArray = bos.toByteArray()

                val map: HashMap<String, String> = HashMap()
                map["user_id"] = Utils.getUserInfo().id
                map["name"] = name
                map["birthYear"] = birthYear
                map["birthMonth"] = birthMonth
                map["gender"] = gender
                // A blank height is sent as "0" with an empty unit; otherwise the unit is whatever
                // tvCm currently shows, whether picked or pre-filled.
                if (!height.isBlank()) {
                    map["height"] = height
                    map["height_unit"] = height_unit
                } else {
                    map["height"] = "0"
                    map["height_unit"] = ""
                }

                // Weight follows the same rule: a blank weight is sent as "0" with an empty
                // weight_unit.
                if (!weight.isBlank()) {
                    map["weight"] = weight
                    map["weight_unit"] = weight_unit
                } else {
                    map["weight"] = "0"
                    map["weight_unit"] = ""
                }
                // Sent as "custom" in every case, including when an avatar was chosen.
                map["image_type"] = "custom"

                // In add mode a blank path means an avatar was used, so the PNG bytes are
                // uploaded; otherwise the gallery file is compressed and the resulting file is
                // uploaded.
                if (intent.getStringExtra("type") == "add") {
                    if (path.isBlank())
                        apiController.multipartCall(
                            AppConstant.APICREATECHILD,
                            map, byteArray
                        )
                    else {
                        val file = File(path)
                        val compressedImageFile =
                            Compressor(this).compressToFile(file)
                        apiController.multipartCall(
                            AppConstant.APICREATECHILD,
                            map, compressedImageFile
                        )
                    }
                } else {
                    // Updates identify the child by the id from the "data" extra.
                    map["id"] = childDetailsBean.id.toString()

                    // With no avatar confirmed or gallery image picked during this visit, the
                    // update goes without any picture part and is_image_update is "0".
                    if (!checkImageSelected()) {
                        map["is_image_update"] = "0"
                        apiController.multipartCall(
                            AppConstant.APIEDITCHILD,
                            map
                        )
                    } else {
                        map["is_image_update"] = "1"
                        if (path.isBlank())
                            apiController.multipartCall(
                                AppConstant.APIEDITCHILD,
                                map, byteArray
                            )
                        else {
                            val compressedImageFile =
                                Compressor(this).compressToFile(File(path))
                            apiController.multipartCall(
                                AppConstant.APIEDITCHILD,
                                map, compressedImageFile
                            )
                        }
                    }
                }
            }
        }


        // Runs after all listeners are attached, so makeSelected inside setupData only changes the
        // display of the gender buttons.
        if (intent.getStringExtra("type") == "edit") {
            setupData()
        }

    }

    private fun setupData() {
        // The "data" extra has to be a ChildDetailsNewBean.ResultBean; any other type makes this
        // cast throw.
        childDetailsBean = intent.getSerializableExtra("data") as ChildDetailsNewBean.ResultBean
        etName.setText(childDetailsBean.name)
        tvBirth.text = childDetailsBean.birthYear.toString()
        tvMonth.text = childDetailsBean.birthMonth.toString()
        etHeight.setText(childDetailsBean.height.toString())
        tvCm.text = childDetailsBean.height_unit.toString()
        etWeight.setText(childDetailsBean.weight.toString())
        tvKg.text = childDetailsBean.weight_unit.toString()
        // The stored image is a relative path joined to IMAGEBASEURL.
        Utils.loadImage(
            activity,
            AppConstant.IMAGEBASEURL + childDetailsBean.image,
            ivProfile
        )
        // Any gender value other than "male", including an empty one, selects female.
        if (childDetailsBean.gender == "male") {
            gender = "male"
            makeSelected(0)
        } else {
            makeSelected(1)
            gender = "female"
        }
    }


    // 0 highlights male and 1 highlights female by swapping backgrounds, icons and text colours;
    // any other value leaves the buttons unchanged.
    private fun makeSelected(type: Int) {
        if (type == 0) {
            rltMale.setBackgroundResource(R.drawable.gender_btn_selected)
            rltFemale.setBackgroundResource(R.drawable.gender_btn_normal)
            tvFemale.setTextColor(Color.BLACK)
            ivFemale.setImageResource(R.drawable.ic_female)
            ivMale.setImageResource(R.drawable.ic_male_white)
            tvMale.setTextColor(Color.WHITE)
        } else if (type == 1) {
            rltMale.setBackgroundResource(R.drawable.gender_btn_normal)
            rltFemale.setBackgroundResource(R.drawable.gender_btn_selected)
            ivFemale.setImageResource(R.drawable.ic_female_white)
            ivMale.setImageResource(R.drawable.ic_male)
            tvFemale.setTextColor(Color.WHITE)
            tvMale.setTextColor(Color.BLACK)
        }
    }

    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_add_child, null)

    // Builds a new dialog on every call. The avatar list is rebuilt too, so selections made in an
    // earlier opening are lost.
    private fun dialog() {

        picker = Dialog(this, R.style.DialogFragmentTheme)
        picker.setContentView(R.layout.image_dialog)
        picker.setCancelable(true)

        picker.findViewById<ImageView>(R.id.ivCross).setOnClickListener {
            picker.dismiss()
        }

        picker.findViewById<RecyclerView>(R.id.rvImages)
            .setLayoutManager(GridLayoutManager(this, 3))

        if (avatarBean.size > 0)
            avatarBean.clear()
        avatarBean.addAll(prepareBean())
        picker.findViewById<RecyclerView>(R.id.rvImages).adapter =
            AdapterImageDailog(
                this,
                avatarBean
            )

        // Confirm takes the first avatar flagged as selected, in list order, shows it in ivProfile
        // and clears path so submit uses bitmap bytes. If none is flagged, only the dismiss
        // happens.
        picker.findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            picker.dismiss()
            for (bean in avatarBean) {
                if (bean.isSelected) {
                    path = ""
                    Glide.with(this)
                        .load(resources.getDrawable(bean.icon))
                        .into(ivProfile)
                    break
                }
            }
        }

        // Opens the gallery picker; its result arrives in onSingleImageSelected.
        picker.findViewById<RelativeLayout>(R.id.rltUploadBtn).setOnClickListener {
            pickImage()
        }
        picker.findViewById<LinearLayout>(R.id.roots).background =
            RoundView(Color.WHITE, Utils.getRadius(40f))

        picker.show()
        // Animations are set after show(); the `!!` assumes the dialog has a window at that point.
        picker.window!!.setWindowAnimations(R.style.DialogAnimation)
    }


    // Returns a new list of nine avatars, all unselected. The dialog uses it, and so does the
    // random fallback name on submit.
    private fun prepareBean(): MutableList<AvatarsBean> {
        val avatarBean: MutableList<AvatarsBean> = mutableListOf()
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_one,
                isSelected = false,
                name = "Apple"
            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_two,
                isSelected = false,
                name = "Cheery"

            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_three,
                isSelected = false,
                name = "Pineapple"
            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_four,
                isSelected = false,
                name = "Mango"
            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_five,
                isSelected = false,
                name = "Pears"

            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_six,
                isSelected = false,
                name = "Peach"
            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_seven,
                isSelected = false,
                name = "Strawberry"
            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_eight,
                isSelected = false,
                name = "Watermelon"
            )
        )
        avatarBean.add(
            AvatarsBean(
                icon = R.drawable.avatar_nine,
                isSelected = false,
                name = "Banana"
            )
        )
        return avatarBean
    }


    // Shows a bottom-sheet list of items. A tap dismisses the sheet and copies items[position]
    // into textView.
    private fun pickerDialog(title: String, items: List<String>, textView: TextView) {
        val view = layoutInflater.inflate(R.layout.dialog_list_picker, null)
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(view)
        dialog.findViewById<TextView>(R.id.tvTitle)!!.text = title
        dialog.findViewById<RecyclerView>(R.id.rvItems)!!
            .setLayoutManager(
                LinearLayoutManager(
                    this
                )
            )
        dialog.findViewById<RecyclerView>(R.id.rvItems)!!.adapter =
            BasicAdapterPickerItem(this, items)

        // The same RecyclerView is looked up each time by id; the touch listener maps a tapped row
        // to its index in items.
        dialog.findViewById<RecyclerView>(R.id.rvItems)!!.addOnItemTouchListener(
            RecyclerTouchListener(
                this,
                dialog.findViewById<RecyclerView>(R.id.rvItems),
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View, position: Int) {
                        dialog.dismiss()
                        textView.text = items[position]
                    }
                })
        )

        dialog.show()
    }


    // The authority string has to match the app's FileProvider for the picker to share files; the
    // picker shows up to 24 images in 3 columns.
    private fun pickImage() {
        BSImagePicker.Builder("com.bridavik.nutrition.fileprovider")
            .setMaximumDisplayingImages(24)
            .setSpanCount(3)
            .build().show(supportFragmentManager, "picker")
    }


    private fun getWeight(): MutableList<String> {
        val units: MutableList<String> = java.util.ArrayList()
        units.add("KG")

        units.add("LBS")


        return units
    }


    private fun getMonths(): MutableList<String> {
        val months: MutableList<String> = java.util.ArrayList()
        months.add("01")
        months.add("02")
        months.add("03")
        months.add("04")
        months.add("05")
        months.add("06")
        months.add("07")
        months.add("08")
        months.add("09")
        months.add("10")
        months.add("11")
        months.add("12")

        return months
    }

    // Current year first, going back 18 years
    private fun getYear(): MutableList<String> {
        val years: MutableList<String> = java.util.ArrayList()

        val calendar: Calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // downTo includes both ends, so year Y gives Y, Y-1, …, Y-18, which is 19 entries.
        for (i in year downTo (year - 18))
            years.add(i.toString())
        return years
    }

    private fun getHeight(): MutableList<String> {
        val units: MutableList<String> = java.util.ArrayList()
        units.add("CM")

        units.add("Inch")


        return units
    }


    // Closes the avatar dialog, previews the picked image and stores the URI's path. Submit later
    // opens that path with File for compression, and a non-blank path also makes
    // checkImageSelected true.
    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        picker.dismiss()
        Utils.loadImage(this, uri, ivProfile)
        path = uri!!.path.toString()
    }

    // Delegate the picker calls to draw its thumbnails, using the app's shared image loader.
    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Utils.loadImage(this, imageFile, ivImage)
    }

    // Create: parse the reply, show its message, and return the first created child's id as
    // "child_id" with RESULT_OK. Edit: return RESULT_OK with no extras. Any other tag is ignored.
    override fun onSuccess(tag: String, response: String) {
        if (tag.equals(AppConstant.APICREATECHILD)) {
            val addChildBean =
                Gson().fromJson(response, AddChildBean::class.java)
            Utils.showToast(
                activity,
                addChildBean.message,
                AppConstant.SUCCESS
            )
            val returnIntent = Intent()
            returnIntent.putExtra("child_id", addChildBean.child_data[0].id)
            setResult(RESULT_OK, returnIntent)
            finish()
        } else if (tag.equals(AppConstant.APIEDITCHILD)) {
            setResult(RESULT_OK)
            finish()
        }
    }

    // Failure and error callbacks both show the message as an error toast and leave the form open
    // so the user can retry.
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(
            this,
            msg,
            AppConstant.ERROR
        )
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(
            this,
            msg,
            AppConstant.ERROR
        )
    }

    // The message is ignored; a shared no-connection notice is shown instead.
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }


    // Returns false while the dialog has never been opened, true if any avatar in the current list
    // is flagged, and otherwise true only when a gallery path is set. Because the dialog rebuilds
    // the flags, reopening it without confirming leaves only path to count.
    private fun checkImageSelected(): Boolean {
        if (avatarBean.isEmpty()) {
            return false
        } else {
            avatarBean.forEach {
                if (it.isSelected) {
                    return true
                }
            }

            return !path.isBlank()
        }

    }


    // Both the system back action and ivBack end here, reporting RESULT_CANCELED to the caller.
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }

    // Releases the ApiController created in onCreate.
    override fun onDestroy() {
        super.onDestroy()
        apiController.unSubscribe()
    }
}
