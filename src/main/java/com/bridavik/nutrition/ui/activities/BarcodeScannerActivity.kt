/*
 * Scans barcodes with the camera and looks up the decoded value through the API, opening the
 * product detail screen when the lookup succeeds. Permission is asked in onCreate and again in
 * onResume. Each grant rebuilds the detector and camera source, and preview starts once the
 * surface exists. Detections arrive on the detector's thread and go to setBarCode, whose
 * taskRunning flag lets one lookup run at a time. The ResponseListener callbacks either finish the
 * activity or reset that flag, and onPause releases the camera until the next resume.
 */
package com.bridavik.nutrition.ui.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View

import androidx.core.app.ActivityCompat

import com.bridavik.nutrition.R
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.kotlinpermissions.KotlinPermissions

import kotlinx.android.synthetic.main.activity_barcode_scanner.*
import kotlinx.android.synthetic.main.dialog_scanbar.*

@Suppress("DEPRECATION")
class BarcodeScannerActivity : BaseActivity(), ResponseListener {
    // Built with this activity as its listener, so every lookup result comes back through the four
    // ResponseListener callbacks below; it is unsubscribed in onDestroy.
    lateinit var apiController: ApiController
    private var barcodeDetector: BarcodeDetector? = null
    // Set to null by stopPreview; startPreview and the flash button both treat null as "no camera"
    // and do nothing.
    private var cameraSource: CameraSource? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        apiController=ApiController(this,this)
        tvTitle.text = "Find and nutritional intake"
        ivBack.setOnClickListener { onBackPressed() }

        tvBottom.setOnClickListener {
            Utils.routeToActivity(Intent(this,ActivityReferFood::class.java),this)
        }

        askPermission()


        // The button's selected state only drives its icon; the actual torch state is kept
        // separately in flashmode.
        ivFlash.isSelected = true
        ivFlash.setOnClickListener {
            // Without the camera permission no camera source was built, so there is no torch.
            if (cameraSource == null) return@setOnClickListener
            if (ivFlash.isSelected) {
                ivFlash.isSelected = false
                ivFlash.setImageResource(R.drawable.ic_flash)
            } else {
                ivFlash.isSelected = true
                ivFlash.setImageResource(R.drawable.ic_flash_on)
            }
            flashOnButton()
        }
    }

    private fun startPreview() {
        cameraSource?.start(qrdecoderview.holder)
    }

    // After release the source cannot be restarted, so it is dropped and a new one is built on the
    // next resume once permission is granted.
    private fun stopPreview() {
        if (cameraSource != null) {
            cameraSource!!.release()
            cameraSource = null
        }
    }

    override fun onPause() {
        super.onPause()
        stopPreview()
    }

    override fun onResume() {
        super.onResume()

        askPermission()
    }

    private fun checkAndRequestPermissions(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val camera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val write = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        return listPermissionsNeeded.isEmpty()
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_barcode_scanner, null)
    }

    // Only the accepted path builds a camera source; on either denial a toast is shown and
    // cameraSource stays null, so preview and flash do nothing.
    private fun askPermission() {

        KotlinPermissions.with(this) // where this is an FragmentActivity instance
            .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onAccepted {
                //permissions granted, continue your action
                initialiseDetectorsAndSources()

            }
            .onDenied {
                Utils.showToast(this,"You need to give permission to use this feature",AppConstant.ERROR)
            }
            .onForeverDenied {
                Utils.showToast(this,"You need to give permission to use this feature",AppConstant.ERROR)
            }
            .ask()
    }

    private fun initialiseDetectorsAndSources() {
        // onCreate and onResume both get here; a source still held is released with its detector.
        cameraSource?.release()
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()

        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1920, 1080)
            .setAutoFocusEnabled(true)
            .build()
        qrdecoderview.setZOrderMediaOverlay(true)
        qrdecoderview.holder.setFormat(PixelFormat.TRANSPARENT)

        // The callbacks read the cameraSource field when they fire, so they act on whichever
        // source was built most recently.
        qrdecoderview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                startPreview()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // stop keeps the source reusable if the surface is created again; the full release
                // happens in onPause.
                cameraSource?.stop()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }
        })

        barcodeDetector!!.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            // Runs on the detector's thread for each processed frame; frames with no barcode are
            // ignored.
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val barcodes = detections!!.detectedItems
                if (barcodes.size() > 0) {
                    setBarCode(barcodes)
                }
            }
        })

    }


    // Gate for lookups: it becomes true on the first detection and is reset only by closing the
    // not-found dialog, onError or onNoConnection. On success it stays true because the activity
    // finishes.
    var taskRunning=false
    var upc=""
    private fun setBarCode(barCode: SparseArray<Barcode>) {
        if (!taskRunning){
            // When a frame holds several codes, only the first entry is used.
            upc = barCode.valueAt(0)!!.displayValue
            Log.e("code", upc)
            // The flag is set here on the detector thread, so the next frames are ignored at once;
            // the lookup call runs on the UI thread.
            taskRunning=true
            runOnUiThread {
                val args= HashMap<String,String>()
                args["upc"]=upc
                args["user_id"]= Utils.getUserInfo().getId().toString()
                apiController.jsonCall(AppConstant.APIGETBARCODEDATA,args)
            }
        }

    }

    private var camera: Camera? = null
    // CameraSource doesn't expose its Camera, so it is read from the private field via reflection
    private fun getCamera(cameraSource: CameraSource): Camera? {
        // Takes the first declared field whose type is Camera; it returns null when there is no
        // such field or reading it fails.
        val declaredFields = CameraSource::class.java.declaredFields
        for (field in declaredFields) {
            if (field.type === Camera::class.java) {
                field.isAccessible = true
                try {
                    return field[cameraSource] as Camera
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
        return null
    }

    // Tracks whether the torch is on, for example false → TORCH and then true, next click → OFF
    // and then false. It flips only after the parameters have been applied without an exception.
    var flashmode = false
    private fun flashOnButton() {
        // Read again on every toggle, because the source, and with it the camera, is rebuilt after
        // each resume.
        camera = getCamera(cameraSource!!)
        try {
            if (camera != null) {
                val param = camera!!.parameters
                param.flashMode = if (!flashmode) {
                    Camera.Parameters.FLASH_MODE_TORCH
                } else {
                    Camera.Parameters.FLASH_MODE_OFF
                }
                camera!!.parameters = param
                flashmode = !flashmode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // Shown when the scanned code was not found; closing it allows the next scan
    private fun notFound(){
        val dialog= Dialog(this, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_scanbar)
        // With cancelling disabled, only tvNO closes the dialog and reopens scanning; detections
        // stay ignored while it is shown.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.tvNO.setOnClickListener {
            dialog.dismiss()
            taskRunning=false
        }

        dialog.show()
    }

    // Any successful response opens the detail screen; neither the response body nor the tag is
    // read here.
    override fun onSuccess(tag: String, response: String) {

        // Reuses this activity's own intent, so the extras it was started with (title, child_id)
        // go along with upc.
        intent.setClass(this, ActivityProductDetail::class.java)
        intent.putExtra("upc", upc)

        Utils.routeToActivity(intent, this)
        // Finishing removes the scanner from the back stack, so returning from the detail screen
        // does not resume scanning.
        finish()
    }

    override fun onFailure(tag: String, msg: String) {
        notFound()
    }

    override fun onError(tag: String, msg: String) {
        taskRunning=false
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        taskRunning=false
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the finish in onSuccess as well, so a pending call is dropped when the
        // activity goes away.
        apiController.unSubscribe()
    }
}
